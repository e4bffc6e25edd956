/*
 * Stores textbook download records in one SQLite table, with one row per book and fixed column
 * groups for at most two documents. getAllTasks turns the rows back into ManuelDTOs that each hold
 * two ManuelDocumentDTOs. addManuel prepares each document's storage folder, number, title and
 * path before inserting the row. saveManuelDocumentStatus then updates a single document's status,
 * task id and completion date, using the document number to choose between the url1_* and url2_*
 * columns. The shared database comes from DatabaseManagerDBOpenHelper, and the activity is used
 * only to ask for permissions when a folder can't be created.
 */
package fr.dalrolix.lec.downloadmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.hypertrack.hyperlog.HyperLog;

import fr.dalrolix.lec.CorrelyceLauncherActivity;
import fr.dalrolix.lec.database.DatabaseManagerDBOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TasksManagerDBController {

    public static final String TABLE_NAME = "manuel_tasks_manager";
    private static final String TAG = "TasksMgrDBController";
    /**
     * Writable handle from the shared open helper, obtained once in the constructor and used by
     * every method.
     */
    private final SQLiteDatabase db;
    private final CorrelyceLauncherActivity correlyceLaucher;

    public TasksManagerDBController(CorrelyceLauncherActivity correlyceLauncherActivity) {
        this.correlyceLaucher = correlyceLauncherActivity;
        db = DatabaseManagerDBOpenHelper.getImpl()
                .getWritableDatabase();
    }

    /**
     * Builds the map that TasksManager keeps in memory. An empty table gives an empty map, never
     * null.
     */
    public HashMap<String, ManuelDTO> getAllTasks() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        HashMap<String, ManuelDTO> tasksList = new HashMap<>();
        try {
            // Rows are visited from last to first. When two rows share a doc_id, the one visited
            // last replaces the other in the map, which is the first row in query order.
            if (!c.moveToLast()) {
                return tasksList;
            }

            do {

                ManuelDTO taskMap = new ManuelDTO();
                taskMap.setId(c.getInt(c.getColumnIndex("id")));
                taskMap.setDiffuseur(c.getString(c.getColumnIndex("diffuseur")));
                taskMap.setDocId(c.getString(c.getColumnIndex("doc_id")));
                taskMap.setPublisher(c.getString(c.getColumnIndex("publisher")));
                taskMap.setTitle(c.getString(c.getColumnIndex("title")));
                taskMap.setAppLinkUrl(c.getString(c.getColumnIndex("app_link")));


                //Recherche des informations pour le premier téléchargement

                ArrayList<ManuelDocumentDTO> taskArrayList = new ArrayList<>(2); // 2 download maxi
                // The diffuseur column of the book is copied into each document, because
                // saveManuelDocumentStatus uses it in its WHERE clause.
                ManuelDocumentDTO element1 = new ManuelDocumentDTO();
                element1.setDiffuseur(c.getString(c.getColumnIndex("diffuseur")));
                element1.setUrlpfs(c.getString(c.getColumnIndex("url1_pfs")));
                element1.setUrldiffuseur(c.getString(c.getColumnIndex("url1_diffuseur")));
                element1.setMd5(c.getString(c.getColumnIndex("url1_md5")));
                element1.setSize(c.getString(c.getColumnIndex("url1_size")));
                element1.setTitle(c.getString(c.getColumnIndex("url1_title")));
                element1.setDocId(c.getString(c.getColumnIndex("url1_docid")));
                element1.setPath(c.getString(c.getColumnIndex("url1_path")));
                element1.setIdTask(c.getInt(c.getColumnIndex("url1_id_task")));
                element1.setNoDocumentInManuel(c.getInt(c.getColumnIndex("url1_no_doc")));

                // A null column leaves the setter uncalled, so the DTO keeps its default value
                // instead of whatever getInt returns for NULL.
                if (c.getString(c.getColumnIndex("url1_total_bytes")) != null)
                    element1.setTotalBytes(c.getInt(c.getColumnIndex("url1_total_bytes")));

                if (c.getString(c.getColumnIndex("url1_sofar_bytes")) != null)
                    element1.setSoFarBytes(c.getInt(c.getColumnIndex("url1_sofar_bytes")));

                if (c.getString(c.getColumnIndex("url1_status")) != null)
                    element1.setStatus(c.getInt(c.getColumnIndex("url1_status")));

                // The completion date is stored as epoch milliseconds in text form and parsed back
                // with Long.parseLong. Text that is not a number would throw here.
                if (c.getString(c.getColumnIndex("url1_date_telechargement")) != null)
                    element1.setDateFinTelechargement(new Date(Long.parseLong(c.getString(c.getColumnIndex("url1_date_telechargement")))));

                taskArrayList.add(element1);

                //Recherche des informations pour le deuxième téléchargement s'il existe

                ManuelDocumentDTO element2 = new ManuelDocumentDTO();
                // A second document is always built, even for a book with only one. Its url2_*
                // values may then be empty or null.
                element2.setDiffuseur(c.getString(c.getColumnIndex("diffuseur")));
                element2.setUrlpfs(c.getString(c.getColumnIndex("url2_pfs")));
                element2.setUrldiffuseur(c.getString(c.getColumnIndex("url2_diffuseur")));
                element2.setMd5(c.getString(c.getColumnIndex("url2_md5")));
                element2.setSize(c.getString(c.getColumnIndex("url2_size")));
                element2.setTitle(c.getString(c.getColumnIndex("url2_title")));
                element2.setDocId(c.getString(c.getColumnIndex("url2_docid")));
                element2.setPath(c.getString(c.getColumnIndex("url2_path")));
                element2.setIdTask(c.getInt(c.getColumnIndex("url2_id_task")));
                element2.setNoDocumentInManuel(c.getInt(c.getColumnIndex("url2_no_doc")));

                if (c.getString(c.getColumnIndex("url2_total_bytes")) != null)
                    element2.setTotalBytes(c.getInt(c.getColumnIndex("url2_total_bytes")));

                if (c.getString(c.getColumnIndex("url2_sofar_bytes")) != null)
                    element2.setSoFarBytes(c.getInt(c.getColumnIndex("url2_sofar_bytes")));

                if (c.getString(c.getColumnIndex("url2_status")) != null)
                    element2.setStatus(c.getInt(c.getColumnIndex("url2_status")));

                if (c.getString(c.getColumnIndex("url2_date_telechargement")) != null)
                    element2.setDateFinTelechargement(new Date(Long.parseLong(c.getString(c.getColumnIndex("url2_date_telechargement")))));


                taskArrayList.add(element2);

                taskMap.setUrls(taskArrayList);

                tasksList.put(taskMap.getDocId(), taskMap);

            } while (c.moveToPrevious());
        } finally {
            // The finally block closes the cursor on every path, including the early return for an
            // empty table.
            if (c != null) c.close();
        }

        return tasksList;
    }


    /**
     * Android commits a transaction at endTransaction only if setTransactionSuccessful was called
     * on the same database in between.
     */
    public void createTransaction() {
        db.beginTransaction();
    }


    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * Returns null when there are no urls or the insert fails. Otherwise it returns the same DTO,
     * with its documents changed in place and its id filled in.
     */
    public ManuelDTO addManuel(ManuelDTO manuelDTO) {
        boolean result = false;

        if (manuelDTO.getUrls() == null)
            return null;


        ArrayList<ManuelDocumentDTO> urls = manuelDTO.getUrls();

        if (urls == null || urls.isEmpty())
            return null;

        // The number counts only documents that are valid and stored on mounted external storage.
        // For example, with [invalid, valid] the valid document becomes number 1 and is titled "T
        // (1)", and the invalid one becomes number 0.
        int i = 1;
        for (ManuelDocumentDTO urlManuelDTO : manuelDTO.getUrls()) {
            if (urlManuelDTO.isValid()) {
                urlManuelDTO.setDocId(manuelDTO.getDocId());
                urlManuelDTO.setDiffuseur(manuelDTO.getDiffuseur());
                urlManuelDTO.setTitle(manuelDTO.getTitle());
                // The suffix depends on the list size, not on the number of valid documents, so
                // even a single valid document among two urls gets " (1)".
                if (manuelDTO.getUrls().size() > 1) {
                    urlManuelDTO.setTitle(manuelDTO.getTitle() + " (" + i + ")");
                }
                String storageState = Environment.getExternalStorageState();

                //Check création du répertoire
                HyperLog.i(TAG, "Vérification des répertoires de stockage pour le téléchargement du manuel " + urlManuelDTO.getDocId());
                // When storage is not mounted, the path is not rewritten and the counter does not
                // move, so the document keeps whatever number it already had.
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    File destinationFolder = new File(externalStorageDirectory, urlManuelDTO.getPath());

                    if (!destinationFolder.exists()) {
                        boolean isDirectoryCreated = destinationFolder.mkdirs();
                        if (isDirectoryCreated)
                            HyperLog.i(TAG, "Création du répertoire ' " + destinationFolder.getAbsolutePath() + " réussie");
                        if (!isDirectoryCreated) {
                            HyperLog.i(TAG, "Création du répertoire ' " + destinationFolder.getAbsolutePath() + " impossible");
                            // The path is rewritten below even when mkdirs fails, so the download
                            // target may sit in a folder that does not exist.
                            correlyceLaucher.checkPermissions();
                        }
                    } else {
                        HyperLog.i(TAG, "Le répertoire ' " + destinationFolder.getAbsolutePath() + " existe déjà");
                    }

                    urlManuelDTO.setPath(destinationFolder.getPath() + "/" + urlManuelDTO.getFile());
                    urlManuelDTO.setNoDocumentInManuel(i);
                    i++;

                } else
                    HyperLog.i(TAG, "L'espace de stockage MEDIA n'est pas monté'");

            } else {
                // Number 0 matches neither slot in saveManuelDocumentStatus, so status updates for
                // this document are never written.
                urlManuelDTO.setNoDocumentInManuel(0);
                urlManuelDTO.setUrlpfs("");
                urlManuelDTO.setUrldiffuseur("");
            }
        }

        // db.insert returns -1 on failure and the new row id otherwise.
        long id = db.insert(TABLE_NAME, null, manuelDTO.toContentValues());
        if (id != -1) {
            result = true;
        }

        // The id is read back by diffuseur and doc_id, even when the insert failed. If duplicate
        // rows exist, it may belong to any of them.
        manuelDTO.setId(getManuelDTOId(manuelDTO.getDiffuseur(), manuelDTO.getDocId()));
        return (result ? manuelDTO : null);
    }

    /**
     * String.valueOf turns a null argument into the text "null", which is then matched literally.
     * It returns null when no row matches.
     */
    public Integer getManuelDTOId(String diffusuer, String docId) {
        Cursor c = db.rawQuery("SELECT ID FROM " + TABLE_NAME + " WHERE diffuseur=? AND doc_id=?",
                new String[]{String.valueOf(diffusuer), String.valueOf(docId)});
        try {
            if (c.moveToFirst()) {
                return c.getInt(c.getColumnIndex("id"));
            }
        } finally {
            c.close();
        }

        return null;
    }


    /**
     * VACUUM rebuilds the database file after the delete so the freed space is returned. It cannot
     * run inside an open transaction.
     */
    public void removeAllTasks() {
        db.execSQL("DELETE FROM " + TABLE_NAME);
        db.execSQL("VACUUM");
    }

    /**
     * Only documents numbered 1 or 2 are written, and any other number does nothing. The date
     * column is written only once a completion date exists, so an earlier date is never cleared.
     * Any exception is logged and then dropped.
     */
    public void saveManuelDocumentStatus(ManuelDocumentDTO element) {
        try {
            ContentValues contentValues = new ContentValues();

            HyperLog.i(TAG, "Sauvegarde des informations pour le document " + element.getNoDocumentInManuel() + " dans le manuel " + element.getTitle());

            if (element.getNoDocumentInManuel() == 1) {
                if (element.getDateFinTelechargement() != null) {
                    contentValues.put("url1_date_telechargement", element.getDateFinTelechargement().getTime());
                    contentValues.put("url1_status", element.getStatus());
                    contentValues.put("url1_id_task", element.getIdTask());

                    HyperLog.i(TAG, "UPDATE " + TABLE_NAME + " SET url1_date_telechargement=" + element.getDateFinTelechargement().getTime() + ",url1_status=" + element.getStatus() + " WHERE diffuseur='" + element.getDiffuseur() + "' AND doc_id='" + element.getDocId() + "' AND url1_title='" + element.getTitle() + "'");
                    // The row is found by diffuseur, doc_id and the slot's title column. The
                    // element's title must therefore still equal the suffixed title that addManuel
                    // stored, or zero rows are updated.
                    int nb = db.update(TABLE_NAME, contentValues, "diffuseur=? AND doc_id=? AND url1_title=?", new String[]{element.getDiffuseur(), element.getDocId(), element.getTitle()});
                    if (nb > 0)
                        HyperLog.i(TAG, "Mise à jour réussie des informations du document " + element.getNoDocumentInManuel() + " dans le manuel " + element.getTitle());
                } else {
                    contentValues.put("url1_status", element.getStatus());
                    contentValues.put("url1_id_task", element.getIdTask());

                    HyperLog.i(TAG, "UPDATE " + TABLE_NAME + " SET url1_status=" + element.getStatus() + " WHERE diffuseur='" + element.getDiffuseur() + "' AND doc_id='" + element.getDocId() + "' AND url1_title='" + element.getTitle() + "'");
                    int nb = db.update(TABLE_NAME, contentValues, "diffuseur=? AND doc_id=? AND url1_title=?", new String[]{element.getDiffuseur(), element.getDocId(), element.getTitle()});
                    if (nb > 0)
                        HyperLog.i(TAG, "Mise à jour réussie des informations du document " + element.getNoDocumentInManuel() + " dans le manuel " + element.getTitle());
                }
            }

            if (element.getNoDocumentInManuel() == 2) {
                if (element.getDateFinTelechargement() != null) {
                    contentValues.put("url2_date_telechargement", element.getDateFinTelechargement().getTime());
                    contentValues.put("url2_status", element.getStatus());
                    contentValues.put("url2_id_task", element.getIdTask());

                    HyperLog.i(TAG, "UPDATE " + TABLE_NAME + " SET url2_date_telechargement=" + element.getDateFinTelechargement().getTime() + ",url2_status=" + element.getStatus() + " WHERE diffuseur='" + element.getDiffuseur() + "' AND doc_id='" + element.getDocId() + "' AND url2_title='" + element.getTitle() + "'");
                    int nb = db.update(TABLE_NAME, contentValues, "diffuseur=? AND doc_id=? AND url2_title=?", new String[]{element.getDiffuseur(), element.getDocId(), element.getTitle()});
                    if (nb > 0)
                        HyperLog.i(TAG, "Mise à jour réussi des informations du document " + element.getNoDocumentInManuel() + " dans le manuel " + element.getTitle());
                } else {
                    contentValues.put("url2_status", element.getStatus());
                    contentValues.put("url2_id_task", element.getIdTask());

                    HyperLog.i(TAG, "UPDATE " + TABLE_NAME + " SET url2_status=" + element.getStatus() + " WHERE diffuseur='" + element.getDiffuseur() + "' AND doc_id='" + element.getDocId() + "' AND url2_title='" + element.getTitle() + "'");
                    int nb = db.update(TABLE_NAME, contentValues, "diffuseur=? AND doc_id=? AND url2_title=?", new String[]{element.getDiffuseur(), element.getDocId(), element.getTitle()});
                    if (nb > 0)
                        HyperLog.i(TAG, "Mise à jour réussi des informations du document " + element.getNoDocumentInManuel() + " dans le manuel " + element.getTitle());
                }
            }
        } catch (Exception e) {
            // Errors are logged here instead of being thrown, so callers such as startDownload
            // carry on whether or not the status was saved.
            HyperLog.i(TAG, "Erreur sauvegarde mise à jour du statut du manuel : " + e.getMessage());
        }
    }
}
