/*
 * Starts the app with chosen Remote Config values and checks what the launcher does with them:
 * open the upgrade screen, show the available-version message, or do nothing. Each test builds its
 * own LecHost, since the values must be in place before launch; launch then waits for the token
 * registration that start-up sends before reading which activity was opened. The last test also
 * drives UpgradeActivity itself.
 */
package fr.dalrolix.lec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fr.dalrolix.lec.downloadmanager.ManuelDTO;
import fr.dalrolix.lec.firebase.FirebaseComponent;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J4 and J5: the version check against published Remote Config values, and the upgrade screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VersionCheckTest {

    /**
     * Assigned by each test, and stopped in tearDown.
     */
    private LecHost host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Takes alternating keys and values; an odd count fails with ArrayIndexOutOfBoundsException on
     * the last key.
     */
    private Intent startWith(String... keysAndValues) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        host = new LecHost(0, values);
        return launch();
    }

    /** Starts the app and its launcher, and gives the activity that the launcher opened, if any. */
    private Intent launch() {
        host.application(LecHost.PERMISSIONS);
        host.startLauncher();
        // The token registration sent at start-up is the sign that the launch has finished.
        host.settleUntil(() -> !host.servers.requests("register-firebase-token").isEmpty(), 3000);
        // Null when the launcher started no activity.
        return shadowOf(host.launcher.get().getApplication()).getNextStartedActivity();
    }

    @Test
    public void mandatoryVersionAboveInstalledOpensUpgradeScreen() throws Exception {
        Intent started = startWith("mandatory_version", "3.4.0", "available_version", "3.5.0");
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
        // The upgrade screen replaces any toast.
        assertTrue(host.toasts.isEmpty());
    }

    @Test
    public void availableVersionAboveInstalledShowsAvailableMessage() throws Exception {
        Intent started = startWith("available_version", "3.3.10", "available_message", "Version 3.3.10 disponible");
        assertNull(started);
        // The available message is the only toast, and no activity opens.
        assertEquals("[Version 3.3.10 disponible]", host.toasts.toString());
    }

    @Test
    public void withDefaultsNothingOpensAndCatalogueFollowsPublishedUrl() throws Exception {
        host = new LecHost(0, new HashMap<>());
        // Published before launch: catalogue-ng is swapped for catalogue-v2 in the catalogue
        // server URL.
        host.publish(FirebaseComponent.URL_CORRELYCE_SERVER, host.servers.catalogueUrl().replace("catalogue-ng", "catalogue-v2"));
        Intent started = launch();
        assertNull(started);
        assertTrue(host.toasts.isEmpty());
        // With no value published, available_message keeps its default text.
        assertEquals("Une nouvelle version de l'application est disponible.",
                FirebaseRemoteConfig.getInstance().getString("available_message"));

        ManuelDTO manuel = AppStartTest.manuel("url-1");
        host.launcher.get().getTasksManager().sendStats(null, manuel, manuel.getUrls().get(0));
        // Statistics go to the published catalogue-v2 path, not the default catalogue-ng.
        assertTrue(host.settleUntil(() -> !host.servers.requests("/catalogue-v2/api/stats/importManuel").isEmpty(), 3000));
    }

    @Test
    public void upgradeScreenShowsMandatoryMessageAndOpensStorePage() throws Exception {
        Intent started = startWith("mandatory_version", "4.0", "mandatory_message", "Mettez l'application à jour");
        // The intent the launcher started is reused to build the upgrade activity.
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
        assertEquals("Mettez l'application à jour",
                ((TextView) upgrade.findViewById(R.id.upgrade_message)).getText().toString());

        upgrade.findViewById(R.id.upgrade_button).performClick();
        Intent store = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The button opens the store page of the app's own package.
        assertEquals("market://details?id=fr.dalrolix.lec", store.getDataString());
    }
}
