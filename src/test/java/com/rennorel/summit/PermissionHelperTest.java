/*
 * Checks PermissionHelper under Robolectric. One permission counts as held with no grant made by
 * the test, while CAMERA does not. The all-of check passes on an empty list, but for a real list
 * it passes only once every listed permission has been granted through the shadow application.
 */
package com.rennorel.summit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    @Test
    public void declaredAndGrantedPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // The test grants nothing here, yet REQUEST_INSTALL_PACKAGES is expected to count as held
        // while CAMERA is not.
        assertTrue(PermissionHelper.hasPermission(app, Manifest.permission.REQUEST_INSTALL_PACKAGES));
        assertFalse(PermissionHelper.hasPermission(app, Manifest.permission.CAMERA));

        String[] runtime = {Manifest.permission.INTERNET, Manifest.permission.POST_NOTIFICATIONS};
        // An empty list has nothing missing, so it is held.
        assertTrue(PermissionHelper.hasAllPermissions(app, new String[0]));
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // With INTERNET granted alone, the list still lacks POST_NOTIFICATIONS and must fail.
        assertFalse(PermissionHelper.hasAllPermissions(app, runtime));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(PermissionHelper.hasAllPermissions(app, runtime));
    }
}
