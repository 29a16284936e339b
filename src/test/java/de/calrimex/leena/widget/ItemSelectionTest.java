/*
 * Tests selection and key handling in the item grid and list views: a click that selects and
 * opens, single-click mode where a double tap is needed, Ctrl-click multi-selection, Ctrl+C copy
 * to the clipboard, Ctrl+A, arrow movement, and a long-press drag. It also checks FileEntry
 * hashing, that removing a row keeps the selection, and how screen density scales the label text
 * size. Each file test builds its own tree in a TemporaryFolder, opens it through AppManager, and
 * finds the view on the top app after idle().
 */
package de.calrimex.leena.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.SelectableFileAdapter;
import de.calrimex.leena.browser.AppListViewer;
import de.calrimex.leena.browser.FileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class ItemSelectionTest extends LauncherTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Clicks a row; the clock then moves on, so the next click is no double tap. */
    private static void click(AbsListView list, int position) {
        // The row id passed is the position itself.
        list.performItemClick(list.getChildAt(position), position, position);
        // Tests that need a double tap call performItemClick twice in a row instead, without this
        // clock step.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        idle();
    }

    private static String selected(AbsListView list) {
        // Joins the indices of selected rows, so rows 0 and 2 give "02"; each digit stands for one
        // row only while the list has fewer than ten rows.
        String rows = "";
        for (int i = 0; i < list.getCount(); i++)
            rows += ((FileEntry) list.getItemAtPosition(i)).selected ? i : "";
        return rows;
    }

    private void key(int action, int keyCode, int meta) {
        // Key events go through the activity, so shortcuts handled there see them too; the
        // arguments are downTime, eventTime, action, code, repeat and meta state.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, meta));
    }

    private static ItemGridView openAppGrid() {
        AppManager.openApp(AppListViewer.class);
        idle();
        return find(AppManager.getTopApp(), ItemGridView.class, null);
    }

    @Test
    public void clickSelectsAndOpensAndInSingleClickModeADoubleTapOpens() {
        ItemGridView grid = openAppGrid();
        int fm = 0;
        // Finds the row by its title, not by a fixed index.
        while (!FileManager.title.equals(((FileEntry) grid.getItemAtPosition(fm)).name))
            fm++;
        // Clicking another row first checks that a plain click replaces the selection, leaving
        // only fm selected.
        click(grid, fm + 1);
        click(grid, fm);
        assertEquals("" + fm, selected(grid));
        assertTrue(AppManager.getTopApp() instanceof FileManager);

        // commit() writes at once, so the grid reopened below reads the new mode.
        MainActivity.prefs.edit().putBoolean("SINGLE_CLICK_MODE", true).commit();
        AppManager.closeAllApps();
        grid = openAppGrid();
        // In single-click mode one click only selects, so the app grid stays on top.
        click(grid, fm);
        assertTrue(AppManager.getTopApp() instanceof AppListViewer);
        // Two clicks at the same clock time count as a double tap.
        grid.performItemClick(grid.getChildAt(fm), fm, fm);
        grid.performItemClick(grid.getChildAt(fm), fm, fm);
        idle();
        assertTrue(AppManager.getTopApp() instanceof FileManager);
    }

    @Test
    public void ctrlAddsCtrlCCopiesCtrlASelectsAllAndALongPressDragsALink() throws Exception {
        // Builds docs/a/x.txt, docs/b.txt and docs/c.txt; the test expects row 0 to be the folder
        // a, row 1 b.txt and row 2 c.txt.
        File dir = tmp.newFolder("docs");
        File sub = new File(dir, "a");
        sub.mkdir();
        new File(sub, "x.txt").createNewFile();
        new File(dir, "b.txt").createNewFile();
        new File(dir, "c.txt").createNewFile();
        AppManager.openFile(dir);
        idle();
        ItemListView list = find(AppManager.getTopApp(), ItemListView.class, null);

        click(list, 0);
        // With Ctrl held from key down to key up, the click on row 2 adds to the selection instead
        // of replacing it.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT, 0);
        click(list, 2);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT, 0);
        assertEquals("02", selected(list));

        list.requestFocus();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON);
        String clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        // Copying the folder also puts x.txt inside it on the clipboard, while the unselected
        // b.txt is left out.
        for (File copied : new File[] { sub, new File(sub, "x.txt"), new File(dir, "c.txt") })
            assertTrue(clip.contains(copied.toURI().toString()));
        assertFalse(clip.contains("b.txt"));
        // The toast counts the two selected entries, not the three URIs on the clipboard.
        assertEquals("2 entries copied to the clipboard", ShadowToast.getTextOfLatestToast());

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
        assertEquals("012", selected(list));
        // arrow keys move through the list
        int row = list.getSelectedItemPosition();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0);
        assertEquals(row + 1, list.getSelectedItemPosition());

        // The listener is called directly on row 0, the folder, which starts a drag of that entry.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        FileEntry dragged = FileEntry.fromString(dragEvent(0, 0, 0).getClipData().getItemAt(0).getText().toString());
        assertEquals(sub.getPath(), dragged.path);
        // The kind is checked against the value the folder entry is given.
        assertEquals(10, dragged.kind);
        assertEquals(View.VISIBLE, MainActivity.trashButton.getVisibility());
    }

    @Test
    public void entriesEqualByKindAndPathHashAlikeAndRemovalKeepsTheSelection() throws Exception {
        FileEntry upper = new FileEntry("A", null, "/A.txt", 1);
        // Name and path differ only in case, so hashCode must ignore case.
        assertEquals(upper.hashCode(), new FileEntry("a", null, "/a.txt", 1).hashCode());

        File dir = tmp.newFolder("docs");
        for (String name : new String[] { "a.txt", "b.txt", "c.txt" })
            new File(dir, name).createNewFile();
        AppManager.openFile(dir);
        idle();
        SelectableFileAdapter adapter = (SelectableFileAdapter) find(AppManager.getTopApp(), ItemListView.class, null).getAdapter();
        // Row 2 (c.txt) is selected, then row 0 is removed, so c.txt moves to index 1 and must
        // still be returned as the selected item.
        adapter.setSelected(2, true);
        adapter.removeAt(0);
        assertEquals("c.txt", adapter.getSelectedItems().get(0).name);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void labelsTakeTheDensityOnce() throws Exception {
        // The scale is read with the same default that MainActivity uses, so the expected sizes
        // hold whether or not the preference is set.
        float scale = MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling);
        File dir = tmp.newFolder("docs");
        new File(dir, "a.txt").createNewFile();
        AppManager.openFile(dir);
        idle();
        View row = find(AppManager.getTopApp(), ItemListView.class, null).getChildAt(0);
        // At hdpi the density is 1.5, so an 8 sp label should be 12·scale px; applying the density
        // twice would give 18·scale.
        assertEquals(8 * 1.5f * scale, ((TextView) row.findViewById(R.id.item_text)).getTextSize(), 0.01f);
        assertEquals(10 * 1.5f * scale, MainActivity.clock.getTextSize(), 0.01f);
    }
}
