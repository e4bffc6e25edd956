/*
 * Drives one two-document manual through the downloadManuel plugin call and checks every trace it
 * leaves. The test first waits on the SQLite store until both documents reach -3, and then on the
 * statistics endpoint. Only then does it read the bridge events, the written files, the stored
 * titles, the notification and the statistics body, all built from the values that
 * DownloadCase.download sends.
 */
package fr.dalrolix.lec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Environment;

import fr.dalrolix.lec.downloadmanager.ManuelDTO;
import fr.dalrolix.lec.downloadmanager.TasksManagerDBController;
import fr.dalrolix.lec.server.StandInServers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;

/** J10: a two-document manual downloaded with its events, notifications and statistics. */
public class DownloadTest extends DownloadCase {

    @Test
    public void downloadsBothDocumentsReportsProgressNotifiesAndPostsStats() throws Exception {
        host.servers.putManuel("tome1.pdf", content);
        host.servers.putManuel("tome2.pdf", content);
        host.servers.throttle(2_000_000);
        String call = download("doc-2", "fr.libmanuels://open/doc-2", document("tome1.pdf"), document("tome2.pdf"));
        // The answer only acknowledges the call; the download goes on afterwards, which is why
        // each later check waits.
        assertTrue(host.answerTo(call).getBoolean("success"));

        // Each document saves its completed status before the manual is checked as a whole.
        TasksManagerDBController table = new TasksManagerDBController(null);
        assertTrue(host.settleUntil(() -> table.getAllTasks().get("doc-2").getUrls().stream()
                .allMatch(document -> document.getStatus() == -3), 10_000));
        String stats = "/catalogue-ng/api/stats/importManuel";
        // Wait for the first statistics post, then settle another 300 ms so that a second post, if
        // any, would be counted.
        assertTrue(host.settleUntil(() -> !host.servers.requests(stats).isEmpty(), 3000));
        host.settle(300);
        assertEquals(1, host.servers.requests(stats).size());
        List<Integer> statuses = statuses("doc-2");
        // Statuses 1, 2, 3 and -3 must all appear, with -3 exactly once across both documents.
        assertTrue(statuses.toString(), statuses.containsAll(List.of(1, 2, 3, -3)));
        assertEquals(statuses.toString(), 1, Collections.frequency(statuses, -3));
        File folder = Environment.getExternalStorageDirectory();
        // The file lands under external storage at its path plus its name: Manuels/tome1.pdf with
        // tome1.pdf gives Manuels/tome1.pdf/tome1.pdf.
        assertArrayEquals(content, Files.readAllBytes(new File(folder, "Manuels/tome1.pdf/tome1.pdf").toPath()));
        assertArrayEquals(content, Files.readAllBytes(new File(folder, "Manuels/tome2.pdf/tome2.pdf").toPath()));

        ManuelDTO stored = table.getAllTasks().get("doc-2");
        // A stored title is the manual title with the 1-based document position: Maths becomes
        // Maths (1) and Maths (2).
        assertEquals("Maths (1)", stored.getUrls().get(0).getTitle());
        assertEquals("Maths (2)", stored.getUrls().get(1).getTitle());
        assertEquals(-3, stored.getStatus());

        List<Notification> done = notifications().stream()
                .filter(notification -> "Téléchargement terminé !".equals(notification.extras.getString(Notification.EXTRA_TITLE)))
                .collect(Collectors.toList());
        assertEquals(1, done.size());
        assertEquals(CorrelyceLauncherActivity.CHANNEL_ID, done.get(0).getChannelId());
        assertEquals("Ouvrir", done.get(0).actions[0].title);

        RecordedRequest request = host.servers.requests(stats).get(0);
        // The token goes out as a bearer header; uai, uainame and anonid come from the account's
        // uai, nomComplet and anonymousId.
        assertEquals("Bearer jwt-1", request.getHeader("Authorization"));
        JSONObject body = new JSONObject(StandInServers.body(request));
        assertEquals("0750001A", body.getString("uai"));
        assertEquals("Lycée Voltaire", body.getString("uainame"));
        assertEquals("anon-1", body.getString("anonid"));
        assertEquals("doc-2", body.getString("docid"));
        assertEquals(-3, body.getInt("status"));
    }
}
