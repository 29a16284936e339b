/*
 * Opens the shop from the native app list and from the config menu, and checks that both paths
 * give the same full-screen dialog. The helper reads the dialog AppManager reports with no owner
 * and compares its layout size with the display metrics. It then checks that the five shop views
 * exist, clicks the first child of the dialog's first child, and checks that the dialog and its
 * views are gone.
 */
package de.calrimex.leena.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.dialog.ShopDialog;

import org.junit.Test;

public class ShopTest extends LauncherTestBase {

    private void assertFullSizeShopClosesByItsButton() {
        ShopDialog shop = (ShopDialog) AppManager.getDialog(null);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        assertEquals(dm.widthPixels, shop.getLayoutParams().width);
        assertEquals(dm.heightPixels, shop.getLayoutParams().height);
        for (int id : new int[] { R.id.btnShopIcons, R.id.btnShopLogo, R.id.btnShopPro, R.id.btnShopEvangelist, R.id.shopHeaderPro })
            assertNotNull(activity.findViewById(id));

        ((ViewGroup) shop.getChildAt(0)).getChildAt(0).performClick();

        assertNull(AppManager.getDialog(null));
        assertNull(activity.findViewById(R.id.btnShopIcons));
        assertFalse(AppManager.hasOpenDialogs());
    }

    @Test
    public void shopEntryAndConfigRowOpenTheFullSizeShop() {
        // commit() writes the flag at once, so it is already set when the native app list is read.
        MainActivity.prefs.edit().putBoolean("DEVELOPER_MODE", true).commit();
        for (FileEntry entry : AppManager.listAppsByType(AppManager.AppType.TYPE_NATIVE))
            if (entry.path.equals(ShopAction.class.getCanonicalName()))
                AppManager.launchItem(entry);
        assertFullSizeShopClosesByItsButton();

        // The second path is the config menu row labelled with the shop title.
        configMenuRow(R.string.shop_title).performClick();
        assertFullSizeShopClosesByItsButton();
    }
}
