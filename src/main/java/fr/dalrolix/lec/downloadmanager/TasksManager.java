/*
 * Keeps track of textbook downloads: it starts, pauses and resumes them with FileDownloader,
 * stores each book's state through TasksManagerDBController, and reports that state to the web
 * layer as Capacitor JSObjects. onCreate must run before any method that reads manuelDTOMap or
 * dbController, because it loads the stored rows into that map. downloadManuel is the main entry
 * point. It finds or creates the ManuelDTO for a docId and then handles each valid document in
 * turn. startDownload builds the FileDownloader task and the ManuelDownloadListener, and writes
 * the task id and status back to the database. sendStats posts one import record through the
 * Retrofit CatalogueService.
 */
package fr.dalrolix.lec.downloadmanager;

import android.widget.Toast;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.hypertrack.hyperlog.HyperLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import fr.dalrolix.lec.CorrelyceApplication;
import fr.dalrolix.lec.CorrelyceLauncherActivity;
import fr.dalrolix.lec.network.AccountDTO;
import fr.dalrolix.lec.network.CatalogueService;
import fr.dalrolix.lec.network.ImportManuelStatsDTO;
import fr.dalrolix.lec.network.JWTSessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Singleton
public class TasksManager {

    private static final String TAG = "TasksManager";
    @Inject
    CatalogueService catalogueService;
    @Inject
    String downloadManagerBaseUrl;
    /**
     * In-memory view of the stored books, keyed by docId. It stays null until onCreate, and
     * addManuel is the only method that adds to it.
     */
    private HashMap<String, ManuelDTO> manuelDTOMap;
    private TasksManagerDBController dbController;
    CorrelyceLauncherActivity correlyceLauncherActivity;

    public TasksManager(CatalogueService catalogueService, String apiUrlDownloadManager) {
        this.catalogueService = catalogueService;
        downloadManagerBaseUrl = apiUrlDownloadManager;
    }

    /**
     * Must be called before the other methods. It keeps the activity for the listener, opens the
     * database controller and replaces the map with every stored row.
     */
    public void onCreate(CorrelyceLauncherActivity correlyceLauncherActivity) {
        this.correlyceLauncherActivity = correlyceLauncherActivity;
        dbController = new TasksManagerDBController(correlyceLauncherActivity);
        manuelDTOMap = dbController.getAllTasks();
        HyperLog.i(TAG, "Tâche en attente : " + manuelDTOMap.size());
    }

    public void onDestroy() {
    }

    public ManuelDTO getManuelByDocId(String docId) {
        return manuelDTOMap.get(docId);
    }

    public int getStatus(String url, String path) {
        return FileDownloader.getImpl().getStatus(url, path);
    }

    public int getTaskCounts() {
        return manuelDTOMap.size();
    }

    /**
     * The map is updated even when the database insert fails and dbController returns null. The
     * caller gets the controller's result, not the map entry.
     */
    public ManuelDTO addManuel(ManuelDTO manuelDTO) {
        ManuelDTO manuel = dbController.addManuel(manuelDTO);
        manuelDTOMap.put(manuelDTO.getDocId(), manuelDTO);
        return manuel;
    }

    public void launchAllTasks() {

    }

    /**
     * Only the table is cleared. manuelDTOMap keeps its entries, so getTaskCounts and
     * getManuelByDocId still see them until onCreate reloads the map.
     */
    public void removeAllTasks() {
        dbController.removeAllTasks();
    }

