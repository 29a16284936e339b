/*
 * Builds a single-column white dialog with a close button at the top right, a bold heading, a body
 * text and a centered OK button, stacked in that order. Both buttons hide the dialog through
 * AppManager.hideDialog and then call onClose, but they leave different values behind. The close
 * button sets null and the OK button sets the string "true", so code reacting in onClose can tell
 * a confirmation from a dismissal. Padding, text sizes and button sizes all scale with the
 * TEXTSIZE_SCALING preference, so MainActivity.instance and MainActivity.prefs must be set before
 * construction.
 */
package de.calrimex.leena.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.widget.ThemedButton;

public class ConfirmDialog extends DialogBase {
	public ConfirmDialog(String heading, String text) {
		super();
		// Inside the anonymous listeners below, this refers to the listener, so the dialog itself
		// is captured here for AppManager.hideDialog.
		final DialogBase dialog = this;

		// With one column, each addView starts a new row, so the order of the addView calls below
		// is the order shown on screen.
		setColumnCount(1);
		setBackgroundColor(Color.WHITE);

		// The minimum width is in raw pixels and is not scaled by the text scaling preference.
		this.setMinimumWidth(200);
		
		// Scales the default spacing by the text scaling preference and truncates the result; for
		// example, 16 px at scaling 1.5 gives 24 px on every side.
		int padSize = (int) (1.0f * MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		this.setPadding(padSize, padSize, padSize, padSize);

		// Consume clicks on the dialog background
		this.setOnClickListener(new View.OnClickListener() {
			// An empty body still makes the dialog clickable, so taps on its background end here
			// instead of reaching views behind it.
			public void onClick(View view) {
			}

		});

		// Layout for the close button
		LinearLayout headlineButtons = new LinearLayout(MainActivity.instance);
		headlineButtons.setOrientation(LinearLayout.HORIZONTAL);
		headlineButtons.setHorizontalGravity(Gravity.RIGHT);

		LayoutParams headlineGridParams = new LayoutParams();
		headlineGridParams.width = LayoutParams.MATCH_PARENT;
		headlineGridParams.height = LayoutParams.WRAP_CONTENT;
		// FILL_HORIZONTAL stretches the button row across the column, which lets the row's RIGHT
		// gravity push the close button to the far edge.
		headlineGridParams.setGravity(Gravity.FILL_HORIZONTAL);

		ThemedButton closeButton = new ThemedButton(MainActivity.instance);
		closeButton.setText(R.string.icon_window_close);
		closeButton.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		closeButton.setGravity(Gravity.CENTER);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value is cleared to null before the dialog is hidden, so a dismissal reads
				// as null.
				setValue(null);
				AppManager.hideDialog(dialog);
				// In both handlers onClose runs last, after the value is set, so it sees the final
				// result.
				onClose();
			}

		});
		headlineButtons.addView(closeButton);

		this.addView(headlineButtons, headlineGridParams);


		TextView headingView = new TextView(MainActivity.instance);
		headingView.setText(heading);
		headingView.setTypeface(null, Typeface.BOLD);
		headingView.setTextColor(MainActivity.instance.getResources().getColor(R.color.leena_window_title));
		headingView.setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		headingView.setGravity(Gravity.LEFT);
		headingView.setSingleLine(false);
		headingView.setEllipsize(TextUtils.TruncateAt.END);

		LayoutParams headingViewParams = new LayoutParams();
		headingViewParams.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		headingViewParams.width = LayoutParams.MATCH_PARENT;
		headingViewParams.height = LayoutParams.WRAP_CONTENT;
		// These margins are raw pixels and do not follow the text scaling.
		headingViewParams.setMargins(10, 10, 10, 10);	  
		addView(headingView, headingViewParams);



		TextView content = new TextView(MainActivity.instance);
		content.setText(text);
		content.setTextColor(MainActivity.instance.getResources().getColor(R.color.leena_window_title));
		content.setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		content.setGravity(Gravity.LEFT);
		content.setSingleLine(false);
		content.setEllipsize(TextUtils.TruncateAt.END);

		LayoutParams contentParams = new LayoutParams();
		contentParams.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		contentParams.width = LayoutParams.MATCH_PARENT;
		contentParams.height = LayoutParams.WRAP_CONTENT;
		contentParams.setMargins(10, 10, 10, 10);	  
		addView(content, contentParams);


		LinearLayout bottomButtons = new LinearLayout(MainActivity.instance);
		bottomButtons.setOrientation(LinearLayout.HORIZONTAL);
		bottomButtons.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

		LayoutParams bottomGridParams = new LayoutParams();
		bottomGridParams.width = LayoutParams.MATCH_PARENT;
		bottomGridParams.height = LayoutParams.WRAP_CONTENT;
		bottomGridParams.setMargins(10, 5, 10, 10);
		bottomGridParams.setGravity(Gravity.FILL_HORIZONTAL);

		ThemedButton okButton = new ThemedButton(MainActivity.instance);
		okButton.setText(R.string.icon_ok);
		okButton.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		okButton.setGravity(Gravity.CENTER);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.hideDialog(dialog);
				// Confirmation is reported as the string "true", not as a Boolean.
				setValue("true");
				onClose();
			}

		});
		bottomButtons.addView(okButton);

		this.addView(bottomButtons, bottomGridParams);
	}

}
