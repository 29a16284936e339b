/*
 * Opens two text files and a folder, changes the first window's bounds and maximizes the second,
 * then recreates the activity. It checks that the same three windows come back in order with their
 * content paths, titles, maximized flag and margins. AppManager holds the running windows, and
 * after recreation they must be attached to the new MainActivity.rootWindow.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import de.calrimex.leena.browser.EditorPanel;
import de.calrimex.leena.browser.FileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** Running windows are saved with the instance state and come back after recreation. */
public class RecreationTest extends LauncherTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the file with TemporaryFolder.newFile, which throws if the name already exists, and
     * then writes the body.
     */
    private File textFile(String name, String body) throws Exception {
        File f = tmp.newFile(name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(body);
        }
        return f;
    }

    @Test
    public void recreatedActivityReopensTheWindowsWithBoundsAndContent() throws Exception {
        // Builds its own controller so that this activity can be recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        File a = textFile("a.txt", "alpha");
        File b = textFile("b.txt", "beta");
        AppManager.openFile(a);
        idle();
        // These four numbers come back below as the first window's left and top margins and its
        // width and height.
        AppManager.getTopApp().setBounds(10, 20, 300, 200, false);
        AppManager.openFile(b);
        idle();
        AppManager.getTopApp().maximize();
        File docs = tmp.newFolder("docs");
        AppManager.openFile(docs);
        idle();

        // recreate saves and restores the instance state; idle then lets the restored windows be
        // built.
        controller.recreate();
        idle();

        List<FloatingWindow> windows = AppManager.getRunningApps();
        // The order is kept: index 0 is a.txt, index 1 is b.txt and index 2 is the folder.
        assertEquals(3, windows.size());
        EditorPanel first = (EditorPanel) windows.get(0);
        EditorPanel second = (EditorPanel) windows.get(1);
        assertEquals(a.getAbsolutePath(), first.getContent());
        assertEquals("Editor - a.txt", first.getWindowTitle());
        assertEquals(b.getAbsolutePath(), second.getContent());
        assertTrue(windows.get(1).maximized);
        assertEquals(docs.getAbsolutePath(), windows.get(2).getContent());
        assertEquals(FileManager.title + " - docs", windows.get(2).getWindowTitle());
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) first.getLayoutParams();
        assertEquals(10, p.leftMargin);
        assertEquals(20, p.topMargin);
        assertEquals(300, p.width);
        assertEquals(200, p.height);
        // The restored window must hang from the new root window, not from a view of the destroyed
        // activity.
        assertEquals(MainActivity.rootWindow, first.getParent());
    }
}
