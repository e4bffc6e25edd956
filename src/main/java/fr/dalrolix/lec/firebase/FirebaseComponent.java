/*
 * Registers the device's Firebase Cloud Messaging token with the catalogue server and keeps Remote
 * Config in step with the app. The constructor starts the token lookup, configures Remote Config,
 * starts a forced fetch, and then subscribes to the shared event subject. Each completed fetch
 * copies the remote server URL into the shared ChangeableBaseUrl, so later Retrofit calls go
 * there, and emits event 0. A later event 1 starts another forced fetch through accept.
 */
package fr.dalrolix.lec.firebase;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.hypertrack.hyperlog.HyperLog;

import fr.dalrolix.lec.CorrelyceApplication;
import fr.dalrolix.lec.R;
import fr.dalrolix.lec.event.CorrelyceEvent;
import fr.dalrolix.lec.event.CorrelyceEventManager;
import fr.dalrolix.lec.network.CatalogueService;
import fr.dalrolix.lec.network.ChangeableBaseUrl;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseComponent implements Consumer<CorrelyceEvent> {

    private static final String TAG = "FirebaseComponent";

    public CatalogueService catalogueService;
    public ChangeableBaseUrl changeableBaseUrl;
    
    private Disposable disposable;

    private FirebaseRemoteConfig firebaseRemoteConfig;

    /**
     * These are Remote Config keys. Only URL_CORRELYCE_SERVER is read in this class.
     */
    public static final String MANDATORY_VERSION = "mandatory_version";
    public static final String MANDATORY_MESSAGE = "mandatory_message";

    public static final String AVAILABLE_VERSION = "available_version";
    public static final String AVAILABLE_MESSAGE = "available_message";

    public static final String URL_CORRELYCE_SERVER = "url_catalogue_server";

    public FirebaseComponent(CatalogueService catalogueService, ChangeableBaseUrl changeableBaseUrl) {
        this.catalogueService = catalogueService;
        this.changeableBaseUrl = changeableBaseUrl;
        /**
         * Récupère le token Firebase et l'envoie au serveur
         */
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {

                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure nothing is sent to the server. The warning is the only trace,
                        // and no retry is made here.
                        if (!task.isSuccessful()) {
                            HyperLog.w(TAG, "Impossible de récupérer le token firebase", task.getException());
                            return;
                        }

                        String token = task.getResult();
                        final DeviceInformationDTO deviceInformation = new DeviceInformationDTO();
                        deviceInformation.setToken(token);
                        // enqueue is asynchronous, so the callbacks run when the POST finishes.
                        // The log line after this call therefore runs first and reports the token
                        // whatever the server answers.
                        catalogueService.registerToken(deviceInformation).enqueue(new Callback<Void>() {

                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                // A non-2xx answer lands here rather than in onFailure. onFailure
                                // covers network errors and errors while building the request or
                                // reading the response.
                                if (response.isSuccessful()) {
                                    HyperLog.i(TAG, "Envoi du token : " + token);
                                } else {
                                    HyperLog.e(TAG, "Impossible d'envoyer le token : " + response.message());
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                HyperLog.e(TAG, "Impossible d'envoyer le token : " + t.getMessage());
                            }
                        });
                        HyperLog.i(TAG, CorrelyceApplication.getAppContext().getString(R.string.msg_token_fmt, token));
                    }
                });

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // With a 3600-second minimum interval, fetchAndActivate serves cached values when the last
        // fetch is under an hour old. The forced path overrides this with its own interval.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // The XML defaults answer getString until a fetch is activated, so the base URL read later
        // falls back to them when no fetched value is active.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        forceFetchFirebaseRemoteConfig();

        // Subscribing last means accept sees only events emitted from here on. Event 0, which this
        // class emits after each fetch, reaches the default branch, so it never triggers another
        // fetch.
        disposable = CorrelyceEventManager.getImpl().getSubject().subscribe(this);
    }

    private void fetchFirebaseRemoteConfig() {
        // Respects the 3600-second interval, and the listener runs on the main thread executor.
        // Unlike the forced path, it updates the URL and emits event 0 even when the task failed,
        // using whatever values are active.
        getFirebaseRemoteConfig().fetchAndActivate()
                .addOnCompleteListener(ContextCompat.getMainExecutor(CorrelyceApplication.getAppContext()), new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            HyperLog.i(TAG, "Paramètres de Firebase mis à jour : " + task.getResult());
                        } else {
                            HyperLog.i(TAG, "Paramètres de Firebase non mis à jour");
                        }
                        changeableBaseUrl.setBaseUrl(getFirebaseRemoteConfig().getString(URL_CORRELYCE_SERVER));  
                        CorrelyceEventManager.getImpl().displayMessageNewVersion();
                    }
                });
    }

    private void forceFetchFirebaseRemoteConfig() {
        // The argument 5 is this call's minimum fetch interval in seconds, so cached values older
        // than 5 seconds are fetched again. Only a successful fetch goes on to activation. On
        // failure there is no activation, no URL change and no event.
        getFirebaseRemoteConfig()
                .fetch(5)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        HyperLog.i(TAG, "Mise à jour des paramètres pour voir quelles sont les versions supportées");
                        // This is the same default instance the field holds, because the field was
                        // set from getInstance().
                        FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> task) {
                                // Runs whatever activate's outcome, since its Boolean result is
                                // never checked. The URL is reset to the active value after every
                                // successful fetch.
                                changeableBaseUrl.setBaseUrl(getFirebaseRemoteConfig().getString(URL_CORRELYCE_SERVER));
                                CorrelyceEventManager.getImpl().displayMessageNewVersion();
                            }
                        });
                    }
                });
    }
    
    public FirebaseRemoteConfig getFirebaseRemoteConfig() {        
        return firebaseRemoteConfig;
    }
    
    @Override
    public void accept(CorrelyceEvent event) throws Throwable {
        // The codes match CorrelyceEventManager. Code 1 forces a new fetch, while 0 and any other
        // code are ignored here.
        switch (event.getEvent()) {
            // Forcer la vérification de version
            case 1:
                forceFetchFirebaseRemoteConfig();
                break;
            default:
                break;
        }
    }    
}
