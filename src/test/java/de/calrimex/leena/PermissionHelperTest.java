/*
 * Checks that ActivityCompat.requestPermissions on the launcher activity reaches the activity
 * unchanged. Robolectric's shadow records the last request, and its permission array and request
 * code must equal the ones passed in.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class PermissionHelperTest extends LauncherTestBase {

    @Test
    public void requestIsHandedToTheActivity() {
        String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };

        ActivityCompat.requestPermissions(activity, permissions, 7);

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions must arrive in the order given, because assertArrayEquals compares the
        // arrays element by element.
        assertArrayEquals(permissions, request.requestedPermissions);
        assertEquals(7, request.requestCode);
    }
}
