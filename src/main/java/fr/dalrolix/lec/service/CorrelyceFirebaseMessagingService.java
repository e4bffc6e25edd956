/*
 * Handles Firebase Cloud Messaging callbacks once Android creates the service and onCreate has
 * injected catalogueService. onNewToken posts each new token to the catalogue server
 * asynchronously and logs either the HTTP code or the failure. onMessageReceived logs the message
 * id and asks the event manager for a forced version check. No other content of the push is read.
 */
package fr.dalrolix.lec.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hypertrack.hyperlog.HyperLog;

import dagger.android.AndroidInjection;

import fr.dalrolix.lec.event.CorrelyceEventManager;
import fr.dalrolix.lec.firebase.DeviceInformationDTO;
import fr.dalrolix.lec.network.CatalogueService;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the push messages and the new tokens of Firebase Cloud Messaging.
 */
public class CorrelyceFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "CorrelyceFCMService";

    @Inject
    CatalogueService catalogueService;

    @Override
    public void onCreate() {
        // Injecting before super.onCreate means catalogueService is set before any token or
        // message callback can use it.
        AndroidInjection.inject(this);
        super.onCreate();
    }

    /**
     * Sends the new token to the catalogue server, as FirebaseComponent does at start.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        DeviceInformationDTO deviceInformation = new DeviceInformationDTO();
        deviceInformation.setToken(token);
        // enqueue returns at once and the result arrives through the callback.
        catalogueService.registerToken(deviceInformation).enqueue(new Callback<Void>() {
            // This runs for any HTTP answer, including error codes, so the logged code tells
            // success from refusal.
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                HyperLog.i(TAG, "Envoi du nouveau token : " + response.code());
            }

            // This runs only when no HTTP answer came back, for example on a network or conversion
            // error.
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                HyperLog.e(TAG, "Impossible d'envoyer le nouveau token : " + t.getMessage());
            }
        });
    }

    /**
     * A push message asks for a new version check.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        HyperLog.i(TAG, "Message reçu : " + remoteMessage.getMessageId());
        // Every message triggers the check, whatever its data.
        CorrelyceEventManager.getImpl().forceCheckVersion();
    }
}
