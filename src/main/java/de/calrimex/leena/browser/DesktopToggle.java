/*
 * Declares a floating window whose icon and title come from these static fields; getIcon returns
 * the shared icon.
 */
package de.calrimex.leena.browser;

import android.graphics.drawable.Drawable;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FloatingWindow;

public class DesktopToggle extends FloatingWindow {

    public static Drawable icon = AppManager.devicesIcon;
    public static String title = "Toggle Desktop 2 Mobile";

    @Override
    public Drawable getIcon() {
        return icon;
    }

}
