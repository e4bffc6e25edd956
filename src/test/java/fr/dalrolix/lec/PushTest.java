/*
 * Checks the two paths by which Firebase messaging reaches the app. LecHost.started() brings the
 * launcher up, which sends the current Firebase token to the catalogue server; delivering intents
 * to the messaging service then renews the token or brings in a message. A message makes the app
 * fetch Remote Config again and act on newly published version values.
 */
package fr.dalrolix.lec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import fr.dalrolix.lec.server.StandInServers;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J6 and J7: the Firebase token reaches the catalogue server, and a push message forces a version check. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PushTest {

    private LecHost host;

    @Before
    public void setUp() throws Exception {
        host = LecHost.started();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void tokenIsRegisteredAtStartAndWhenRenewed() throws Exception {
        String path = "/catalogue-ng/api/register-firebase-token";
        // Start-up alone posts the token exactly once.
        assertTrue(host.settleUntil(() -> host.servers.requests(path).size() == 1, 3000));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The body is a JSON object holding only the token.
        assertEquals("{\"token\":\"" + token + "\"}", StandInServers.body(host.servers.requests(path).get(0)));

        // A renewed token is posted again with the same body shape.
        host.deliverToMessagingService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "renewed"));
        assertTrue(host.settleUntil(() -> host.servers.requests(path).size() == 2, 3000));
        assertEquals("{\"token\":\"renewed\"}", StandInServers.body(host.servers.requests(path).get(1)));
    }

    @Test
    public void pushMessageFetchesAgainAndNewlyPublishedValuesTakeEffect() throws Exception {
        host.settle(300);
        // With the default values, start-up opens no other activity.
        assertNull(shadowOf(host.launcher.get()).getNextStartedActivity());

        // The value is published before the message, so the fetch that the message triggers sees
        // it.
        host.publish("mandatory_version", "3.4.0");
        host.deliverToMessagingService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("google.message_id", "m-1").putExtra("topic", "versions"));
        host.settle(300);
        Intent started = shadowOf(host.launcher.get()).getNextStartedActivity();
        // The mandatory version 3.4.0 then opens the upgrade screen.
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
    }
}
