/*
 * Checks the SQLite store of manuals directly through TasksManagerDBController, and how the
 * launcher reports what it holds. The host's application is set up in setUp without starting the
 * launcher, so a test can fill the store first and start the launcher afterwards.
 */
package fr.dalrolix.lec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import fr.dalrolix.lec.downloadmanager.ManuelDTO;
import fr.dalrolix.lec.downloadmanager.ManuelDocumentDTO;
import fr.dalrolix.lec.downloadmanager.TasksManagerDBController;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J11 and the SQLite store of the manuals that it rests on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ManuelStoreTest {

    private LecHost host;
    private TasksManagerDBController store;

    @Before
    public void setUp() throws Exception {
        host = new LecHost(0, Collections.emptyMap());
        host.application(LecHost.PERMISSIONS);
        // Built after the application exists.
        store = new TasksManagerDBController(null);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Starts from AppStartTest.manuel, drops its documents and adds one per file, each with the
     * same status and byte counts and with the path Manuels/docId.
     */
    private static ManuelDTO manuel(String docId, int status, int soFar, int total, String... files) {
        ManuelDTO manuel = AppStartTest.manuel(docId);
        manuel.getUrls().clear();
        for (String file : files) {
            ManuelDocumentDTO document = new ManuelDocumentDTO();
            document.setUrlpfs("http://localhost/manuels/" + file);
            document.setPath("Manuels/" + docId);
            document.setFile(file);
            document.setStatus(status);
            document.setSoFarBytes(soFar);
            document.setTotalBytes(total);
            manuel.getUrls().add(document);
        }
        return manuel;
    }

    @Test
    public void launcherAnswersTheStoredStateOfEveryManual() throws Exception {
        store.addManuel(manuel("done", -3, 300, 300, "a.pdf"));
        store.addManuel(manuel("failed", -1, 10, 300, "b.pdf"));
        store.addManuel(manuel("paused", -2, 150, 300, "c.pdf"));
        // One manual per reported shape: complete, failed, part-done and not yet started.
        store.addManuel(manuel("pending", 1, 0, 0, "d.pdf"));
        host.startLauncher();

        host.post("Lec", "getUserManuelsDownloadInformation", new JSONObject());
        // The answer is read only once the bridge has evaluated something back to the page.
        host.settleUntil(() -> !host.evaluated.isEmpty(), 3000);
        JSONArray manuels = host.answers().get(0).getJSONObject("data").getJSONArray("manuels");
        Map<String, JSONObject> byDocId = new HashMap<>();
        for (int i = 0; i < manuels.length(); i++) {
            assertTrue(manuels.getJSONObject(i).getBoolean("hasDownloadInformation"));
            byDocId.put(manuels.getJSONObject(i).getString("docid"), manuels.getJSONObject(i));
        }
        // Every stored manual is reported, and no other.
        assertEquals(store.getAllTasks().keySet(), byDocId.keySet());
        assertFalse(byDocId.get("done").getBoolean("errorDownload"));
        // Bytes so far over total: 300/300 gives 100 and 150/300 gives 50.
        assertEquals(100, byDocId.get("done").getInt("valueDownload"));
        assertTrue(byDocId.get("failed").getBoolean("errorDownload"));
        // A failed manual reports the error but no percentage.
        assertFalse(byDocId.get("failed").has("valueDownload"));
        assertFalse(byDocId.get("paused").getBoolean("errorDownload"));
        assertEquals(50, byDocId.get("paused").getInt("valueDownload"));
        // The loop above read docid and hasDownloadInformation from each entry, so a length of 2
        // means the pending manual carries nothing else.
        assertEquals(2, byDocId.get("pending").length());
    }

    @Test
    public void twoDocumentManualRoundTripsWithTheStatusOfEachDocument() {
        // addManuel gives back the manual with titles and full paths filled in.
        ManuelDTO added = store.addManuel(manuel("two", 0, 0, 0, "t1.pdf", "t2.pdf"));
        ManuelDocumentDTO second = added.getUrls().get(1);
        assertEquals("Manuel two (2)", second.getTitle());
        // Path Manuels/two and file t2.pdf give Manuels/two/t2.pdf under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Manuels/two/t2.pdf").getPath(), second.getPath());
        second.setStatus(-1);
        second.setIdTask(42);
        second.setDateFinTelechargement(new Date(1_600_000_000_000L));
        // Only the second document is saved; the first must keep status 0.
        store.saveManuelDocumentStatus(second);

        ManuelDTO stored = store.getAllTasks().get("two");
        assertEquals(added.getId(), stored.getId());
        assertEquals("Manuel two (1)", stored.getUrls().get(0).getTitle());
        assertEquals(0, stored.getUrls().get(0).getStatus());
        assertEquals(-1, stored.getUrls().get(1).getStatus());
        assertEquals(Integer.valueOf(42), stored.getUrls().get(1).getIdTask());
        assertEquals(new Date(1_600_000_000_000L), stored.getUrls().get(1).getDateFinTelechargement());
        assertEquals(second.getPath(), stored.getUrls().get(1).getPath());
        // The manual's status follows its documents, so one error makes it -1.
        assertEquals(-1, stored.getStatus());
    }

    @Test
    public void manualWithoutValidDocumentIsStoredButNothingIsDownloaded() throws Exception {
        host.startLauncher();
        // Unlike DownloadCase.document, this one has an empty path and a size of 1, and the
        // account is empty.
        JSONObject document = new JSONObject().put("file", "x.pdf").put("urldiffuseur", "")
                .put("urlpfs", host.servers.manuelsUrl() + "x.pdf").put("md5", "").put("size", "1").put("path", "");
        host.post("Lec", "downloadManuel", new JSONObject().put("token", "jwt").put("account", new JSONObject())
                .put("docid", "invalid").put("title", "Maths").put("diffuseur", "lib-manuels").put("publisher", "P")
                .put("urls", new JSONArray().put(document)));
        host.settle(500);

        assertTrue(host.toasts.isEmpty());
        assertTrue(host.servers.requests("x.pdf").isEmpty());
        ManuelDocumentDTO stored = store.getAllTasks().get("invalid").getUrls().get(0);
        // The stored document keeps no download URL and is numbered 0.
        assertEquals("", stored.getUrlpfs());
        assertEquals(Integer.valueOf(0), stored.getNoDocumentInManuel());
        assertNull(stored.getDateFinTelechargement());
    }
}
