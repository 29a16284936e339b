/*
 * Launcher button with a transparent background that gains a rounded light-grey outline while
 * hovered, in a compact square icon form or a wide text form. The compact flag, fixed at
 * construction, picks typeface, size limits and padding in the constructor and again in
 * setScaleFactor. Enabled state maps to a text colour through setStatus: inactive when disabled,
 * active or notify when enabled depending on the notifying flag. Callers replace the click
 * listener set here.
 */
package de.calrimex.leena.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;

public class ThemedButton extends Button {
    /**
     * Picks the notify colour over the active one when setEnabled(true) is called.
     */
    private boolean notifying = false;
    private boolean compact = false;
    /**
     * Per-instance resting background; hover switches away from it, and hover exit or disabling
     * restores it.
     */
    GradientDrawable normalBackground = new GradientDrawable();


    public ThemedButton(Context context) {
        // The one-argument form builds a compact button.
        this(context, true);
    }

    public ThemedButton(Context context, boolean _compact) {
        super(context, null, R.style.LeenaLauncherTheme);

        // Compact buttons use the icon typeface, a square leena_button_size box and default
        // spacing on all sides; the text form wraps its width to the label with a fixed height and
        // no padding.
        compact = _compact;

        normalBackground.setColor(Color.TRANSPARENT);
        normalBackground.setCornerRadius(5);
        normalBackground.setStroke(1, Color.TRANSPARENT);


        final GradientDrawable normal = normalBackground;
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(5);
        drawable.setStroke(1, Color.LTGRAY);


        // FORMAT
        if (compact) { setTypeface(MainActivity.iconTypeface);}
        setTextColor(getContext().getResources().getColor(R.color.leena_button_active));
        setTextSize(getContext().getResources().getDimension(R.dimen.leena_text_font_size)
                * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        setBackground(normalBackground);
        setIncludeFontPadding(false);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (compact) {
            buttonLayoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.leena_button_size);
            buttonLayoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.leena_button_size);
        }
        else {
            buttonLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            buttonLayoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.leena_button_size);
        }
        this.setLayoutParams(buttonLayoutParams);
        setMaxHeight(context.getResources().getDimensionPixelSize(R.dimen.leena_button_size));

        if (compact) {setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.leena_button_size));}
        if (compact) {setMinimumWidth(context.getResources().getDimensionPixelSize(R.dimen.leena_button_size));}
        if (!compact) {setMinimumWidth(ViewGroup.LayoutParams.MATCH_PARENT);}

        if (compact) {setPadding(
                MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing),
                MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing),
                MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing),
                MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing));} else { setPadding(0, 0, 0, 0);}

        // BreadcrumbBar and HomeButtonRow call setOnClickListener afterwards, which replaces this
        // listener because a view holds only one click listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Not yet implemented", Toast.LENGTH_SHORT).show();
            }
        });

        setOnHoverListener(new OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                // While enabled, enter shows the outline and exit restores the resting background,
                // consuming the event; while disabled, the resting background is forced and the
                // event is not consumed.
                if (isEnabled()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            setBackground(drawable);
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            setBackground(normal);
                    }
                    return true;
                }
                else {
                    setBackground(normal);
                    return false;
                }
            }
        });

    }



    @Override
    public boolean isEnabled() {
        if (super.isEnabled()) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The colour is set before super.setEnabled; disabling also drops any hover outline left
        // on the button.
        if (enabled) {
            if (notifying) {
                setStatus(2);
            }
            else {
                setStatus(0);
            }
        }
        else {
            setStatus(1);
            setBackground(normalBackground);
        }

        super.setEnabled(enabled);
    }

    public void setScaleFactor(float scalefactor) {
        // changes the font size and the button size
        setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.leena_text_font_size) * scalefactor);

        // Compact: width and height both scale, so a 48 px base at 1.5 becomes 72 px, and padding
        // drops to zero. Text form: only the height scales, and horizontal padding goes back to
        // the default spacing.
        if (compact) {
            ViewGroup.LayoutParams buttonLayoutParams = this.getLayoutParams();
            buttonLayoutParams.width  = (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size)*scalefactor);
            buttonLayoutParams.height = (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size)*scalefactor);

            setPadding(0, 0, 0, 0);
            setMaxHeight((int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size)*scalefactor));
            setMaxWidth((int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size)*scalefactor));
            // Setting the params again makes the view request a new layout with the changed size.
            this.setLayoutParams(buttonLayoutParams);

        }
        else {
            ViewGroup.LayoutParams buttonLayoutParams = this.getLayoutParams();
            buttonLayoutParams.height = (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size)*scalefactor);

            setMaxHeight((int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size)*scalefactor));
            setPadding(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing), 0, MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing), 0);
            this.setLayoutParams(buttonLayoutParams);
            this.setLayoutParams(this.getLayoutParams());
        }

    }

    // 0 = active, 1 = inactive, 2 = notify
    public void setStatus(int newStatus) {
        // Any other value leaves the text colour unchanged.
        switch (newStatus) {
            case 0:
                setTextColor(getContext().getResources().getColor(R.color.leena_button_active));
                break;

            case 1:
                setTextColor(getContext().getResources().getColor(R.color.leena_button_inactive));
                break;

            case 2:
                setTextColor(getContext().getResources().getColor(R.color.leena_button_notify));
                break;
        }
    }

}
