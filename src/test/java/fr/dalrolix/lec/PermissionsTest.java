/*
 * Starts the launcher with a chosen set of granted permissions and reads the storage request it
 * makes through the Robolectric activity shadow. The denial warning comes only after the request
 * result is passed back to onRequestPermissionsResult.
 */
package fr.dalrolix.lec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** J3: the launcher asks for the storage permissions it lacks and warns when one is denied. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PermissionsTest {

    private LecHost host;

    @Before
    public void setUp() throws Exception {
        // The application is not created here, because each test picks the permissions granted
        // before starting the launcher.
        host = new LecHost(0, Collections.emptyMap());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void missingPermissionsAreRequestedAndADenialWarns() {
        // Granting only INTERNET leaves both storage permissions missing.
        host.application(Manifest.permission.INTERNET);
        CorrelyceLauncherActivity launcher = host.startLauncher();

        PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Both are asked in one request with code 1: read first, then write.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // No warning appears before the request gets its answer.
        assertTrue(host.toasts.isEmpty());

        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        host.settle(100);
        assertEquals(Collections.singletonList("Vous devez autoriser l'accès aux fichiers pour les téléchargements des manuels"),
                host.toasts);
    }

    @Test
    public void nothingIsAskedWhenAllAreGranted() {
        // With every permission in LecHost.PERMISSIONS granted, no request is made at all.
        host.application(LecHost.PERMISSIONS);
        CorrelyceLauncherActivity launcher = host.startLauncher();

        assertNull(shadowOf(launcher).getLastRequestedPermission());
        assertTrue(host.toasts.isEmpty());
    }
}
