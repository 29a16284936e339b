/*
 * A horizontal row pairing a home icon button with a text label, acting as one clickable,
 * hoverable unit. Clicks on the icon are forwarded to the row's own click listener, and hovering
 * while enabled toggles a rounded light-grey outline through setSelected. The two backgrounds are
 * static, so every row shares them; each constructor restyles them and replaces the selected one.
 */
package de.calrimex.leena.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;

public class HomeButtonRow extends LinearLayout {

    ThemedButton homeButton = null;
    TextView labelView = null;

    /**
     * Shared by all instances and reconfigured, not recreated, by each constructor.
     */
    static GradientDrawable normalBackground = new GradientDrawable();
    static GradientDrawable selectedBackground = new GradientDrawable();

    public HomeButtonRow(final Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.LEFT);

        // STYLE
        normalBackground.setColor(Color.TRANSPARENT);
        normalBackground.setStroke(1, Color.TRANSPARENT);
        setBackground(normalBackground);

        // Replaced on every construction; setSelected reads the field when called, so every row
        // uses the latest drawable.
        selectedBackground = new GradientDrawable();
        selectedBackground.setColor(Color.TRANSPARENT);
        selectedBackground.setCornerRadius(5);
        selectedBackground.setStroke(1, Color.LTGRAY);

        // ADD ICON
        homeButton = new ThemedButton(context);
        homeButton.setText(R.string.icon_home);

        // ALL CALLS ON HOME BUTTON PROPAGATED TO CALL HERE
        final HomeButtonRow row = this;
        // callOnClick runs whatever listener a caller set on the row, so one listener on the row
        // also covers icon clicks.
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                row.callOnClick();
            }
        });


        // SETUP LABEL
        labelView =  new TextView(context);
        labelView.setText("home");
        labelView.setTextColor(context.getResources().getColor(R.color.leena_button_active));
        labelView.setTextSize(context.getResources().getDimension(R.dimen.leena_text_font_size) * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        labelView.setGravity(Gravity.LEFT);
        // Horizontal padding is the default spacing times the text scaling preference on both
        // sides; vertical padding is zero.
        labelView.setPadding((int)(context.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing)* MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)), 0, (int)(context.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing)* MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)), 0);

        this.addView(homeButton);
        this.addView(labelView);

        setOnHoverListener(new OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (isEnabled()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            setSelected(true);
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            setSelected(false);
                    }
                    return true;
                }
                else {
                    // A row disabled during a hover loses its outline on its next hover event and
                    // leaves the event unconsumed.
                    setSelected(false);
                    return false;
                }
            }
        });
    }


    public void setIcon(int iconID) {
        homeButton.setText(iconID);
    }

    /**
     * Both sizes are recomputed from the base dimension, so the scale does not compound over
     * calls.
     */
    public void setScaleFactor(float scalefactor) {
        labelView.setTextSize(getContext().getResources().getDimension(R.dimen.leena_text_font_size) * scalefactor);
        homeButton.setScaleFactor(scalefactor);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is shown only by swapping the background; super.setSelected is not called, so
        // isSelected does not change here.
        if (selected) {
            setBackground(selectedBackground);
        }
        else {
            setBackground(normalBackground);
        }
    }

    public void setText(String text) {
        labelView.setText(text);
    }

}
