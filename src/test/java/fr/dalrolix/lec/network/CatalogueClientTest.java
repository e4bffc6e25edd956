package fr.dalrolix.lec.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;

import fr.dalrolix.lec.LecHost;
import fr.dalrolix.lec.downloadmanager.ManuelDTO;
import fr.dalrolix.lec.downloadmanager.ManuelDocumentDTO;
import fr.dalrolix.lec.server.StandInServers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J14: the catalogue client as the app builds it: JSON bodies with ISO dates, Accept and Bearer headers. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CatalogueClientTest {

    /**
     * Only the first test sets this, so tearDown stops the host there and skips the date test,
     * which starts nothing.
     */
    private LecHost host;

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void requestsCarryJsonWithIsoDatesAndTheBearerTokenOnceSet() throws Exception {
        host = LecHost.started();
        ManuelDTO manuel = new ManuelDTO();
        manuel.setTitle("Histoire");
        manuel.setUrls(new ArrayList<>(List.of(new ManuelDocumentDTO())));
        String stats = "/catalogue-ng/api/stats/importManuel";

        // The token lives in the static session manager, so it is cleared here so that the first
        // request can have no token left over from another test.
        JWTSessionManager.setToken(null);
        host.launcher.get().getTasksManager().sendStats(null, manuel, manuel.getUrls().get(0));
        // Waiting for the first POST before setting the token keeps the two requests apart, so the
        // first one is sure to go out without a token. settleUntil's result is what assertTrue
        // checks.
        assertTrue(host.settleUntil(() -> host.servers.requests(stats).size() == 1, 3000));
        JWTSessionManager.setToken("jwt-9");
        host.launcher.get().getTasksManager().sendStats(null, manuel, manuel.getUrls().get(0));
        assertTrue(host.settleUntil(() -> host.servers.requests(stats).size() == 2, 3000));

        RecordedRequest anonymous = host.servers.requests(stats).get(0);
        assertNull(anonymous.getHeader("Authorization"));
        assertEquals("application/json", anonymous.getHeader("Accept"));
        // StandInServers.body reads a clone of the recorded body, so it can be read again.
        JSONObject body = new JSONObject(StandInServers.body(anonymous));
        assertEquals("Histoire", body.getString("title"));
        // The timestamp must be UTC with milliseconds, e.g. 2020-09-13T12:26:40.123Z. The string
        // itself is the failure message.
        assertTrue(body.getString("timestamp"), body.getString("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        // Once set, the token is sent with the Bearer prefix.
        assertEquals("Bearer jwt-9", host.servers.requests(stats).get(1).getHeader("Authorization"));
    }

    @Test
    public void datesAreWrittenInUtcWhateverTheZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // 1_600_000_000_123 ms is 2020-09-13 12:26:40.123 UTC but 14:26 in Paris, so a
            // serializer that used the default zone would fail the assertion.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            String json = new GsonBuilder().registerTypeAdapter(Date.class, new RetrofitDateSerializer()).create()
                    .toJson(new Date(1_600_000_000_123L));
            assertEquals("\"2020-09-13T12:26:40.123Z\"", json);
        } finally {
            // This puts the JVM-wide default back so that later tests are not shifted.
            TimeZone.setDefault(zone);
        }
    }
}
