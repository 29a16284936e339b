/*
 * Checks the desktop grid's starting slots, that a dock button dragged onto a free slot is shown
 * there and stored in LEENA_DESKTOP_ITEMS under a "row:column" key, that a drop on an occupied
 * slot keeps the old item, and that setDesktopIconsVisible(true) stores the preference while the
 * grid is INVISIBLE.
 */
package de.calrimex.leena.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;

import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.browser.BrowserPage;
import de.calrimex.leena.browser.FileManager;

import org.junit.Test;

public class DesktopGridTest extends LauncherTestBase {

    private static FileEntry slot(int position) {
        return (FileEntry) MainActivity.desktopView.getAdapter().getItem(position);
    }

    /** Drags what the long press on a dock button started onto desktop slot {@code position}. */
    private void dropOnSlot(int position) {
        // The hit rect is in grid coordinates, so its center is the drop point; STARTED then DROP
        // is sent, with idle after each.
        Rect r = new Rect();
        MainActivity.desktopView.getChildAt(position).getHitRect(r);
        for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP }) {
            MainActivity.desktopView.dispatchDragEvent(dragEvent(action, r.centerX(), r.centerY()));
            idle();
        }
    }

    @Test
    public void dropOnAFreeSlotStoresAndShowsTheItemAndTheGridStaysHidden() {
        idle();
        AppGridView grid = MainActivity.desktopView;
        assertEquals(FileManager.class.getCanonicalName(), slot(0).path);
        assertEquals(8, slot(1).kind);
        assertEquals(8, slot(grid.getAdapter().getCount() - 1).kind);

        // The long press on dock item 1, the browser, starts the drag that dropOnSlot finishes.
        DockButton browser = DockView.items.get(1);
        assertEquals(BrowserPage.class.getCanonicalName(), browser.item.path);
        browser.performLongClick();
        idle();
        // One full row plus one gives row 1, column 1; with 4 columns that is position 5, stored
        // under "1:1".
        int secondRow = grid.getNumColumns() + 1;
        dropOnSlot(secondRow);

        SharedPreferences stored = activity.getSharedPreferences("LEENA_DESKTOP_ITEMS", 0);
        // The stored value is the item's toString, the form FileEntry.fromString reads back.
        assertEquals(browser.item.toString(), stored.getString("1:1", null));
        assertEquals(BrowserPage.title, slot(secondRow).name);

        // an occupied slot keeps its item
        dropOnSlot(0);
        assertEquals(FileManager.class.getCanonicalName(), slot(0).path);
        // The stored entry for "0:0" is unchanged too.
        assertEquals(FileManager.class.getCanonicalName(), FileEntry.fromString(stored.getString("0:0", null)).path);

        activity.setDesktopIconsVisible(true);
        // The grid stays INVISIBLE even though the stored flag is now true.
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertTrue(MainActivity.prefs.getBoolean("STATUSBAR_DESKTOP_ICONS_VISIBLE", false));
    }
}
