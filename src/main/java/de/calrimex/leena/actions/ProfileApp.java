/*
 * Launcher action whose refresh sends an ACTION_VIEW intent for a market: details URI, so
 * whichever app handles that scheme shows the listed package; its icon and title are static fields
 * read once when the class loads.
 */
package de.calrimex.leena.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import de.calrimex.leena.AbstractRefresher;
import de.calrimex.leena.AppManager;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;

/**
 * Launcher action of the unlicensed edition: each refresh opens the store page of the
 * professional edition. It sells nothing itself.
 */
public class ProfileApp extends AbstractRefresher {
	public static Drawable icon=AppManager.shoppingCartIconAlt;
	/**
	 * Read during class initialization, so the class must not load before MainActivity.instance is
	 * set.
	 */
	public static String title=MainActivity.instance.getString(R.string.profile_app_title);

	@Override
	public void refresh() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.calrimex.leena.prof"));
		// The store opens in a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainActivity.instance.startActivity(intent);
	}
}
