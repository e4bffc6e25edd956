/*
 * Exposes native operations to the web layer as a Capacitor plugin registered as "Lec": forwarding
 * web log messages to HyperLog, showing toasts, reading and starting manual downloads, and
 * checking whether a package is installed. load stores the bridge in a static field, which the
 * download, package and getInstance paths read, so those paths depend on load having run first.
 * downloadManuel converts the JS account and urls array into DTOs before handing them to the
 * activity's tasks manager. sendDownloadManuelEvent pushes download progress back to JS listeners,
 * and getInstance lets other Java code reach this registered instance to do so.
 */
package fr.dalrolix.lec.capacitor;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.hypertrack.hyperlog.HyperLog;

import fr.dalrolix.lec.CorrelyceLauncherActivity;
import fr.dalrolix.lec.PackageInstaller;
import fr.dalrolix.lec.downloadmanager.ManuelDocumentDTO;
import fr.dalrolix.lec.network.AccountDTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "Lec")
public class LecPlugin extends Plugin {

    private static final String TAG = "LecPlugin";
    private static final String TAGLOG = "WebConsoleLog";

    public static Bridge staticBridge;

    @Override
    public void load() {
        // Kept static so the static getInstance can reach the bridge as well as the instance
        // methods; anything reading it before load runs sees null.
        staticBridge = this.bridge;
    }

    @PluginMethod
    public void log(PluginCall call) {
        String message = call.getString("message");
        String level = call.getString("level");
        // A missing level defaults to info. Matching is case-insensitive, so "WARN" maps to warn,
        // while any unknown level such as "trace" falls through to the debug branch.
        if(level == null) {
            level = "info";
        }

        if (message != null) {
            switch (level.toLowerCase()) {
                case "info":
                    HyperLog.i(TAGLOG, message);
                    break;
                case "warn":
                    HyperLog.w(TAGLOG, message);
                    break;
                case "error":
                    HyperLog.e(TAGLOG, message);
                    break;
                default:
                    HyperLog.d(TAGLOG, message);
                    break;
            }
        } else  {
            HyperLog.d(TAGLOG, "[LecPlugin.log] Le message est manquant");
        }
        // Resolved even when the message is missing, so log never rejects a JS call.
        call.resolve();
    }

    @PluginMethod
    public void show(PluginCall call) {
        String text = call.getString("text");
        if (text == null) {
            call.reject("Must provide text");
            return;
        }

        String durationString = call.getString("duration", "short");
        // Only the exact string "long" selects LENGTH_LONG; anything else, including "LONG", gives
        // the short duration.
        int duration = "long".equals(durationString) ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT;

        // Passed through unchanged; Toast.show acts only on "top" and "center" and leaves other
        // values at the default placement.
        String position = call.getString("position", "bottom");

        Toast.show(getContext(), text, duration, position);
        call.resolve();
    }

    @PluginMethod
    public void getUserManuelsDownloadInformation(PluginCall call) {

        HyperLog.i(TAG, "Lecture des informations concernant le status du téléchargement des manuels à partir de la base de données");

        // Requires the bridge's activity to be a CorrelyceLauncherActivity, otherwise the cast
        // throws ClassCastException.
        CorrelyceLauncherActivity activity = (CorrelyceLauncherActivity) staticBridge.getActivity();
        call.resolve(activity.getTasksManager().getUserManuelsDownloadInformation());
    }

