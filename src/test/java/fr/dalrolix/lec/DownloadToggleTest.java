/*
 * Replays the downloadManuel call on one manual to pause and then resume it, and sends a manual
 * whose file the server lacks. Each step waits for its status event before the next call, because
 * the pause is only asserted while status 3 has already been seen.
 */
package fr.dalrolix.lec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import fr.dalrolix.lec.downloadmanager.ManuelDTO;
import fr.dalrolix.lec.downloadmanager.TasksManagerDBController;
import fr.dalrolix.lec.server.StandInServers;

import org.json.JSONObject;
import org.junit.Test;

/** J10's other branches: a call during a download pauses it, the next resumes it; a failing URL ends in error. */
public class DownloadToggleTest extends DownloadCase {

    @Test
    public void callsPauseAndResumeAndAFailingDocumentEndsInError() throws Exception {
        host.servers.putManuel("slow.pdf", content);
        host.servers.throttle(20_000);
        download("doc-p", null, document("slow.pdf"));
        // A repeat call is only sent once status 3 has been reported.
        assertTrue(settleUntilStatus("doc-p", 3));

        download("doc-p", null, document("slow.pdf"));
        assertTrue(settleUntilStatus("doc-p", -2));
        // A pause is stored as well as reported.
        assertEquals(-2, new TasksManagerDBController(null).getAllTasks().get("doc-p").getStatus());

        // The throttle is lifted before resuming so the rest of the file arrives within the
        // 10-second wait.
        host.servers.throttle(0);
        download("doc-p", null, document("slow.pdf"));
        assertTrue(settleUntilStatus("doc-p", -3));
        assertTrue(host.toasts.contains("Reprise téléchargement pour le manuel Maths"));

        download("doc-e", null, document("missing.pdf"));
        assertTrue(settleUntilStatus("doc-e", -1));
        ManuelDTO failed = new TasksManagerDBController(null).getAllTasks().get("doc-e");
        assertEquals(-1, failed.getStatus());
        // The error notification is posted under the document's idTask.
        assertEquals("Erreur téléchargement du manuel Maths !", shadowOf(host.launcher.get().getSystemService(NotificationManager.class))
                .getNotification(failed.getUrls().get(0).getIdTask()).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(host.settleUntil(() -> host.servers.requests("/api/stats/importManuel").size() == 2, 3000));
        // The second statistics post belongs to doc-e and carries its error status.
        assertEquals(-1, new JSONObject(StandInServers.body(host.servers.requests("/api/stats/importManuel").get(1))).getInt("status"));
    }
}
