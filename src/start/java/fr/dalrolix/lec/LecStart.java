/*
 * main folds the arguments into three JSON strings and the port, wait and throttle values, and
 * passes all of them through system properties. It then runs the nested Run class with JUnit,
 * because Robolectric sets up its Android sandbox only inside its own runner. Run reads the
 * properties back, builds a LecHost, starts the app and performs each step. After the start and
 * after each step, report prints only what is new since the previous report. The exit code is 2
 * for bad arguments, 1 if the run failed and 0 otherwise.
 */
package fr.dalrolix.lec;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.hypertrack.hyperlog.HyperLog;

import fr.dalrolix.lec.server.StandInServers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its Android host and the stand-in servers on this machine,
 * then posts each plugin call given, as the web front end sends it, and prints what came back.
 * Arguments: see USAGE. --manuel serves a file as the manual server's manuels/NAME, at the
 * --throttle rate if one is given. --config values are published on the Remote Config stand-in's
 * server side before the start; the steps after the start run in the order given: a plugin call
 * (the message JSON), --publish (one more value published), --push (a push message, its data as a
 * JSON object) and --new-token (a new Firebase token), both handed to the messaging service as
 * Android does.
 */
public class LecStart {

    static final String USAGE = "[--port N] [--wait MILLIS] [--manuel NAME=FILE]... [--throttle BYTES_PER_SECOND] "
            + "[--config key=value]... [message JSON | --publish key=value | --push JSON | --new-token TOKEN]...";

    public static void main(String[] args) {
        JSONObject config = new JSONObject();
        JSONArray steps = new JSONArray();
        JSONObject manuels = new JSONObject();
        try {
            // Each option takes the next argument through ++i. An option left last makes args[++i]
            // go out of range, which the catch turns into the usage message and exit code 2.
            for (int i = 0; i < args.length; i++) {
                if ("--port".equals(args[i])) {
                    System.setProperty("lec.port", args[++i]);
                } else if ("--wait".equals(args[i])) {
                    System.setProperty("lec.wait", args[++i]);
                } else if ("--manuel".equals(args[i])) {
                    // The split limit of 2 keeps any further = in the value: a=b=c gives key a and
                    // value b=c. An entry without = has no entry[1] and ends in the usage exit.
                    String[] entry = args[++i].split("=", 2);
                    manuels.put(entry[0], entry[1]);
                } else if ("--throttle".equals(args[i])) {
                    System.setProperty("lec.throttle", args[++i]);
                } else if ("--config".equals(args[i])) {
                    String[] entry = args[++i].split("=", 2);
                    config.put(entry[0], entry[1]);
                } else if ("--publish".equals(args[i])) {
                    String[] entry = args[++i].split("=", 2);
                    // Each publish step holds exactly one key, so several --publish options give
                    // several steps run in order.
                    steps.put(new JSONObject().put("publish", new JSONObject().put(entry[0], entry[1])));
                } else if ("--push".equals(args[i])) {
                    steps.put(new JSONObject().put("push", new JSONObject(args[++i])));
                } else if ("--new-token".equals(args[i])) {
                    steps.put(new JSONObject().put("newToken", args[++i]));
                } else {
                    // Any argument that is not an option is taken as a plugin call's message. Text
                    // that is not a JSON object throws JSONException and ends in the usage exit.
                    steps.put(new JSONObject().put("call", new JSONObject(args[i])));
                }
            }
        } catch (Exception e) {
            System.err.println("Usage: " + USAGE + "\n" + e);
            System.exit(2);
        }
        // JUnitCore creates Run with no arguments, so the values travel as process-wide system
        // properties that Run reads back inside the sandbox.
        System.setProperty("lec.config", config.toString());
        System.setProperty("lec.steps", steps.toString());
        System.setProperty("lec.manuels", manuels.toString());
        // The call blocks until the whole run has ended, including host.stop.
        Result result = JUnitCore.runClasses(Run.class);
        // Failure traces go to stderr, so stdout keeps only the report.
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
        /**
         * These counters hold how far report has printed each growing list, so each report prints
         * only the new entries.
         */
        private int shownEvaluated;
        private int shownToasts;
        private int shownRequests;
        /**
         * This is the byte offset in the HyperLog file up to which lines are already printed.
         */
        private long logRead;

        @Test
        public void run() throws Exception {
            // The config is turned back into the map of Remote Config values that LecHost
            // publishes.
            JSONObject config = new JSONObject(System.getProperty("lec.config"));
            Map<String, String> remoteConfig = new HashMap<>();
            for (String key : config.keySet()) {
                remoteConfig.put(key, config.getString(key));
            }
            // The host is built before the application exists. Because the application loads
            // lazily, the default server URLs set by the host are in place when host.application
            // creates the app. Port 0, the default, picks a free port.
            host = new LecHost(Integer.getInteger("lec.port", 0), remoteConfig);
            JSONObject manuels = new JSONObject(System.getProperty("lec.manuels"));
            for (String name : manuels.keySet()) {
                // Each manual file is read fully into memory before the app starts, so a missing
                // file fails the run with an IOException.
                host.servers.putManuel(name, Files.readAllBytes(Paths.get(manuels.getString(name))));
            }
            // Long.getLong falls back to 0 when --throttle is absent or not a number.
            host.servers.throttle(Long.getLong("lec.throttle", 0));
            System.out.println("Stand-in servers: catalogue " + host.servers.catalogueUrl()
                    + " , manuels " + host.servers.manuelsUrl());
            // The application is kept here so that report can read its notifications, started
            // activities and log.
            app = host.application(LecHost.PERMISSIONS);
            host.startLauncher();
            // lec.wait is real time for the loopers to settle, 2000 ms by default, and the same
            // wait follows each step.
            host.settle(Long.getLong("lec.wait", 2000));
            report("start");
            JSONArray steps = new JSONArray(System.getProperty("lec.steps"));
            for (int i = 0; i < steps.length(); i++) {
                JSONObject step = steps.getJSONObject(i);
                // main builds each step with exactly one of the keys call, publish, push or
                // newToken, so the checks below pick exactly one branch.
                if (step.has("call")) {
                    host.post(step.getJSONObject("call"));
                } else if (step.has("publish")) {
                    String key = step.getJSONObject("publish").keys().next();
                    host.publish(key, step.getJSONObject("publish").getString(key));
                } else if (step.has("push")) {
                    // The message id is push- followed by the step's index, for example push-2 for
                    // the third step. A google.message_id key in the JSON overrides it, because
                    // later extras replace earlier ones.
                    Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                            .putExtra("google.message_id", "push-" + i);
                    for (String key : step.getJSONObject("push").keySet()) {
                        push.putExtra(key, step.getJSONObject("push").getString(key));
                    }
                    host.deliverToMessagingService(push);
                } else {
                    // Only newToken steps reach this branch.
                    host.deliverToMessagingService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                            .putExtra("token", step.getString("newToken")));
                }
                host.settle(Long.getLong("lec.wait", 2000));
                report(step.toString());
            }
            host.stop();
        }

