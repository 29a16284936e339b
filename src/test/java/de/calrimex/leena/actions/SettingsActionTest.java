/*
 * Opens the settings popup from the dock and checks where it appears and what its first row shows.
 * The drawer is launched first only to hide the status bar, so that dismissing the popup can be
 * seen to bring the bar back.
 */
package de.calrimex.leena.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.R;

import org.junit.Test;

public class SettingsActionTest extends LauncherTestBase {

    private static void launchDockItem(Class<?> action) {
        for (FileEntry item : AppManager.getQuickLauncherItems())
            if (item.path.equals(action.getCanonicalName()))
                AppManager.launchItem(item);
    }

    @Test
    public void settingsPopupIsCentredAndDismissingItShowsTheStatusBar() {
        launchDockItem(AppDrawer.class);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.appStatusBar).getVisibility());

        launchDockItem(SettingsAction.class);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's placement lives in the window LayoutParams of its root view, so the gravity
        // is read there.
        assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).gravity);
        GridLayout control = (GridLayout) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // In the grid's first row the second child is the label, which must read as the text size
        // setting.
        assertEquals(text(R.string.config_text_size), text((TextView) ((ViewGroup) control.getChildAt(0)).getChildAt(1)));

        popup.dismiss();

        // Dismissing the popup alone is enough to make the status bar visible again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appStatusBar).getVisibility());
    }
}
