/*
 * Opens the app drawer from its dock entry, checks what it changes on screen, and closes it three
 * ways: the close button, Back, and a drag that starts elsewhere. openFromDock launches the quick
 * launcher item whose path is AppDrawer's canonical name. It then checks that the drawer flag is
 * set, the status bar hidden and the wallpaper tinted, and assertClosed checks the reverse. The
 * test reads AppDrawer.appsLayout again after every open, so assertClosed can confirm that the
 * view that was showing got detached.
 */
package de.calrimex.leena.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;

import org.junit.Test;

import java.lang.reflect.Method;

public class AppDrawerTest extends LauncherTestBase {

    private View statusBar() {
        return activity.findViewById(R.id.appStatusBar);
    }

    /** Opens the drawer from its dock entry and checks what the user sees. */
    private GridView openFromDock() {
        for (FileEntry item : AppManager.getQuickLauncherItems())
            if (item.path.equals(AppDrawer.class.getCanonicalName()))
                AppManager.launchItem(item);
        idle();
        assertTrue(AppDrawer.appDrawerShown);
        assertEquals(View.INVISIBLE, statusBar().getVisibility());
        assertNotNull(MainActivity.wallpaperView.getColorFilter());
        // The grid is the first child of the drawer's second child; the tab row sits inside its
        // first child.
        return (GridView) ((ViewGroup) AppDrawer.appsLayout.getChildAt(1)).getChildAt(0);
    }

    private void assertClosed(View drawer) {
        idle();
        assertFalse(AppDrawer.appDrawerShown);
        assertNull(drawer.getParent());
        assertEquals(View.VISIBLE, statusBar().getVisibility());
        assertNull(MainActivity.wallpaperView.getColorFilter());
    }

    /** DragEvent has no public factory; a drag started elsewhere reaches the grid like this. */
    private static DragEvent dragStarted() throws Exception {
        for (Method m : DragEvent.class.getMethods())
            if (m.getName().equals("obtain") && m.getParameterCount() == 12)
                return (DragEvent) m.invoke(null, DragEvent.ACTION_DRAG_STARTED, 0f, 0f, 0f, 0f, 0,
                        null, null, null, null, null, false);
        return null;
    }

    @Test
    public void dockEntryShowsTheGridTabsRefillItAndCloseButtonBackOrDragCloseIt() throws Exception {
        GridView grid = openFromDock();
        // On open the grid lists every app type.
        assertEquals(AppManager.listAppsByType(AppManager.AppType.TYPE_ALL).size(), grid.getAdapter().getCount());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) AppDrawer.appsLayout.getChildAt(0)).getChildAt(0);
        // Tab 1 refills the same grid with Android apps and tab 2 with the launcher's own apps.
        tabs.getChildAt(1).performClick();
        assertEquals(AppManager.listAppsByType(AppManager.AppType.TYPE_ANDROID).size(), grid.getAdapter().getCount());
        tabs.getChildAt(2).performClick();
        assertEquals(AppManager.listAppsByType(AppManager.AppType.TYPE_LEENA).size(), grid.getAdapter().getCount());
        View drawer = AppDrawer.appsLayout;
        viewWithText(MainActivity.rootWindow, text(R.string.icon_window_close)).performClick();
        assertClosed(drawer);

        openFromDock();
        drawer = AppDrawer.appsLayout;
        activity.onBackPressed();
        assertClosed(drawer);

        grid = openFromDock();
        drawer = AppDrawer.appsLayout;
        grid.dispatchDragEvent(dragStarted());
        assertClosed(drawer);
        // After a drag closes the drawer, its close button is gone from the root window as well.
        assertNull(viewWithText(MainActivity.rootWindow, text(R.string.icon_window_close)));
    }
}
