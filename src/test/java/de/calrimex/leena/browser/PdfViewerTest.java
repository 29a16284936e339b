/*
 * Opening a PDF must start no window of the launcher's own; the file is handed to another activity
 * through an ACTION_VIEW intent whose data is the file's URI.
 */
package de.calrimex.leena.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.LauncherTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class PdfViewerTest extends LauncherTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pdfGoesToAnotherAppInThisEdition() throws Exception {
        // The file stays empty; only its .pdf extension decides the route.
        File pdf = tmp.newFile("manual.pdf");

        AppManager.openFile(pdf);
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(pdf), started.getData());
        // No running apps shows the hand-off did not also open a window inside the launcher.
        assertTrue(AppManager.getRunningApps().isEmpty());
    }
}
