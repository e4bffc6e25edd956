/*
 * Sends plugin calls as the web page does, through LecHost.post, and reads each answer by callback
 * id. The call helper posts and then waits for the answer, so tests that check effects instead of
 * answers post directly and settle. Each test covers one plugin method: logging to the HyperLog
 * file, toasts, the package check, opening a URL, and the Storage, AppLauncher and
 * PushNotifications plugins.
 */
package fr.dalrolix.lec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.hypertrack.hyperlog.HyperLog;

import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J8, J9, J12, J13, J16 and the npm plugins: plugin calls of the web front end answered through the bridge. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PluginCallsTest {

    private LecHost host;

    @Before
    public void setUp() throws Exception {
        host = LecHost.started();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Posts the call and waits for the bridge answer carrying its callback id.
     */
    private JSONObject call(String pluginId, String methodName, JSONObject options) throws Exception {
        return host.answerTo(host.post(pluginId, methodName, options));
    }

    @Test
    public void logWritesEachWebConsoleLineAtItsLevelInTheLogFile() throws Exception {
        // Only the first call is awaited; the rest are posted, then the test settles for 200 ms
        // before reading the log file.
        assertTrue(call("Lec", "log", new JSONObject().put("message", "i-line")).getBoolean("success"));
        host.post("Lec", "log", new JSONObject().put("message", "w-line").put("level", "WARN"));
        host.post("Lec", "log", new JSONObject().put("message", "e-line").put("level", "error"));
        host.post("Lec", "log", new JSONObject().put("message", "t-line").put("level", "trace"));
        host.post("Lec", "log", new JSONObject().put("level", "info"));
        host.settle(200);

        List<String> lines = Files.readAllLines(HyperLog.getDeviceLogsInFile(host.launcher.get()).toPath());
        // Each line starts with a timestamp to the millisecond and " : ", then the level and the
        // message.
        String pattern = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} : ";
        // Without a level the line is INFO.
        assertTrue(lines.stream().anyMatch(line -> line.matches(pattern + "INFO : i-line")));
        assertTrue(lines.stream().anyMatch(line -> line.matches(pattern + "WARN : w-line")));
        // Lower-case error still maps to ERROR.
        assertTrue(lines.stream().anyMatch(line -> line.matches(pattern + "ERROR : e-line")));
        // trace is written as DEBUG.
        assertTrue(lines.stream().anyMatch(line -> line.matches(pattern + "DEBUG : t-line")));
        // A call without a message still writes a DEBUG line saying that it is missing.
        assertTrue(lines.stream().anyMatch(line -> line.matches(pattern + "DEBUG : \\[LecPlugin.log\\] Le message est manquant")));
    }

    @Test
    public void showToastsTheTextWithItsDurationAndPositionAndRejectsNoText() throws Exception {
        call("Lec", "show", new JSONObject().put("text", "Bonjour").put("duration", "long").put("position", "top"));
        call("Lec", "show", new JSONObject().put("text", "Au centre").put("position", "center"));
        call("Lec", "show", new JSONObject().put("text", "En bas"));
        // Waits until all three toasts are shown before reading them.
        host.settleUntil(() -> host.toasts.size() == 3, 2000);

        assertEquals(List.of("Bonjour", "Au centre", "En bas"), host.toasts);
        List<Toast> toasts = shadowOf(host.launcher.get().getApplication()).getShownToasts();
        assertEquals(Toast.LENGTH_LONG, toasts.get(0).getDuration());
        // Position top gives TOP with CENTER_HORIZONTAL; duration long gives LENGTH_LONG, and none
        // gives LENGTH_SHORT.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toasts.get(0).getGravity());
        assertEquals(Toast.LENGTH_SHORT, toasts.get(1).getDuration());
        assertEquals(Gravity.CENTER, toasts.get(1).getGravity());
        // With no position the toast keeps the gravity of a freshly made Toast.
        assertEquals(Toast.makeText(host.launcher.get(), "", Toast.LENGTH_SHORT).getGravity(), toasts.get(2).getGravity());

        JSONObject rejected = call("Lec", "show", new JSONObject().put("duration", "long"));
        assertFalse(rejected.getBoolean("success"));
        // A call without text is answered with an error instead of a toast.
        assertEquals("Must provide text", rejected.getJSONObject("error").getString("message"));
    }

    @Test
    public void checkIfPackageIsInstalledTellsInstalledFromUnknown() throws Exception {
        // The app's own package reports installed; a package absent from the Robolectric package
        // manager does not.
        JSONObject installed = call("Lec", "checkIfPackageIsInstalled", new JSONObject().put("packageName", "fr.dalrolix.lec"));
        assertTrue(installed.getJSONObject("data").getBoolean("isPackageInstalled"));
        JSONObject unknown = call("Lec", "checkIfPackageIsInstalled", new JSONObject().put("packageName", "fr.libmanuels"));
        assertFalse(unknown.getJSONObject("data").getBoolean("isPackageInstalled"));
    }

    @Test
    public void browserOpensTheUrlAndRejectsNoUrl() throws Exception {
        assertTrue(call("Browser", "open", new JSONObject().put("url", "https://example.org/manuel")).getBoolean("success"));
        Intent opened = shadowOf(host.launcher.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/manuel", opened.getDataString());

        // Without a url the call fails.
        assertFalse(call("Browser", "open", new JSONObject()).getBoolean("success"));
    }

    @Test
    public void npmPluginsAnswerThroughTheBridge() throws Exception {
        call("Storage", "set", new JSONObject().put("key", "k").put("value", "v"));
        assertEquals("v", call("Storage", "get", new JSONObject().put("key", "k")).getJSONObject("data").getString("value"));
        assertTrue(call("AppLauncher", "canOpenUrl", new JSONObject().put("url", "fr.dalrolix.lec"))
                .getJSONObject("data").getBoolean("value"));
        // The registration listener is added before register so that the token event is caught;
        // its answer is read through the listener's callback id.
        String listener = host.post("PushNotifications", "addListener", new JSONObject().put("eventName", "registration"));
        assertTrue(call("PushNotifications", "register", new JSONObject()).getBoolean("success"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                host.answerTo(listener).getJSONObject("data").getString("value"));
    }
}
