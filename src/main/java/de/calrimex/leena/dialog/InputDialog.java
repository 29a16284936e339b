/*
 * Shows a one-column text prompt: a close button, a bold title, a single-line edit field prefilled
 * with an initial value, and an OK button. The answer leaves the dialog through setValue followed
 * by AppManager.hideDialog. The close button stores null, while the OK button, the confirming
 * editor actions and a hardware Enter key store the field's current text. The editor actions and
 * onKeyDown go through confirm(), which also hides the soft keyboard first; the OK button stores
 * the text and hides the dialog on its own. The field is kept in a member so the listeners and
 * confirm() all read the same widget.
 */
package de.calrimex.leena.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.widget.ThemedButton;

/**
 * Asks the user for a single line of text.
 */
public class InputDialog extends DialogBase {
    /**
     * The edit field whose text becomes the answer; it is set once in the constructor and read by
     * the OK listener and by confirm().
     */
    EditText input;

    public InputDialog(String title) {
        // Starts with an empty field.
        this(title, "");
    }

    public InputDialog(String title, String initialValue) {
        this.setColumnCount(1);
        this.setBackgroundColor(Color.WHITE);
        // The outer padding is the default spacing times the scaling preference, truncated to
        // whole pixels; a spacing of 8 with scaling 1.5 gives 12 on each side.
        this.setPadding(
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
        // Raw pixel value, not scaled by the preference.
        this.setMinimumWidth(200);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the dialog itself
            }
        });

        // closeButton
        LinearLayout closeButtonLine = new LinearLayout(MainActivity.instance);
        closeButtonLine.setOrientation(LinearLayout.HORIZONTAL);
        closeButtonLine.setHorizontalGravity(Gravity.RIGHT);

        GridLayout.LayoutParams closeButtonLineLayout = new GridLayout.LayoutParams();
        closeButtonLineLayout.width = GridLayout.LayoutParams.MATCH_PARENT;
        closeButtonLineLayout.height = GridLayout.LayoutParams.WRAP_CONTENT;
        closeButtonLineLayout.setGravity(Gravity.FILL_HORIZONTAL);

        ThemedButton closeButton = new ThemedButton(MainActivity.instance);
        closeButton.setText(R.string.icon_window_close);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        // Captures the dialog for the listener, where this refers to the listener object.
        DialogBase dialog = this;
        closeButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Closing stores null, so a dismissed prompt differs from a confirmed empty field,
                // which stores "".
                InputDialog.this.setValue(null);
                AppManager.hideDialog(dialog);
            }});
        closeButtonLine.addView(closeButton);
        this.addView(closeButtonLine, closeButtonLineLayout);


        // title
        TextView titleView = new TextView(MainActivity.instance);
        titleView.setText(title);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_window_title));
        titleView.setTextSize(
                MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) *
                MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        titleView.setGravity(Gravity.LEFT);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        GridLayout.LayoutParams titleViewLayout = new GridLayout.LayoutParams();
        titleViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleViewLayout.width = GridLayout.LayoutParams.MATCH_PARENT;
        titleViewLayout.height = GridLayout.LayoutParams.WRAP_CONTENT;
        titleViewLayout.setMargins(10,10,10,10);

        this.addView(titleView, titleViewLayout);


        // input-field
        input = new EditText(MainActivity.instance);
        // The initial text can be edited or replaced; whatever is in the field at confirmation is
        // what gets stored.
        input.setText(initialValue);
        input.setTextColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_window_title));
        input.setBackgroundColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_window_frame));
        input.setTextSize(
                MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        // Single line, so Enter does not add a line break and instead reaches the editor-action
        // listener or onKeyDown below.
        input.setSingleLine(true);
        input.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        input.setFocusable(true);

        // Makes the field the focused view of the dialog right away.
        input.requestFocus();
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only these four actions and a hardware Enter (IME_NULL with its key-down event)
                // confirm. Any other action, such as NEXT, returns false and keeps the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    confirm();
                    handled = true;
                }
                // Returning true marks the action as consumed; false lets the framework handle it.
                return handled;
            }
        });

        GridLayout.LayoutParams inputLayout = new GridLayout.LayoutParams();
        // The field stretches across the column width.
        inputLayout.setGravity(Gravity.FILL_HORIZONTAL);
        inputLayout.setMargins(10,10,10,10);

        this.addView(input, inputLayout);



        // confirmation-button
        LinearLayout buttonLine = new LinearLayout(MainActivity.instance);
        buttonLine.setOrientation(LinearLayout.HORIZONTAL);
        buttonLine.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        GridLayout.LayoutParams buttonLineLayout = new GridLayout.LayoutParams();
        buttonLineLayout.width = GridLayout.LayoutParams.MATCH_PARENT;
        buttonLineLayout.height = GridLayout.LayoutParams.WRAP_CONTENT;
        // The top margin of 5 instead of 10 tightens the gap below the input field.
        buttonLineLayout.setMargins(10,5,10,10);
        buttonLineLayout.setGravity(Gravity.FILL_HORIZONTAL);

        ThemedButton okButton = new ThemedButton(MainActivity.instance);
        okButton.setText(R.string.icon_ok);
        okButton.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        okButton.setGravity(Gravity.CENTER);

        okButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                System.err.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> "+input.getText().toString());
                // Unlike confirm(), this path leaves the soft keyboard as it is before hiding the
                // dialog.
                InputDialog.this.setValue(input.getText().toString()); // override parent's value with current input
                AppManager.hideDialog(dialog);
            }});
        buttonLine.addView(okButton);
        this.addView(buttonLine, buttonLineLayout);
    }


    /**
     * Shared by the editor actions and onKeyDown: it hides the soft keyboard using this view's
     * window token, then stores the field text and hides the dialog. The keyboard goes first so
     * the token is taken while the dialog is still shown.
     */
    public void confirm() {
        // hide input-keyboard first
        ((InputMethodManager) MainActivity.instance.getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.getWindowToken(), 0);

        this.setValue(input.getText().toString()); // override parent's value with current input
        AppManager.hideDialog(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(this.getClass().getSimpleName(), "onKeyDown(): Detected KEY  code="+keyCode+" CTR="+event.isCtrlPressed());

        boolean result = false;
        // Enter confirms whether or not Ctrl is held; the Ctrl state is only logged.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Log.d(this.getClass().getSimpleName(), "onKeyDown(): Detected ENTER, will confirm & close this dialog");
            confirm();
            result = true;
        } else {
            // All other keys keep the inherited handling and its return value.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
