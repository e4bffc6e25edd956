package fr.dalrolix.lec;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.hypertrack.hyperlog.HyperLog;

import fr.dalrolix.lec.server.StandInServers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its Android host and the stand-in servers on this machine,
 * then posts each plugin call given, as the web front end sends it, and prints what came back.
 * Arguments: [--port N] [--wait MILLIS] [--config key=value]... [message JSON]...
 */
public class LecStart {

    public static void main(String[] args) {
        JSONObject config = new JSONObject();
        JSONArray calls = new JSONArray();
        try {
            for (int i = 0; i < args.length; i++) {
                if ("--port".equals(args[i])) {
                    System.setProperty("lec.port", args[++i]);
                } else if ("--wait".equals(args[i])) {
                    System.setProperty("lec.wait", args[++i]);
                } else if ("--config".equals(args[i])) {
                    String[] entry = args[++i].split("=", 2);
                    config.put(entry[0], entry[1]);
                } else {
                    calls.put(new JSONObject(args[i]));
                }
            }
        } catch (Exception e) {
            System.err.println("Usage: [--port N] [--wait MILLIS] [--config key=value]... [message JSON]...\n" + e);
            System.exit(2);
        }
        System.setProperty("lec.config", config.toString());
        System.setProperty("lec.calls", calls.toString());
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run itself, inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyLoad.ON)
    public static class Run {

        private LecHost host;
        private Application app;
        private int shownEvaluated;
        private int shownToasts;
        private int shownRequests;
        private long logRead;

        @Test
        public void run() throws Exception {
            JSONObject config = new JSONObject(System.getProperty("lec.config"));
            Map<String, String> remoteConfig = new HashMap<>();
            for (String key : config.keySet()) {
                remoteConfig.put(key, config.getString(key));
            }
            host = new LecHost(Integer.getInteger("lec.port", 0), remoteConfig);
            System.out.println("Stand-in servers: catalogue " + host.servers.catalogueUrl()
                    + " , manuels " + host.servers.manuelsUrl());
            app = host.application(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
            host.startLauncher();
            host.settle(Long.getLong("lec.wait", 2000));
            report("start");
            JSONArray calls = new JSONArray(System.getProperty("lec.calls"));
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                String title = call.toString();
                host.post(call);
                host.settle(Long.getLong("lec.wait", 2000));
                report(title);
            }
            host.launcher.pause().stop().destroy();
            host.servers.stop();
        }

        private void report(String step) throws Exception {
            System.out.println("\n=== " + step);
            for (; shownEvaluated < host.evaluated.size(); shownEvaluated++) {
                System.out.println("webview: " + host.evaluated.get(shownEvaluated));
            }
            for (; shownToasts < host.toasts.size(); shownToasts++) {
                System.out.println("toast: " + host.toasts.get(shownToasts));
            }
            for (StatusBarNotification shown : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
                Notification notification = shown.getNotification();
                System.out.println("notification " + shown.getId() + " on " + notification.getChannelId() + ": "
                        + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT)
                        + (notification.actions == null ? "" : " [" + notification.actions[0].title + "]"));
            }
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("started activity: " + started);
            }
            List<RecordedRequest> requests = host.servers.requests("");
            for (; shownRequests < requests.size(); shownRequests++) {
                RecordedRequest request = requests.get(shownRequests);
                System.out.println("server got: " + request.getRequestLine() + " " + request.getHeaders().toMultimap()
                        + " " + StandInServers.body(request));
            }
            byte[] log = Files.readAllBytes(HyperLog.getDeviceLogsInFile(app).toPath());
            System.out.print(new String(log, (int) logRead, log.length - (int) logRead, StandardCharsets.UTF_8)
                    .replaceAll("(?m)^", "log: "));
            logRead = log.length;
        }
    }
}
