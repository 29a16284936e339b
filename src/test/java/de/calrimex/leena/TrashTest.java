/*
 * Sends drag events to the launcher bar and the trash button. A drag must swap the clock for the
 * trash, a dropped package name must start an uninstall, and a dropped quick-launcher item must
 * only be reported as removed in a toast. Each drop carries the FileEntry's toString text as plain
 * clip data, and the trash hides itself again once the drop is handled.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;

import de.calrimex.leena.widget.DockView;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** A drag shows the trash; a dropped package is uninstalled, anything else is reported removed. */
public class TrashTest extends LauncherTestBase {

    /**
     * Wraps the entry as plain-text clip data labelled with its name and drops it straight on the
     * trash button, then idles so the follow-up work runs.
     */
    private static void drop(FileEntry entry) {
        ClipData clip = ClipData.newPlainText(entry.name, entry.toString());
        MainActivity.trashButton.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setClipData(clip).setClipDescription(clip.getDescription()).build());
        idle();
    }

    @Test
    public void dragShowsTrashAndDropsUninstallOrRemove() {
        // Drains every started activity so that the uninstall intent below is the next one found.
        while (shadowOf(activity).getNextStartedActivity() != null) // the start's permission requests
            ;
        MainActivity.launcherBar.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(DockView.items.get(0)).build());
        idle();
        assertEquals(View.VISIBLE, MainActivity.trashButton.getVisibility());
        assertEquals(View.INVISIBLE, MainActivity.clock.getVisibility());

        drop(new FileEntry("Maps", null, "com.example.maps", 3));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The data URI is "package:" followed by the third constructor value, here
        // com.example.maps.
        assertEquals("package:com.example.maps", uninstall.getDataString());
        assertEquals(View.INVISIBLE, MainActivity.trashButton.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.clock.getVisibility());

        drop(AppManager.getQuickLauncherItems().get(1));
        // The #1# placeholder in the message is replaced by the item's name.
        assertEquals(text(R.string.launcher_remove_notification).replace("#1#", AppManager.getQuickLauncherItems().get(1).name),
                ShadowToast.getTextOfLatestToast());
        // Removing a launcher item starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
