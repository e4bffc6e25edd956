package fr.dalrolix.lec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Manual downloads driven through the Lec plugin as the web front end drives them, with the files on
 * the stand-in manual server. FileDownloader keeps process-wide state that one app per process
 * expects, so each subclass holds one test and surefire runs each class in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class DownloadCase {

    LecHost host;
    final byte[] content = new byte[300_000];

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(content);
        host = LecHost.started();
        host.post("Lec", "addListener", new JSONObject().put("eventName", "downloadManuel"));
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    JSONObject document(String name) throws Exception {
        return new JSONObject().put("file", name).put("urldiffuseur", "").put("urlpfs", host.servers.manuelsUrl() + name)
                .put("md5", "").put("size", String.valueOf(content.length)).put("path", "Manuels/" + name);
    }

    /** Posts the call and gives its callbackId. */
    String download(String docId, String appLinkUrl, JSONObject... documents) throws Exception {
        JSONObject account = new JSONObject().put("id", "u1").put("anonymousId", "anon-1").put("mef", "2111")
                .put("structure", new JSONObject().put("uai", "0750001A").put("nomComplet", "Lycée Voltaire"));
        return host.post("Lec", "downloadManuel", new JSONObject().put("token", "jwt-1").put("account", account)
                .put("docid", docId).put("title", "Maths").put("diffuseur", "lib-manuels").put("publisher", "Nathan")
                .put("urls", new JSONArray(documents)).put("appLinkUrl", appLinkUrl));
    }

    /** The statusDownload of each downloadManuel event so far, and their last percentage. */
    List<Integer> statuses(String docId) {
        List<Integer> statuses = new ArrayList<>();
        for (JSONObject answer : host.answers()) {
            JSONObject data = answer.optJSONObject("data");
            if ("addListener".equals(answer.optString("methodName")) && data != null && docId.equals(data.optString("docId"))) {
                statuses.add(data.optInt("statusDownload"));
            }
        }
        return statuses;
    }

    boolean settleUntilStatus(String docId, int status) {
        return host.settleUntil(() -> statuses(docId).contains(status), 10_000);
    }

    List<Notification> notifications() {
        return shadowOf(host.launcher.get().getSystemService(NotificationManager.class)).getAllNotifications();
    }
}
