/*
 * Shows a file chooser on temporary folders with a directories-only flag, a mode and an extension
 * filter, and records getValue in onClose. names joins the rows in list order, and click taps a
 * row and runs queued work. Mode 1 returns a chosen entry on Select; mode 3 returns a folder plus
 * typed name on Save.
 */
package de.calrimex.leena.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class FileChooserTest extends LauncherTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> closed = new ArrayList<>();

    /**
     * Apart from directoriesOnly, mode and extensions, every argument is the same in all tests.
     */
    private FileChooserDialog show(File dir, boolean directoriesOnly, int mode, String[] extensions) {
        FileChooserDialog dialog = new FileChooserDialog("pick", dir, directoriesOnly, true, false, mode, null, extensions) {
            @Override
            public void onClose() {
                closed.add(getValue());
            }
        };
        AppManager.showDialog(null, dialog);
        idle();
        return dialog;
    }

    private static String names(FileChooserDialog dialog) {
        // Builds a space-separated list and trims the trailing space, e.g. "a.txt b.png sub".
        String names = "";
        for (int i = 0; i < dialog.fileList.getCount(); i++)
            names += ((FileEntry) dialog.fileList.getItemAtPosition(i)).name + " ";
        return names.trim();
    }

    private static void click(FileChooserDialog dialog, int position) {
        dialog.fileList.performItemClick(dialog.fileList.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void listsByModeChangesFolderOnDoubleTapAndSelectReturnsTheEntry() throws Exception {
        File dir = tmp.newFolder("root");
        File sub = new File(dir, "sub");
        sub.mkdir();
        File inner = new File(sub, "inner.txt");
        inner.createNewFile();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.png").createNewFile();

        // directoriesOnly leaves only "sub"; the "txt" filter leaves only "a.txt", hiding the
        // folder as well.
        assertEquals("sub", names(show(dir, true, 1, null)));
        assertEquals("a.txt", names(show(dir, false, 1, new String[] { "txt" })));
        FileChooserDialog chooser = show(dir, false, 1, null);
        assertEquals("a.txt b.png sub", names(chooser));

        // Two clicks on row 2, "sub", with no clock advance form a double tap into the folder.
        click(chooser, 2);
        click(chooser, 2);
        assertEquals("inner.txt", names(chooser));
        assertEquals(sub, chooser.breadcrumbBar.getFile());

        // a tap on the parent's crumb goes back up
        View crumb = viewWithText(chooser.breadcrumbBar, "root");
        // A down then up at (1, 1) inside the crumb acts as a tap.
        crumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        crumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals("a.txt b.png sub", names(chooser));
        // Back into "sub", where inner.txt is row 0.
        click(chooser, 2);
        click(chooser, 2);

        // The clock advance keeps the next click from pairing with the last one into a double tap,
        // so it only selects inner.txt.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        click(chooser, 0);
        find(chooser, Button.class, text(R.string.dialog_select)).performClick();
        idle();
        assertEquals(1, closed.size());
        // The value is a FileEntry string; fromString reads the path back.
        assertEquals(inner.getPath(), FileEntry.fromString(closed.get(0)).path);
        assertNull(AppManager.getDialog(null));
    }

    @Test
    public void saveReturnsFolderAndNameUnreadableFolderWarnsAndCloseGivesNull() throws Exception {
        File dir = tmp.newFolder("save");
        new File(dir, "old.txt").createNewFile();
        FileChooserDialog save = show(dir, false, 3, null);
        // a double tap on a file keeps the folder
        click(save, 0);
        click(save, 0);
        save.fileName.setText("notes.txt");
        find(save, Button.class, text(R.string.dialog_save)).performClick();
        // Save delivers the folder's absolute path joined with the typed name as a plain path.
        assertEquals(new File(dir, "notes.txt").getAbsolutePath(), closed.get(0));

        FileChooserDialog missing = show(new File(dir, "missing"), false, 1, null);
        // A folder that cannot be listed shows the permissions toast; Select with nothing chosen
        // still closes the dialog.
        assertEquals(text(R.string.permissions_insufficuent), ShadowToast.getTextOfLatestToast());
        find(missing, Button.class, text(R.string.dialog_select)).performClick();
        idle();
        assertNull(AppManager.getDialog(null));

        missing = show(new File(dir, "missing"), false, 1, null);

        find(missing, Button.class, text(R.string.icon_window_close)).performClick();
        idle();
        // Close leaves the value null, and closed still holds one value, so neither the empty
        // Select nor Close reached onClose.
        assertNull(missing.getValue());
        assertEquals(1, closed.size());
    }
}
