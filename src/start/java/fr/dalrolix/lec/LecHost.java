package fr.dalrolix.lec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.liulishuo.filedownloader.services.FileDownloadService;

import fr.dalrolix.lec.firebase.FirebaseComponent;
import fr.dalrolix.lec.server.StandInServers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's and the web front end's part under Robolectric, for the start and the tests: the
 * stand-in servers on this machine, the app pointed at them through its own settings, Android's
 * part (storage, permissions, FileDownloader's service), and the web front end's plugin calls
 * posted to the bridge, with the main looper run task by task to keep what the app shows.
 */
public class LecHost {

    /** The permissions that the launcher asks for, all granted by the user. */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};

    public final StandInServers servers;
    /** JavaScript evaluated in the WebView: the bridge's answers and events. */
    public final List<String> evaluated = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    /** What the Remote Config stand-in's server side has published. */
    public final Map<String, String> published = new HashMap<>();
    public ActivityController<CorrelyceLauncherActivity> launcher;
    private String lastEvaluated;
    private int callbackId;

    /**
     * Starts the servers (port 0: a free one) and sets what the app reads before it starts: its
     * default catalogue URL, and the Remote Config values published on the stand-in's server side,
     * whose url_catalogue_server is the stand-in's unless given.
     */
    public LecHost(int port, Map<String, String> remoteConfig) throws IOException {
        servers = new StandInServers().start(port);
        CorrelyceApplication.DEFAULT_URL_CORRELYCE_SERVER = servers.catalogueUrl();
        CorrelyceApplication.DEFAULT_URL_CORRELYCE_MANUEL_SERVER = servers.manuelsUrl();
        published.put(FirebaseComponent.URL_CORRELYCE_SERVER, servers.catalogueUrl());
        published.putAll(remoteConfig);
        FirebaseRemoteConfig.publish(published);
    }

    /** A host with nothing more published, the app started with every permission granted, its launcher up. */
    public static LecHost started() throws IOException {
        LecHost host = new LecHost(0, Collections.emptyMap());
        host.application(PERMISSIONS);
        host.startLauncher();
        return host;
    }

    /** Publishes one more Remote Config value, which the app takes at its next fetch. */
    public void publish(String key, String value) {
        published.put(key, value);
        FirebaseRemoteConfig.publish(published);
    }

    /**
     * Lets Robolectric create CorrelyceApplication from the manifest, with storage mounted (4 GiB
     * free), the given permissions granted and FileDownloader's service bound when the app asks.
     */
    public Application application(String... grantedPermissions) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        shadowOf(app).grantPermissions(grantedPermissions);
        Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                Robolectric.buildService(service).create().get().onBind(new Intent(app, service)));
        return app;
    }

    /** Creates, starts, resumes and shows the launcher, then lets the loopers settle. */
    public CorrelyceLauncherActivity startLauncher() {
        launcher = Robolectric.buildActivity(CorrelyceLauncherActivity.class).setup();
        settle(300);
        return launcher.get();
    }

    /**
     * Hands an intent (a push message or a new token) to the service that the manifest declares for
     * Firebase's MESSAGING_EVENT, as Android does: the service is created (so injected) and started.
     */
    public Service deliverToMessagingService(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo resolved = app.getPackageManager().resolveService(
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
        Class<? extends Service> type = Class.forName(resolved.serviceInfo.name).asSubclass(Service.class);
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** Destroys the launcher if it is up and stops the servers. */
    public void stop() throws IOException {
        if (launcher != null && !launcher.get().isDestroyed()) {
            launcher.pause().stop().destroy();
        }
        servers.stop();
    }

    /**
     * Posts a plugin call of the web front end, waits until the plugin thread has run it and gives
     * the call's callbackId.
     */
    public String post(String pluginId, String methodName, JSONObject options) throws Exception {
        return post(new JSONObject().put("pluginId", pluginId).put("methodName", methodName).put("options", options));
    }

    /** message: {"pluginId": ..., "methodName": ..., "options": {...}}. */
    public String post(JSONObject message) throws Exception {
        message.put("callbackId", String.valueOf(++callbackId)).put("type", "message");
        Bridge bridge = launcher.get().getBridge();
        MessageHandler handler = (MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge");
        handler.postMessage(message.toString());
        CountDownLatch ran = new CountDownLatch(1);
        bridge.execute(ran::countDown);
        ran.await(10, TimeUnit.SECONDS);
        return message.getString("callbackId");
    }

    /** Settles until the bridge answers the call with that callbackId, and gives the first answer (or null). */
    public JSONObject answerTo(String callbackId) {
        settleUntil(() -> answers().stream().anyMatch(answer -> callbackId.equals(answer.optString("callbackId"))), 5000);
        return answers().stream().filter(answer -> callbackId.equals(answer.optString("callbackId"))).findFirst().orElse(null);
    }

    /** The bridge's answers and events evaluated so far: the objects given to window.Capacitor.fromNative. */
    public List<JSONObject> answers() {
        List<JSONObject> answers = new ArrayList<>();
        for (String js : evaluated) {
            if (js.startsWith("window.Capacitor.fromNative(")) {
                try {
                    answers.add(new JSONObject(js.substring("window.Capacitor.fromNative(".length(), js.length() - 1)));
                } catch (JSONException e) {
                    throw new IllegalStateException(js, e);
                }
            }
        }
        return answers;
    }

    public void settle(long millis) {
        settleUntil(() -> false, millis);
    }

    /**
     * Runs the main looper task by task, its clock following the tasks, until the condition holds or
     * that much real time has passed; keeps the JavaScript evaluated and the toasts shown meanwhile.
     */
    public boolean settleUntil(BooleanSupplier condition, long maxMillis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.nanoTime() + maxMillis * 1_000_000;
        boolean done;
        while (!(done = condition.getAsBoolean()) && System.nanoTime() < end) {
            if (looper.getNextScheduledTaskTime().equals(Duration.ZERO)) {
                sleep();
            } else {
                looper.runOneTask();
            }
            keepShown();
        }
        return done;
    }

    private void keepShown() {
        if (launcher != null && launcher.get().getBridge() != null) {
            String js = shadowOf(launcher.get().getBridge().getWebView()).getLastEvaluatedJavascript();
            if (js != null && js != lastEvaluated) {
                evaluated.add(js);
                lastEvaluated = js;
            }
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toasts.size(); i < shown.size(); i++) {
            toasts.add(ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text"));
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
