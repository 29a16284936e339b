/*
 * Opens files of several types through AppManager.openFile and checks which window class comes to
 * the top and what title and content it shows. Each file is first written to a JUnit temporary
 * folder. Directories go to FileManager, images to ImageViewer, audio and video to VideoPanel,
 * HTML to a BrowserPage's WebView and text to EditorPanel. A PDF starts an ACTION_VIEW intent and
 * leaves the top window unchanged, and a type no app can open brings up a ConfirmDialog instead of
 * a window.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import de.calrimex.leena.browser.BrowserPage;
import de.calrimex.leena.browser.EditorPanel;
import de.calrimex.leena.browser.FileManager;
import de.calrimex.leena.browser.ImageViewer;
import de.calrimex.leena.browser.VideoPanel;
import de.calrimex.leena.dialog.ConfirmDialog;
import de.calrimex.leena.dialog.DialogBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;

public class OpenFileTest extends LauncherTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text into a new file in the temporary folder, opens it and drains pending work
     * with idle. It then returns whatever window is on top, which is a new window only if the file
     * opened one.
     */
    private FloatingWindow open(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        Thread.sleep(2); // windows are told apart by their creation time in ms
        AppManager.openFile(file);
        idle();
        return AppManager.getTopApp();
    }

    @Test
    public void filesOpenInTheViewerForTheirType() throws Exception {
        AppManager.openFile(tmp.getRoot());
        assertTrue(AppManager.getTopApp() instanceof FileManager);
        assertEquals("File Manager - " + tmp.getRoot().getName(), AppManager.getTopApp().getWindowTitle());

        assertTrue(open("photo.png", "x") instanceof ImageViewer);
        // Audio and video both open in VideoPanel, titled "Player - " followed by the file name.
        assertEquals("Player - song.mp3", open("song.mp3", "x").getWindowTitle());
        assertTrue(AppManager.getTopApp() instanceof VideoPanel);
        assertEquals("Player - clip.mp4", open("clip.mp4", "x").getWindowTitle());
        FloatingWindow browser = open("page.html", "<p>hi</p>");
        assertTrue(browser instanceof BrowserPage);
        // The page is loaded from the file's URI in external form, read back from the WebView at
        // child index 3 of the window.
        assertEquals(new File(tmp.getRoot(), "page.html").toURI().toURL().toExternalForm(),
                shadowOf((WebView) browser.getChildAt(3)).getLastLoadedUrl());
        FloatingWindow editor = open("notes.txt", "one\ntwo");
        assertTrue(editor instanceof EditorPanel);
        assertEquals("Editor - notes.txt", editor.getWindowTitle());
        // The editor's text ends with a newline the file did not have: "one\ntwo" reads back as
        // "one\ntwo\n".
        assertEquals("one\ntwo\n", text((TextView) editor.getChildAt(3)));

        // PdfViewer belongs to the professional edition; this one hands PDFs to another app.
        FloatingWindow top = AppManager.getTopApp();
        // Opening a PDF creates no window, so open returns the window that was already on top.
        assertEquals(top, open("paper.pdf", "%PDF"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(tmp.getRoot(), "paper.pdf")), view.getData());
    }

    @Test
    public void unknownTypeWithNoAppShowsTheUnknownTypeDialog() throws Exception {
        // checkActivities(true) makes starting an intent that no installed activity matches throw,
        // so the launcher cannot hand the file to another app and has to show its own dialog.
        shadowOf(activity.getApplication()).checkActivities(true);

        open("data.xyz", "?");

        DialogBase dialog = AppManager.getDialog(null);
        assertTrue(dialog instanceof ConfirmDialog);
        // The type is the file's extension in upper case: data.xyz gives XYZ in both the title and
        // the message.
        assertEquals("Unknown file type XYZ", text((TextView) dialog.getChildAt(1)));
        assertEquals("No application opens data.xyz (file type XYZ).", text((TextView) dialog.getChildAt(2)));
    }
}
