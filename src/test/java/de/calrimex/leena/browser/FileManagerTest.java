/*
 * Drives the file manager window through AppManager on throwaway folders from the TemporaryFolder
 * rule, then checks adapter rows, breadcrumb bar, window title and the top window. Each test opens
 * a folder with openFolder, then simulates taps, long presses or Shift clicks on rows. Rows are
 * read through entryName, so assertions see the adapter's order, which sorts by name, not the file
 * system's order.
 */
package de.calrimex.leena.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

public class FileManagerTest extends LauncherTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens through AppManager.openFile, the same routing any file takes; idle runs queued UI work
     * so the FileManager is already the top app, and the cast throws ClassCastException if another
     * window ended up on top.
     */
    private FileManager openFolder(File dir) {
        AppManager.openFile(dir);
        idle();
        return (FileManager) AppManager.getTopApp();
    }

    private static String entryName(FileManager fm, int position) {
        return ((FileEntry) fm.fileList.getAdapter().getItem(position)).name;
    }

    /**
     * Two clicks on one row with no clock advance between them count as a double tap; idle then
     * lets the folder change or the editor launch finish before the caller asserts.
     */
    private static void doubleTap(FileManager fm, int position) {
        fm.fileList.performItemClick(fm.fileList.getChildAt(position), position, position);
        fm.fileList.performItemClick(fm.fileList.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void openingAFolderListsItsEntries() throws Exception {
        File dir = tmp.newFolder("docs");
        new File(dir, "b.txt").createNewFile();
        new File(dir, "a").mkdir();

        FileManager fm = openFolder(dir);

        // Folder "a" and file "b.txt" give two rows in name order, and the title adds the folder's
        // name after the window name.
        assertEquals(2, fm.fileList.getAdapter().getCount());
        assertEquals("a", entryName(fm, 0));
        assertEquals("b.txt", entryName(fm, 1));
        assertEquals("File Manager - docs", fm.getWindowTitle());
    }

    @Test
    public void doubleTapOnAFolderChangesIntoIt() throws Exception {
        File dir = tmp.newFolder("root");
        File sub = new File(dir, "sub");
        sub.mkdir();
        new File(sub, "inner.txt").createNewFile();
        FileManager fm = openFolder(dir);

        // Row 0 is the only entry, folder "sub", so the double tap replaces the listing with its
        // content and moves the breadcrumb bar to it.
        doubleTap(fm, 0);

        assertEquals("inner.txt", entryName(fm, 0));
        assertEquals(sub, fm.breadcrumbBar.getFile());
    }

    @Test
    public void doubleTapOnATextFileOpensTheEditor() throws Exception {
        File dir = tmp.newFolder("texts");
        try (FileWriter w = new FileWriter(new File(dir, "note.txt"))) {
            w.write("hello");
        }
        FileManager fm = openFolder(dir);

        doubleTap(fm, 0);

        FloatingWindow top = AppManager.getTopApp();
        assertTrue(top instanceof EditorPanel);
        // The editor shows the text with a trailing newline: "hello" written without one reads
        // back as "hello\n".
        assertEquals("hello\n", ((EditorPanel) top).textArea.getText().toString());
    }

    @Test
    public void longPressDragsAnEntryAndKeepsTheRows() throws Exception {
        File dir = tmp.newFolder("drag");
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.txt").createNewFile();
        FileManager fm = openFolder(dir);

        // Calls the long-click listener directly; starting a drag must leave both rows where they
        // were and make the trash button visible.
        fm.fileList.getOnItemLongClickListener().onItemLongClick(fm.fileList, fm.fileList.getChildAt(0), 0, 0);

        assertEquals("a.txt", entryName(fm, 0));
        assertEquals("b.txt", entryName(fm, 1));
        assertEquals(View.VISIBLE, MainActivity.trashButton.getVisibility());
    }

    @Test
    public void shiftClickSelectsTheRange() throws Exception {
        File dir = tmp.newFolder("range");
        for (String name : new String[] { "a", "b", "c", "d" })
            new File(dir, name + ".txt").createNewFile();
        FileManager fm = openFolder(dir);

        fm.fileList.performItemClick(fm.fileList.getChildAt(0), 0, 0);
        // One second later the next click no longer pairs with the click on row 0 as a double tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Shift held across the click on row 2 extends the selection from row 0, so rows 0 to 2
        // are selected and row 3 is not, which the loop checks as i < 3.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        fm.fileList.performItemClick(fm.fileList.getChildAt(2), 2, 2);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));

        for (int i = 0; i < 4; i++)
            assertEquals(i < 3, ((FileEntry) fm.fileList.getAdapter().getItem(i)).selected);
    }

    @Test
    public void unreadableFolderKeepsTheListing() throws Exception {
        File dir = tmp.newFolder("kept");
        new File(dir, "x.txt").createNewFile();
        FileManager fm = openFolder(dir);

        // A folder that does not exist leaves the old listing and the breadcrumb in place instead
        // of clearing them.
        fm.changeDirectory(new File(dir, "missing"));

        assertEquals("x.txt", entryName(fm, 0));
        assertEquals(dir, fm.breadcrumbBar.getFile());
    }
}
