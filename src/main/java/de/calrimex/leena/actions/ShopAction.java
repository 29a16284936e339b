/*
 * Opens the shop as a dialog through AppManager.showDialogSized(), with the shop title from the
 * string resources.
 */
package de.calrimex.leena.actions;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import de.calrimex.leena.AbstractRefresher;
import de.calrimex.leena.AppManager;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.dialog.ShopDialog;
import de.calrimex.leena.widget.ThemedButton;

public class ShopAction extends AbstractRefresher {
	public static Drawable icon=AppManager.shoppingCartIcon;
	public static String title=MainActivity.instance.getString(R.string.shop_title);

	public static LinearLayout layout=new LinearLayout(MainActivity.instance);
	private static ThemedButton toolButton=null;	
	private static ThemedButton closeButton=null;
	
	private String tag = this.getClass().getSimpleName();
	
	@Override
	public void refresh() {
		// A new ShopDialog is created on every refresh, so no dialog state carries over between
		// openings.
		AppManager.showDialogSized(null, new ShopDialog(MainActivity.instance.getString(R.string.shop_title)), true);
	}
}