    @PluginMethod
    public void downloadManuel(PluginCall call) {
         String token = call.getString("token");
         JSObject account = call.getObject("account");
         String docId = call.getString("docid");
         String title = call.getString("title");
         String diffuseur = call.getString("diffuseur");
         String publisher = call.getString("publisher");
         JSArray urls = call.getArray("urls");
         String appLinkUrl = call.getString("appLinkUrl");

        CorrelyceLauncherActivity activity = (CorrelyceLauncherActivity) staticBridge.getActivity();

        // Conversion happens first so that a malformed entry rejects the call before any download
        // is handed to the tasks manager.
        ArrayList<ManuelDocumentDTO> documents = getManuelDocumentDTO(urls, docId, title);
        if (documents == null) {
            call.reject("Each urls entry must have file, urldiffuseur, urlpfs, md5, size and path");
            return;
        }
        activity.getTasksManager().downloadManuel(
                token,
                getAccount(account),
                docId,
                title,
                diffuseur,
                publisher,
                documents,
                appLinkUrl);
        call.resolve();
    }

    public void sendDownloadManuelEvent(String docId, int valueDownload, int statusDownload) {
        JSObject jsObject = new JSObject();
        jsObject.put("valueDownload", valueDownload);
        jsObject.put("statusDownload", statusDownload);
        jsObject.put("docId", docId);
        // The third argument retains the event until a JS listener consumes it, so progress sent
        // before anything subscribes is not dropped.
        notifyListeners("downloadManuel", jsObject, true);
    }

    @PluginMethod
    public void checkIfPackageIsInstalled(PluginCall call) {
        String packageName = call.getString("packageName");

        // The result object built by PackageInstaller is returned to JS as is.
        JSObject installed = PackageInstaller.isPackageInstalled(packageName, staticBridge);
        call.resolve(installed);
    }

    /**
     * Structure fields are set only when a structure object is present; otherwise the structure
     * keeps whatever AccountDTO initialises it with.
     */
    AccountDTO getAccount(JSObject accountJS) {
        AccountDTO account = new AccountDTO();
        account.setId(accountJS.getString("id"));
        account.setAnonymousId(accountJS.getString("anonymousId"));
        account.setMef(accountJS.getString("mef"));

        JSObject structureJS = accountJS.getJSObject("structure");
        if (structureJS != null) {
            account.getStructure().setUai(structureJS.getString("uai"));
        }
        if (structureJS != null) {
            account.getStructure().setNomComplet(structureJS.getString("nomComplet"));
        }

        return account;
    }

    /**
     * Each urls entry becomes one DTO numbered by its zero-based index, all sharing docId and
     * title, so two entries yield documents 0 and 1. If any entry lacks one of the six keys,
     * getString throws JSONException and the whole list is discarded by returning null, which
     * downloadManuel turns into a rejection.
     */
    ArrayList<ManuelDocumentDTO> getManuelDocumentDTO(JSArray urlsJs, String docId, String title) {
        ArrayList<ManuelDocumentDTO> manuelDocumentDTOS = new ArrayList<>();
        try {
            List<?> jsonList = urlsJs.toList();
            for(int i = 0; i < jsonList.size(); i++){
                JSONObject jsonObj = (JSONObject) jsonList.get(i);
                ManuelDocumentDTO document = new ManuelDocumentDTO();
                document.setFile(jsonObj.getString("file"));
                document.setUrldiffuseur(jsonObj.getString("urldiffuseur"));
                document.setUrlpfs(jsonObj.getString("urlpfs"));
                document.setMd5(jsonObj.getString("md5"));
                document.setSize(jsonObj.getString("size"));
                document.setPath(jsonObj.getString("path"));
                document.setNoDocumentInManuel(i);
                document.setDocId(docId);
                document.setTitle(title);
                HyperLog.i(TAG, "Ajout des informations pour le manuel (" + document + ")");
                manuelDocumentDTOS.add(document);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return null;
        }
        return manuelDocumentDTOS;
    }

    /**
     * Returns the live instance registered under "Lec", or null while the bridge, its web view or
     * the plugin handle is not yet available, so callers must check for null.
     */
    public static LecPlugin getInstance() {
        if (staticBridge == null || staticBridge.getWebView() == null) {
            return null;
        }
        PluginHandle handle = staticBridge.getPlugin("Lec");
        if (handle == null) {
            return null;
        }
        return (LecPlugin) handle.getInstance();
    }
}
