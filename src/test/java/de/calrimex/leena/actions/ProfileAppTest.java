/*
 * Launches the dock entry whose path is ProfileApp's canonical name and checks the intent it
 * starts. Robolectric records started activities instead of running them, so the next recorded one
 * must be a VIEW intent carrying the store URL below.
 */
package de.calrimex.leena.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;

import org.junit.Test;

public class ProfileAppTest extends LauncherTestBase {

    @Test
    public void dockEntryOpensTheProfessionalEditionStorePage() {
        FileEntry entry = null;
        for (FileEntry item : AppManager.getQuickLauncherItems())
            if (item.path.equals(ProfileApp.class.getCanonicalName()))
                entry = item;

        AppManager.launchItem(entry);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=de.calrimex.leena.prof", started.getDataString());
    }
}
