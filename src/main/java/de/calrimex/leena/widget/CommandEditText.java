/*
 * Single-line, horizontally scrolling text field with a thin light-grey rounded outline, used for
 * typed commands. Its key listener consumes Ctrl+A to select all text, and passes Alt with the
 * left or right arrow on to the main activity while still letting the field handle the key.
 */
package de.calrimex.leena.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;

public class CommandEditText extends EditText {
    public CommandEditText(Activity activity) {
        super(activity);

        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(5);
        drawable.setStroke(1, Color.LTGRAY);


        // FORMAT
        setHeight(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size));
        setPadding(5,5,5,5);
        // The outline drawable set below replaces this background.
        setBackgroundColor(Color.TRANSPARENT);
        setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size));
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        setHorizontallyScrolling(true);
        setTextColor(Color.BLACK);
        setActivated(true);
        setFocusable(true);
        setEnabled(true);
        setBackground(drawable);
        // Focus is requested at construction so typing goes straight to the field.
        requestFocus();


        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is not consumed, so it continues to the field's default key handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                // pressed CTRL-A
                else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_A) {
                    // A without Ctrl reaches the final return false and is typed normally.
                    if (event.isCtrlPressed()) {
                        selectAll();
                        return true;
                    }
                }
                else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.isAltPressed()) {
                    Log.d(getClass().getSimpleName(), "onKeyDown(): Detected ALT");
                    // The listener then returns false, so the field also moves its cursor for the
                    // same arrow key.
                    MainActivity.instance.onKeyDown(keyCode, event);
                }
                return false;
            }
        });
    }


    /**
     * Scales from the base font dimension each time, so repeated calls do not compound.
     */
    public void setScaleFactor(float scalefactor) {
        setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) * scalefactor);
    }


}
