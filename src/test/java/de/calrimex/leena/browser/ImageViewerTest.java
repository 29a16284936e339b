/*
 * Writes a 7 by 5 PNG to a temporary file, opens it through AppManager.openFile and checks that
 * the image viewer is the top window, shows a bitmap of those dimensions and titles itself with
 * the file name.
 */
package de.calrimex.leena.browser;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.LauncherTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

public class ImageViewerTest extends LauncherTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pngFileShowsInTheImageViewer() throws Exception {
        File png = tmp.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Distinct width and height make swapped axes visible in the checks below.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AppManager.openFile(png);
        idle();

        ImageViewer viewer = (ImageViewer) AppManager.getTopApp();
        // The cast expects a BitmapDrawable; matching 7 and 5 shows the image is shown at its
        // decoded size.
        Bitmap shown = ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(5, shown.getHeight());
        assertEquals("Image Viewer - picture.png", viewer.getWindowTitle());
    }
}