        private void report(String step) throws Exception {
            System.out.println("\n=== " + step);
            for (; shownEvaluated < host.evaluated.size(); shownEvaluated++) {
                System.out.println("webview: " + host.evaluated.get(shownEvaluated));
            }
            for (; shownToasts < host.toasts.size(); shownToasts++) {
                System.out.println("toast: " + host.toasts.get(shownToasts));
            }
            // Active notifications have no counter, so each report prints all of them again,
            // including one already shown.
            for (StatusBarNotification shown : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
                Notification notification = shown.getNotification();
                System.out.println("notification " + shown.getId() + " on " + notification.getChannelId() + ": "
                        + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT)
                        + (notification.actions == null ? "" : " [" + notification.actions[0].title + "]"));
            }
            // getNextStartedActivity removes each intent from the queue, so every started activity
            // is reported once.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("started activity: " + started);
                // Android brings up the app's own activities.
                if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                    // setup creates, starts, resumes and shows the activity built from the intent,
                    // and then its visible texts are printed. Activities from other packages are
                    // only listed.
                    Activity activity = Robolectric.buildActivity(
                            Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                    printTexts(activity.getWindow().getDecorView());
                }
            }
            // The recorded requests are read again at each report, and shownRequests skips those
            // already printed.
            List<RecordedRequest> requests = host.servers.requests("");
            for (; shownRequests < requests.size(); shownRequests++) {
                RecordedRequest request = requests.get(shownRequests);
                System.out.println("server got: " + request.getRequestLine() + " " + request.getHeaders().toMultimap()
                        + " " + StandInServers.body(request));
            }
            // The whole log file is read again and only the bytes past logRead are printed. The
            // (?m)^ pattern matches each line start, so every line gets the log: prefix.
            byte[] log = Files.readAllBytes(HyperLog.getDeviceLogsInFile(app).toPath());
            System.out.print(new String(log, (int) logRead, log.length - (int) logRead, StandardCharsets.UTF_8)
                    .replaceAll("(?m)^", "log: "));
            logRead = log.length;
        }

        /**
         * The walk is depth-first in child order. Buttons and edit fields are TextViews, so their
         * labels print too.
         */
        private static void printTexts(View view) {
            if (view instanceof TextView) {
                System.out.println("  shows: " + ((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
