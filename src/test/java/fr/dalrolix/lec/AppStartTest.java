/*
 * Checks the app's start under Robolectric. Each test gets a fresh LecHost, which is stopped
 * afterwards. The test covers the application instance, a stored manual picked up by the
 * launcher's task manager, and the notification channel that exists while the launcher lives. It
 * also checks that the channel is removed on destroy and that two plugin calls are answered
 * through the bridge.
 */
package fr.dalrolix.lec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;

import fr.dalrolix.lec.downloadmanager.ManuelDTO;
import fr.dalrolix.lec.downloadmanager.ManuelDocumentDTO;
import fr.dalrolix.lec.downloadmanager.TasksManagerDBController;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J1 and J2: the app starts and the launcher joins the parts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {

    private LecHost host;

    @Before
    public void setUp() throws Exception {
        // Lazy application loading means the app is created only when the test calls
        // host.application, after this constructor has set the default server URLs the app reads.
        host = new LecHost(0, Collections.emptyMap());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void launcherIsInjectedRegistersPluginsLoadsDownloadsAndOwnsItsChannel() throws Exception {
        Application app = host.application(LecHost.PERMISSIONS);
        assertTrue(app instanceof CorrelyceApplication);
        assertSame(app, CorrelyceApplication.getAppContext());
        // The manual is stored before the launcher starts, so the task count checked below shows
        // what the launcher loaded from storage at start.
        new TasksManagerDBController(null).addManuel(manuel("stored-1"));

        CorrelyceLauncherActivity launcher = host.startLauncher();
        assertNotNull(launcher.firebaseComponent);
        assertEquals(1, launcher.getTasksManager().getTaskCounts());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(CorrelyceLauncherActivity.CHANNEL_ID));

        host.post("Lec", "checkIfPackageIsInstalled", new JSONObject().put("packageName", "fr.dalrolix.lec"));
        host.post("Browser", "open", new JSONObject().put("url", "https://example.org/"));
        // Answers are evaluated asynchronously. Waiting for two evaluated scripts lets the checks
        // read them by index, in the order the calls were posted.
        host.settleUntil(() -> host.evaluated.size() >= 2, 2000);
        // The first answer must report the app's own package as installed.
        assertTrue(host.evaluated.get(0).contains("\"success\":true,\"data\":{\"isPackageInstalled\":true}"));
        assertTrue(host.evaluated.get(1).contains("\"pluginId\":\"Browser\",\"methodName\":\"open\",\"success\":true"));

        // Destroying the launcher must delete the channel it created.
        host.launcher.pause().stop().destroy();
        assertNull(notifications.getNotificationChannel(CorrelyceLauncherActivity.CHANNEL_ID));
    }

    static ManuelDTO manuel(String docId) {
        ManuelDocumentDTO document = new ManuelDocumentDTO();
        document.setUrlpfs("http://localhost/manuels/" + docId + ".pdf");
        document.setPath("Manuels/" + docId);
        document.setFile(docId + ".pdf");
        ManuelDTO manuel = new ManuelDTO();
        manuel.setDocId(docId);
        manuel.setDiffuseur("lib-manuels");
        manuel.setTitle("Manuel " + docId);
        ArrayList<ManuelDocumentDTO> urls = new ArrayList<>();
        urls.add(document);
        manuel.setUrls(urls);
        return manuel;
    }
}
