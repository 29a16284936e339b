/*
 * Checks the permission request made when the activity starts. Robolectric records it as a started
 * REQUEST_PERMISSIONS intent that lists write and read access to external storage, with request
 * code 112. A denial passed back through onRequestPermissionsResult must leave the activity
 * running, and a start with write access already granted asks for nothing.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Storage access is asked for on start. The grant path exits the process and is not run here. */
public class StoragePermissionTest extends LauncherTestBase {

    @Test
    public void startAsksForStorageAccessAndDenialKeepsRunning() {
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(112, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        // Only the write permission is reported, as denied, and the activity must still not be
        // finishing.
        assertFalse(activity.isFinishing());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start with write access granted makes no request at all, so the last requested
        // permission is null.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
