/*
 * Launches the app inside the Capacitor web bridge. On creation it injects dependencies,
 * subscribes to the shared event stream, registers plugins, checks permissions, starts the
 * download task manager and creates the download notification channel. On destruction it disposes
 * the subscription, stops the manager and deletes the channel. An event with code 0 triggers a
 * version check against remote config values, which either opens the upgrade screen or shows a
 * toast.
 */
package fr.dalrolix.lec;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.capacitorjs.plugins.applauncher.AppLauncherPlugin;
import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.capacitorjs.plugins.storage.StoragePlugin;
import com.getcapacitor.BridgeActivity;
import com.hypertrack.hyperlog.HyperLog;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import fr.dalrolix.lec.capacitor.LecPlugin;
import fr.dalrolix.lec.capacitor.browser.BrowserPlugin;
import fr.dalrolix.lec.downloadmanager.TasksManager;
import fr.dalrolix.lec.event.CorrelyceEvent;
import fr.dalrolix.lec.event.CorrelyceEventManager;
import fr.dalrolix.lec.firebase.FirebaseComponent;
import fr.dalrolix.lec.network.ChangeableBaseUrl;

import io.github.g00fy2.versioncompare.Version;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class CorrelyceLauncherActivity extends BridgeActivity
    implements HasAndroidInjector, Consumer<CorrelyceEvent> {

    private static final String TAG = "CorrelyceActivity";
    /**
     * checkPermissions checks these in this order, and the array's length also sizes the
     * all-granted result array built there.
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
    };
    /**
     * onRequestPermissionsResult only handles requests carrying this code.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * AndroidInjection.inject fills this field, and androidInjector() hands it out to objects that
     * request injection through this activity.
     */
    @Inject DispatchingAndroidInjector<Object> androidInjector;

    @Inject public FirebaseComponent firebaseComponent;
    @Inject TasksManager tasksManager;
    @Inject ChangeableBaseUrl changeableBaseUrl;

    /**
     * The channel is created and deleted under this id, so both operations always act on the same
     * channel.
     */
    public static final String CHANNEL_ID = "LEC_DOWNLOAD";
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the injected fields are set before any later
        // step, including tasksManager.onCreate below, uses them.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        // Each event published on the shared subject reaches accept until the subscription is
        // disposed.
        disposable =
                CorrelyceEventManager.getImpl().getSubject().subscribe(this::accept);

        CorrelyceLauncherMetadata.parse(this);

        initialPlugins.add(LecPlugin.class);
        initialPlugins.add(PushNotificationsPlugin.class);
        initialPlugins.add(AppLauncherPlugin.class);
        initialPlugins.add(StoragePlugin.class);

        this.registerPlugin(LecPlugin.class);
        this.registerPlugin(BrowserPlugin.class);
        // Permissions are checked before the task manager starts. If some are missing, the request
        // is only sent here and its result arrives later.
        checkPermissions();

        // Initialize the TasksManager
        tasksManager.onCreate(this);
        createNotificationChannel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops events from reaching this activity after destruction, so a late code-0
        // event cannot open the upgrade screen from a destroyed activity.
        disposable.dispose();
        tasksManager.onDestroy();
        // Because the channel is deleted here, each onCreate creates it again.
        deleteNotificationChannel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the WebView's in-memory cookies to persistent storage whenever the activity
        // leaves the foreground.
        CookieManager.getInstance().flush();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the remote version thresholds and compares the installed versionName against them. For
     * an installed 3.3.2, a mandatory 3.4.0 opens the upgrade screen. A mandatory 3.0.0 with an
     * available 3.3.5 shows the available message as a toast. Otherwise nothing happens. Any
     * exception thrown while reading package info or comparing versions is only logged.
     */
    protected void displayMessageNewVersion() {
        String available_version =
                firebaseComponent.getFirebaseRemoteConfig().getString("available_version");
        String availableMessage =
                firebaseComponent.getFirebaseRemoteConfig().getString("available_message");
        String mandatory_version =
                firebaseComponent.getFirebaseRemoteConfig().getString("mandatory_version");
        String mandatoryMessage =
                firebaseComponent.getFirebaseRemoteConfig().getString("mandatory_message");

        PackageManager manager = CorrelyceApplication.getAppContext().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(CorrelyceApplication.getAppContext().getPackageName(), 0);
            Version version = new Version(info.versionName);
            // The mandatory check comes first, so a required upgrade takes precedence over the
            // optional notice.
            if (version.isLowerThan(mandatory_version))
                this.openUpgradeActivity();
            else if (version.isLowerThan(available_version))
                Toast.makeText(this, availableMessage, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            HyperLog.i(TAG, "Version non trouvée ou erreur dans la comparaison des versions : '" +
                    e.getMessage() + "'");
        }
    }

    public void openUpgradeActivity() {
        HyperLog.i(TAG, "Forcer l'upgrade");

        Intent upgradeActivity = new Intent(this, UpgradeActivity.class);
        // With CLEAR_TOP, if an UpgradeActivity is already in the task, the activities above it
        // are closed instead of another copy being stacked. This activity is not finished.
        upgradeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upgradeActivity);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    public void accept(CorrelyceEvent correlyceEvent) throws Throwable {
        // Event 0 announces that a new version may be available
        if (correlyceEvent.getEvent() == 0)
            displayMessageNewVersion();
    }

    /**
     * This runs on every creation. Passing an id that already exists updates the name and
     * description rather than adding a second channel.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void deleteNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.deleteNotificationChannel(CHANNEL_ID);
        }
    }

    public TasksManager getTasksManager() {
        return tasksManager;
    }

    /**
     * Collects every required permission not yet granted and logs each result. If any are missing,
     * only those are requested from the system. Otherwise the result handler is called directly
     * with every permission marked granted, so both outcomes go through the same handler. For
     * example, with all three granted, an array of three GRANTED values is passed and no toast
     * appears.
     */
    public void checkPermissions() {
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : REQUIRED_SDK_PERMISSIONS) {
            int permissionCheck =
                    ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                missingPermissions.add(permission);

            HyperLog.i(TAG, "Permission " + permission + " : " + ((permissionCheck == PackageManager.PERMISSION_GRANTED) ? "Vrai" : "Faux"));
        }

        if (!missingPermissions.isEmpty()) {
            // Only the first missing permission is named in the log.
            HyperLog.i(TAG, "Demande des permissions manquantes '" + missingPermissions.get(0) + "'");

            // Request for permission.
            ActivityCompat.requestPermissions(this,
                    missingPermissions.toArray(new String[missingPermissions.size()]),
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            // Permission has already been granted.
            final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS, grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Scans from the last permission to the first and stops at the first refused one,
                // so at most one toast is shown. If the request was interrupted, the system passes
                // empty arrays, the loop does not run and nothing is shown.
                for (int index = permissions.length - 1; index >= 0; --index) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        // Warn the user if one permission is not granted.
                        Toast.makeText(this,
                                "Vous devez autoriser l'accès aux fichiers pour les téléchargements des manuels",
                                    Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                break;
            default:break;
        }
    }
}
