/*
 * Builds a one-column yes/no prompt out of four stacked rows: a right-aligned close button, a bold
 * single-line title, a single-line question, and a centered row holding the yes and no buttons.
 * Each of the three buttons stores its answer through setValue ("true" for yes, "false" for no,
 * null for close) and then asks AppManager.hideDialog to remove this dialog. The value is always
 * set before the hide call, so the answer is in place when hideDialog runs. Sizes and paddings are
 * resource dimensions multiplied by the TEXTSIZE_SCALING preference, which is read again for each
 * use.
 */
package de.calrimex.leena.dialog;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.widget.ThemedButton;

/**
 * Yes/no dialog showing a title and a question.
 */
public class ConfirmDialog2 extends DialogBase {

    public ConfirmDialog2(String title, String question) {
        // With one column, each addView below opens a new row, so the order of the addView calls
        // is the top-to-bottom order on screen.
        this.setColumnCount(1);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the dialog itself
            }
        });

        // closeButton
        LinearLayout closeButtonLine = new LinearLayout(MainActivity.instance);
        closeButtonLine.setOrientation(LinearLayout.HORIZONTAL);
        // The row spans the full width and pushes its only child, the close button, to the right
        // edge.
        closeButtonLine.setHorizontalGravity(Gravity.RIGHT);

        GridLayout.LayoutParams closeButtonLineLayout = new GridLayout.LayoutParams();
        closeButtonLineLayout.width = GridLayout.LayoutParams.MATCH_PARENT;
        closeButtonLineLayout.height = GridLayout.LayoutParams.WRAP_CONTENT;
        closeButtonLineLayout.setGravity(Gravity.FILL_HORIZONTAL);

        ThemedButton closeButton = new ThemedButton(MainActivity.instance);
        closeButton.setText(R.string.icon_window_close);
        closeButton.setGravity(Gravity.CENTER);
        // The scaling preference falls back to MainActivity.defaultTextScaling when the key has
        // never been stored.
        closeButton.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

        // Inside the anonymous listeners below, this refers to the listener object, so the dialog
        // is captured in a local for the hideDialog calls.
        DialogBase dialog = this;
        closeButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Closing without an answer stores null, which keeps a dismissed dialog apart from
                // an explicit no, which stores "false".
                ConfirmDialog2.this.setValue(null);
                AppManager.hideDialog(dialog);
            }});
        closeButtonLine.addView(closeButton);
        this.addView(closeButtonLine, closeButtonLineLayout);


        // title
        TextView titleView = new TextView(MainActivity.instance);
        titleView.setText(title);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(MainActivity.instance.getResources().getColor(R.color.leena_window_title));
        // The text size is the resource font size times the scaling preference; for example, 14
        // times 1.5 gives 21.
        titleView.setTextSize(
                MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        titleView.setGravity(Gravity.LEFT);
        // Together with ellipsize END, a title too long for the width is cut to one line ending in
        // an ellipsis instead of wrapping.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        GridLayout.LayoutParams titleViewLayout = new GridLayout.LayoutParams();
        titleViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleViewLayout.width = GridLayout.LayoutParams.MATCH_PARENT;
        titleViewLayout.height = GridLayout.LayoutParams.WRAP_CONTENT;
        // Each side gets the default spacing in pixels times the scaling preference, truncated by
        // the int cast: a spacing of 8 with scaling 1.3 gives 10.4, so 10 pixels.
        titleView.setPadding(
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));

        this.addView(titleView, titleViewLayout);



        // message
        TextView messageView = new TextView(MainActivity.instance);
        messageView.setText(question);
        messageView.setTextColor(MainActivity.instance.getResources().getColor(R.color.leena_window_title));
        messageView.setTextSize(
                MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        messageView.setGravity(Gravity.LEFT);
        // The question is also held to one line, so a long question is cut off with an ellipsis
        // rather than shown in full.
        messageView.setSingleLine(true);
        messageView.setEllipsize(TextUtils.TruncateAt.END);

        GridLayout.LayoutParams messageViewLayout = new GridLayout.LayoutParams();
        messageViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        messageViewLayout.width = GridLayout.LayoutParams.MATCH_PARENT;
        messageViewLayout.height = GridLayout.LayoutParams.WRAP_CONTENT;
        messageView.setPadding(
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));

        this.addView(messageView, messageViewLayout);




        // confirmation-buttons
        LinearLayout buttonLine = new LinearLayout(MainActivity.instance);
        buttonLine.setOrientation(LinearLayout.HORIZONTAL);
        // Yes and no sit side by side, centered as a pair in the full-width row.
        buttonLine.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        GridLayout.LayoutParams buttonLineLayout = new GridLayout.LayoutParams();
        buttonLineLayout.width = GridLayout.LayoutParams.MATCH_PARENT;
        buttonLineLayout.height = GridLayout.LayoutParams.WRAP_CONTENT;
        // The same truncated spacing-times-scaling padding as the title and message, applied here
        // to the whole button row.
        buttonLine.setPadding(
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
                (int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
        buttonLineLayout.setGravity(Gravity.FILL_HORIZONTAL);

        ThemedButton okButton = new ThemedButton(MainActivity.instance, false);
        okButton.setText(R.string.dialog_yes);
        okButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        okButton.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        okButton.setTextAlignment(Button.TEXT_ALIGNMENT_CENTER);

        okButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                ConfirmDialog2.this.setValue("true"); // override parent's value with the answer
                AppManager.hideDialog(dialog);
            }});
        // This later call replaces the CENTER_VERTICAL | FILL_HORIZONTAL gravity set above, so the
        // label ends up centered.
        okButton.setGravity(Gravity.CENTER);
        buttonLine.addView(okButton);

        ThemedButton cancelButton = new ThemedButton(MainActivity.instance, false);
        cancelButton.setText(R.string.dialog_no);
        cancelButton.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        cancelButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        cancelButton.setTextAlignment(Button.TEXT_ALIGNMENT_CENTER);

        cancelButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                ConfirmDialog2.this.setValue("false"); // override parent's value with the answer
                AppManager.hideDialog(dialog);
            }});
        // As with the yes button, this final call leaves the gravity at CENTER.
        cancelButton.setGravity(Gravity.CENTER);
        buttonLine.addView(cancelButton);

        // Added last, so the button row is the bottom row of the dialog.
        this.addView(buttonLine, buttonLineLayout);
    }
}
