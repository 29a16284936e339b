/*
 * Shows an in-app shop panel with a right-aligned close button above a scrollable view inflated
 * from the inapp layout. The constructor only builds views. onShow, run once the dialog is
 * visible, looks up the shop buttons through the activity, attaches click listeners and then calls
 * findShopViews. Closing sets the value to null, hides the dialog and then calls onClose.
 */
package de.calrimex.leena.dialog;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.AppManager;
import de.calrimex.leena.widget.ThemedButton;

public class ShopDialog extends DialogBase {

	/**
	 * getClass() gives the runtime class, so a subclass logs under its own simple name.
	 */
	String logTag = this.getClass().getSimpleName();

	public ShopDialog(String title) {
		this(title, "");
	}

	public ShopDialog(String title, String stitle) {

		super();

		setColumnCount(1);
		setBackgroundColor(Color.WHITE);

		// This padding, the spacing times the text-size scaling, overwrites the unscaled padding
		// DialogBase set; for example 8 px at a scaling of 1.5 becomes 12 px.
		setPadding(
				(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
						MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
				(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
						MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
				(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
						MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
				(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
						MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling))
				);

		final DialogBase dialog = this;

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No-Op, consume the click event
			}
		});

		LinearLayout layout = new LinearLayout(MainActivity.instance);

		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Right gravity places the only child, the close button, at the right end of the
		// full-width row.
		layout.setHorizontalGravity(Gravity.RIGHT);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();

		params.width = GridLayout.LayoutParams.FILL_PARENT;
		params.height = GridLayout.LayoutParams.WRAP_CONTENT;
		params.setGravity(Gravity.FILL_HORIZONTAL);

		ThemedButton close = new ThemedButton(MainActivity.instance);

		close.setText(R.string.icon_window_close);
		close.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		close.setGravity(android.view.Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setValue(null);
				AppManager.hideDialog(dialog);
				// Unlike the file chooser's close button, this one also calls onClose directly
				// after hiding.
				dialog.onClose();
			}

		});

		layout.addView(close);
		addView(layout, params);

		// With a null root, the inflated layout's own root layout attributes are not applied; the
		// ScrollView supplies the layout parameters instead.
		View v = MainActivity.instance.getLayoutInflater().inflate(R.layout.inapp, null);
		ScrollView sv = new ScrollView(MainActivity.instance);
		sv.addView(v);

		GridLayout.LayoutParams params2 = new GridLayout.LayoutParams();

		params2.width = GridLayout.LayoutParams.FILL_PARENT;
		params2.setGravity(Gravity.FILL_HORIZONTAL);

		addView(sv, params2);
	}

	@Override
	public void onShow() {
		super.onShow();

		// These lookups search the activity's whole view tree, so they find the buttons only once
		// the inflated shop layout is attached; a missing id returns null and the
		// setOnClickListener call below would throw.
		Button shopIcons = (Button) MainActivity.instance.findViewById(R.id.btnShopIcons);
		Button shopLogo = (Button) MainActivity.instance.findViewById(R.id.btnShopLogo);
		Button shopPro = (Button) MainActivity.instance.findViewById(R.id.btnShopPro);
		Button shopEvangelist = (Button) MainActivity.instance.findViewById(R.id.btnShopEvangelist);

		shopIcons.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// shopping

			}

		});

		shopLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// shopping

			}

		});

		findShopViews();
	}

	/**
	 * Uses the same activity lookup as onShow and has the same need for the dialog to be
	 * attached.
	 */
	public void findShopViews() {

		TextView tvStd = (TextView) MainActivity.instance.findViewById(R.id.shopHeaderStd);
		TextView tvPro = (TextView) MainActivity.instance.findViewById(R.id.shopHeaderPro);
		TextView tvEva = (TextView) MainActivity.instance.findViewById(R.id.shopHeaderEva);
		Button btIcons = (Button) MainActivity.instance.findViewById(R.id.btnShopIcons);
		Button btLogo = (Button) MainActivity.instance.findViewById(R.id.btnShopLogo);
		Button btPro = (Button) MainActivity.instance.findViewById(R.id.btnShopPro);
		Button btEvangelist = (Button) MainActivity.instance.findViewById(R.id.btnShopEvangelist);

	}

}
