/*
 * Tests the dock in the launcher bar under Robolectric: its default entries and how they are saved
 * to the "LEENA_LAUNCHER_APPS" preferences, a click that launches an app, trash-button visibility
 * during a drag, and drag-and-drop reordering. The helpers read DockView.items, a static list that
 * the running activity changes, so the tests see the launcher's state directly. Every dispatched
 * click or drag is followed by idle() so that posted work finishes before the assertions run.
 */
package de.calrimex.leena.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.browser.AppListViewer;
import de.calrimex.leena.browser.FileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;

import java.util.ArrayList;
import java.util.List;

public class DockTest extends LauncherTestBase {

    /**
     * Copies the paths into a new list in dock order, so a snapshot stays fixed while
     * DockView.items changes later.
     */
    private static List<String> dockPaths() {
        List<String> paths = new ArrayList<>();
        for (DockButton button : DockView.items)
            paths.add(button.item.path);
        return paths;
    }

    private void dragOverButton(int action, int index) {
        Rect r = new Rect();
        DockView.items.get(index).getHitRect(r);
        // The hit rect is in the bar's content coordinates, and subtracting the scroll offset
        // turns it into a visible x; a button centred at 300 with scrollX 100 gets its event at
        // x=200.
        MainActivity.launcherBar.dispatchDragEvent(
                dragEvent(action, r.centerX() - MainActivity.launcherBar.getScrollX(), r.centerY()));
        idle();
    }

    @Test
    public void aDragFromElsewhereWithoutLocalStateShowsAndHidesTheTrash() {
        // The event is built with no local state, as a drag from another source would be, so the
        // trash must still appear and hide.
        MainActivity.launcherBar.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        idle();
        assertEquals(View.VISIBLE, MainActivity.trashButton.getVisibility());
        MainActivity.launcherBar.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        idle();
        assertEquals(View.INVISIBLE, MainActivity.trashButton.getVisibility());
    }

    @Test
    public void firstRunShowsAndStoresTheDefaultsAndAClickLaunches() {
        List<String> paths = dockPaths();
        // Only slots 0 and 2 are checked; slot 1 holds whatever default comes between them.
        assertEquals(AppListViewer.class.getCanonicalName(), paths.get(0));
        assertEquals(FileManager.class.getCanonicalName(), paths.get(2));
        SharedPreferences stored = activity.getSharedPreferences("LEENA_LAUNCHER_APPS", 0);
        // COUNT is stored as a string, and each entry is stored under its index as a string ("0",
        // "1", …), holding FileEntry.toString().
        assertEquals("" + paths.size(), stored.getString("COUNT", null));
        for (int i = 0; i < paths.size(); i++)
            assertEquals(DockView.items.get(i).item.toString(), stored.getString("" + i, null));

        DockView.items.get(2).performClick();
        idle();

        assertTrue(AppManager.getTopApp() instanceof FileManager);
    }

    @Test
    public void longPressDragsOutAndADropInsertsAtTheButtonWithASpacerMeanwhile() {
        idle();
        FileEntry item = DockView.items.get(0).item;
        int count = DockView.items.size();

        // The long press removes the button at once, so the dock is one shorter before any drop
        // happens.
        DockView.items.get(0).performLongClick();
        idle();
        assertEquals(-1, dockPaths().indexOf(item.path));
        assertEquals(count - 1, DockView.items.size());

        // Hovering inserts a placeholder at the hovered index, which brings the size back to count
        // while the drag is under way.
        dragOverButton(DragEvent.ACTION_DRAG_STARTED, 2);
        assertEquals("<spacer>", DockView.items.get(2).item.path);
        // The drop swaps the placeholder at index 2 for the dragged item and saves it under key
        // "2".
        dragOverButton(DragEvent.ACTION_DROP, 2);

        List<String> paths = dockPaths();
        assertEquals(count, paths.size());
        assertEquals(item.path, paths.get(2));
        assertEquals(item.toString(), activity.getSharedPreferences("LEENA_LAUNCHER_APPS", 0).getString("2", null));

        // restart: the dock is read back from the preferences
        AppManager.getQuickLauncherItems().clear();
        // A new activity that starts from the emptied list can only get the saved order from the
        // preferences.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(paths, dockPaths());
    }
}
