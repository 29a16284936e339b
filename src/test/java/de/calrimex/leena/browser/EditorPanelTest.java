/*
 * Drives the text editor through typed keys, Ctrl shortcuts and its file chooser, saving into the
 * public Downloads folder. type focuses the text area, turns a string into key events from the
 * virtual keyboard map and dispatches them through the activity. ctrl moves the clock on 5 ms,
 * sends a Ctrl key down and idles. saveAs opens the save chooser with Ctrl+S, replaces the preset
 * name with the given one and presses Save. read decodes the file's bytes with the platform
 * charset.
 */
package de.calrimex.leena.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.R;
import de.calrimex.leena.dialog.DialogBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

public class EditorPanelTest extends LauncherTestBase {

    private static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private EditorPanel openEditor() {
        for (FileEntry entry : AppManager.listAppsByType(AppManager.AppType.TYPE_NATIVE))
            if (entry.name.equals(EditorPanel.title))
                AppManager.launchItem(entry);
        idle();
        return (EditorPanel) AppManager.getTopApp();
    }

    private void type(EditorPanel editor, String typed) {
        editor.textArea.requestFocus();
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(typed.toCharArray()))
            activity.dispatchKeyEvent(key);
        idle();
    }

    private void ctrl(int keyCode) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        activity.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON));
        idle();
    }

    private static void click(View root, String label) {
        viewWithText(root, label).performClick();
        idle();
    }

    private void saveAs(EditorPanel editor, String name) {
        ctrl(KeyEvent.KEYCODE_S);
        DialogBase chooser = AppManager.getDialog(editor);
        ((EditText) viewWithText(chooser, text(R.string.editor_unnamed) + ".txt")).setText(name);
        click(chooser, text(R.string.dialog_save));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void typeSaveOpenAndClose() throws Exception {
        EditorPanel editor = openEditor();
        assertFalse(editor.saveButton.isEnabled());
        type(editor, "ab\ncd");
        assertTrue(editor.saveButton.isEnabled());
        assertNotNull(viewWithText(editor, "Line 2, column 3"));
        editor.saveButton.performClick();
        // Here the save button shows the not-licensed dialog; the file is then written through the
        // Ctrl+S path.
        assertNotNull(viewWithText(AppManager.getDialog(editor), text(R.string.dialog_not_licensed_title)));

        saveAs(editor, "note.txt");
        File saved = new File(downloads(), "note.txt");
        assertEquals("ab\ncd", read(saved));
        assertEquals(EditorPanel.title + " - note.txt", editor.getWindowTitle());

        ctrl(KeyEvent.KEYCODE_N);
        EditorPanel second = (EditorPanel) AppManager.getTopApp();
        assertNotSame(editor, second);
        type(second, "new");
        // Saving under the same name writes nothing until the overwrite prompt is answered Yes.
        saveAs(second, "note.txt");
        assertEquals("ab\ncd", read(saved));
        click(AppManager.getDialog(second), text(R.string.dialog_yes));
        assertEquals("new", read(saved));

        // A png next to note.txt is left out of the open chooser, which therefore lists only one
        // row.
        try (FileWriter w = new FileWriter(new File(downloads(), "b.png"))) {
            w.write("png");
        }
        second.openButton.performClick();
        idle();
        DialogBase chooser = AppManager.getDialog(second);
        ListView files = (ListView) viewWithText(chooser, "note.txt").getParent().getParent();
        assertEquals(1, files.getAdapter().getCount());
        files.performItemClick(files.getChildAt(0), 0, 0);
        click(chooser, text(R.string.dialog_select));
        // The loaded text ends with a newline the file does not have ("new" shows as "new\n"), and
        // loading leaves save off.
        assertEquals("new\n", second.textArea.getText().toString());
        assertFalse(second.saveButton.isEnabled());

        type(second, "x");
        second.close();
        // Typing after the load marks the document changed, so close asks first; No closes the
        // window without writing.
        click(AppManager.getDialog(second), text(R.string.dialog_no));
        assertFalse(AppManager.getRunningApps().contains(second));
        assertEquals("new", read(saved));
    }

    @Test
    public void ctrlZUndoesEveryEditBackToTheStartingText() throws Exception {
        EditorPanel editor = openEditor();
        type(editor, "abc");
        // Each Ctrl+Z takes back one typed character, all the way down to the empty start.
        for (String previous : new String[] { "ab", "a", "" }) {
            ctrl(KeyEvent.KEYCODE_Z);
            assertEquals(previous, editor.textArea.getText().toString());
        }

        File file = new File(downloads(), "undo.txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write("text");
        }
        AppManager.openFile(file);
        idle();
        EditorPanel opened = (EditorPanel) AppManager.getTopApp();
        type(opened, "!");
        ctrl(KeyEvent.KEYCODE_Z);
        // Undo stops at the text as loaded, with its added newline, not at an empty document.
        assertEquals("text\n", opened.textArea.getText().toString());

        // unchanged documents close without the save prompt
        opened.close();
        editor.close();
        idle();
        assertFalse(AppManager.getRunningApps().contains(opened) || AppManager.getRunningApps().contains(editor));
    }
}
