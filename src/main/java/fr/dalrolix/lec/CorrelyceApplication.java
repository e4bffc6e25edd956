/*
 * Sets up process-wide services at startup and builds the root injector. DaggerApplication's
 * onCreate calls applicationInjector() and injects this object. After that, the context is cached
 * statically, preference defaults are applied, and the downloader and logger are configured.
 */
package fr.dalrolix.lec;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.hypertrack.hyperlog.HyperLog;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;
import dagger.android.DispatchingAndroidInjector;

import fr.dalrolix.lec.log.CorrelyceLogFormat;
import fr.dalrolix.lec.network.ChangeableBaseUrl;

import javax.inject.Inject;

public class CorrelyceApplication extends DaggerApplication {

    /**
     * These are mutable public statics that applicationInjector() reads once while building the
     * component, so assigning them afterwards does not change the URLs the graph received.
     */
    public static String DEFAULT_URL_CORRELYCE_MANUEL_SERVER = "https://manuals.example/";
    public static String DEFAULT_URL_CORRELYCE_SERVER = "https://catalog.example/catalogue-ng/";

    /**
     * This is set only in onCreate, so getAppContext() returns null until then.
     */
    private static Context context;

    private static final String TAG = "CorrelyceApplication";

    @Inject
    DispatchingAndroidInjector<Object> applicationInjector;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Because readAgain is false, the XML defaults are applied only if they have not been
        // applied before, which keeps any values the user changed.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // Both timeouts are in milliseconds, so connections and reads give up after 15 seconds.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000) // set connection timeout.
                        .readTimeout(15000) // set read timeout.
                ))
                .commit();

        HyperLog.initialize(this, new CorrelyceLogFormat(this));
        HyperLog.setLogLevel(Log.DEBUG);

        HyperLog.getDeviceLogsInFile(this);

        FileDownloader.setup(CorrelyceApplication.context);
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        ChangeableBaseUrl changeableBaseUrl = new ChangeableBaseUrl(DEFAULT_URL_CORRELYCE_SERVER);
        return DaggerCorrelyceAppComponent.builder()
                .application(this)
                .changeableBaseUrl(changeableBaseUrl)
                .downloadManagerBaseUrl(DEFAULT_URL_CORRELYCE_MANUEL_SERVER)
                .build();
    }

    public void setApplicationInjector(DispatchingAndroidInjector<Object> applicationInjector) {
        this.applicationInjector = applicationInjector;
    }

    public static Context getAppContext() {
        return CorrelyceApplication.context;
    }
}