    /**
     * When accountDTO is null, the structure code, structure name and anonymous id are left unset.
     * The file, source URL and docId come from the document, while the title and status come from
     * the book.
     */
    public void sendStats(AccountDTO accountDTO, ManuelDTO manuelDTO, ManuelDocumentDTO urlManuelDTO) {
        HyperLog.i(TAG, "Envoi des informations de statistiques");

        ImportManuelStatsDTO importManuelStatsDTO = new ImportManuelStatsDTO();
        if (accountDTO != null) {
            importManuelStatsDTO.setUai(accountDTO.getStructure().getUai());
            importManuelStatsDTO.setUainame(accountDTO.getStructure().getNomComplet());
            importManuelStatsDTO.setAnonid(accountDTO.getAnonymousId());
        }
        importManuelStatsDTO.setTimestamp(new Date());
        importManuelStatsDTO.setFilename(urlManuelDTO.getFile());
        importManuelStatsDTO.setUrlsrc(urlManuelDTO.getUrlpfs());
        importManuelStatsDTO.setDocid(urlManuelDTO.getDocId());
        importManuelStatsDTO.setTitle(manuelDTO.getTitle());
        importManuelStatsDTO.setStatus(manuelDTO.getStatus());


        // The call is sent in the background and returns at once. Success and failure are only
        // logged, and nothing retries a failed send.
        catalogueService.sendStat(importManuelStatsDTO).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                HyperLog.i(TAG, "Envoi réussi des statistiques");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                HyperLog.i(TAG, "Envoi en échec des statistiques");
            }
        });
    }

    public void saveManuelDocumentStatus(ManuelDocumentDTO element) {
        dbController.saveManuelDocumentStatus(element);
    }

    /**
     * Status is read at book level. For example, a completed book gives {docid,
     * errorDownload:false, valueDownload:100, hasDownloadInformation:true}, an errored one gives
     * {docid, errorDownload:true, hasDownloadInformation:true}, and a book in any other unlisted
     * status gives only docid and hasDownloadInformation.
     */
    public JSObject getUserManuelsDownloadInformation() {
        JSObject downloadInfo = new JSObject();
        JSArray manuels = new JSArray();

        HyperLog.i(TAG, "Récupération des informations de téléchargement pour " + manuelDTOMap.size() + " manuels");

        for (ManuelDTO manuelDTO : manuelDTOMap.values()) {
            JSObject downloadElement = new JSObject();

            downloadElement.put("docid", manuelDTO.getDocId());

            if (manuelDTO.getStatus() == FileDownloadStatus.error) {
                downloadElement.put("errorDownload", true);
            }

            if (manuelDTO.getStatus() == FileDownloadStatus.completed) {
                downloadElement.put("errorDownload", false);
                downloadElement.put("valueDownload", 100);
            }

            if (manuelDTO.getStatus() == FileDownloadStatus.paused) {
                downloadElement.put("errorDownload", false);
                downloadElement.put("valueDownload", manuelDTO.getValueDownload());
            }

            downloadElement.put("hasDownloadInformation", true);

            manuels.put(downloadElement);
        }

        downloadInfo.put("manuels", manuels);
        return downloadInfo;
    }

    public void downloadManuel(
            String idn,
            AccountDTO accountDTO,
            String docId,
            String title,
            String diffuseur,
            String publisher,
            ArrayList<ManuelDocumentDTO> urls,
            String appLink
    ) {

        String stringToast;
        // The token is set before any download starts, so the requests made by the tasks below use
        // this idn.
        JWTSessionManager.setToken(idn);
        ManuelDTO manuelDTO = getManuelByDocId(docId);
        // A docId with no stored record is built from the arguments and persisted. A docId that is
        // already known keeps its stored urls and ignores the urls argument.
        if (manuelDTO == null) {
            HyperLog.i(TAG, "Les informations pour télécharger le manuel sont indisponibles (" + docId + ")");
            HyperLog.i(TAG, "Ajout des informations (" + docId + ")");

            manuelDTO = new ManuelDTO();
            manuelDTO.setUrls(urls);
            manuelDTO.setTitle(title);
            manuelDTO.setDocId(docId);
            manuelDTO.setDiffuseur(diffuseur);
            manuelDTO.setPublisher(publisher);
            manuelDTO.setAppLinkUrl(appLink);

            addManuel(manuelDTO);
        }

        // Only the in-memory object gets the new appLink. A book that is already known is not
        // written back to the database here.
        manuelDTO.setAppLinkUrl(appLink);

        ArrayList<ManuelDocumentDTO> manuelDocuments = manuelDTO.getUrls();
        for (ManuelDocumentDTO manuelDocument : manuelDocuments) {
            if (manuelDocument.isValid()) {
                // A null or zero task id means that FileDownloader never created a task for this
                // document, so a new task is created.
                if (manuelDocument.getIdTask() == null || manuelDocument.getIdTask() == 0) {
                    BaseDownloadTask baseDownloadTask = startDownload(accountDTO, manuelDTO, manuelDocument);
                    if (baseDownloadTask.isReusedOldFile()) {
                        stringToast = "Redémarrage du téléchargement pour le manuel ";
                    } else {
                        stringToast = "Démarrage du téléchargement pour le manuel ";
                    }
                } else {
                    // The status is looked up by task id and path, because the stored status can
                    // be out of date.
                    byte status = FileDownloader.getImpl().getStatus(manuelDocument.getIdTask(), manuelDocument.getPath());
                    HyperLog.i(TAG, "Tâche en cours pour le manuel " + manuelDocument.getTitle() + " - Id Task : " + manuelDocument.getIdTask() + " - Statut en base : " + manuelDocument.getStatus() + " - Statut de la tâche : " + status);
                    stringToast = "Téléchargement pour le manuel ";
                    // The branches below all test the status read before the pause. A document
                    // that was just paused therefore does not also fall into the paused branch and
                    // restart in the same call.
                    if (status == FileDownloadStatus.progress) {
                        FileDownloader.getImpl().pause(manuelDocument.getIdTask());
                        manuelDocument.setStatus(FileDownloader.getImpl().getStatus(manuelDocument.getIdTask(), manuelDocument.getPath()));
                        saveManuelDocumentStatus(manuelDocument);
                        stringToast = "Mise en pause du téléchargement pour le manuel ";
                    }

                    if (status == FileDownloadStatus.paused) {
                        startDownload(accountDTO, manuelDTO, manuelDocument);
                        stringToast = "Reprise téléchargement pour le manuel ";
                    }

                    if (status == FileDownloadStatus.error) {
                        startDownload(accountDTO, manuelDTO, manuelDocument);
                        stringToast = "Nouvelle tentative de téléchargement pour le manuel ";
                    }

                    // Any other status, such as completed, starts nothing and keeps the plain
                    // message set above.
                    if (status == FileDownloadStatus.INVALID_STATUS) {
                        startDownload(accountDTO, manuelDTO, manuelDocument);
                        stringToast = "Démarrage téléchargement pour le manuel ";
                    }
                }
                // Every valid document shows its own toast, so a book with two documents shows
                // two.
                Toast.makeText(CorrelyceApplication.getAppContext(), stringToast + manuelDocument.getTitle(), Toast.LENGTH_LONG).show();
                HyperLog.i(TAG, stringToast + manuelDocument.getTitle());
            }
        }
    }

    /**
     * Changes the document in place: it sets the new task id and the current status, then persists
     * both through saveManuelDocumentStatus.
     */
    private BaseDownloadTask startDownload(AccountDTO accountDTO, ManuelDTO manuelDTO, ManuelDocumentDTO manuelDocencoursDTO) {
        ManuelDownloadListener targetListener = new ManuelDownloadListener(this, manuelDTO, manuelDocencoursDTO, accountDTO);
        // setCallbackProgressTimes(100) asks FileDownloader for at most 100 progress callbacks to
        // the listener for this task.
        BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(manuelDocencoursDTO.getUrlpfs())
                .setPath(manuelDocencoursDTO.getPath())
                .setCallbackProgressTimes(100)
                .setListener(targetListener);

        baseDownloadTask.start();

        // The id is read after start() so that the status lookup and the saved row refer to the
        // running task.
        manuelDocencoursDTO.setIdTask(baseDownloadTask.getId());
        manuelDocencoursDTO.setStatus(FileDownloader.getImpl().getStatus(baseDownloadTask.getId(), manuelDocencoursDTO.getPath()));

        saveManuelDocumentStatus(manuelDocencoursDTO);

        return baseDownloadTask;
    }

    CorrelyceLauncherActivity getCorrelyceLauncherActivity() {
        return correlyceLauncherActivity;
    }
}
