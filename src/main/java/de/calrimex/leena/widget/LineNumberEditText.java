/*
 * Multi-line text editor that paints a line-number column left of its text. onDraw measures the
 * largest number, widens the left padding to fit it, paints a band and one number per line at
 * successive baselines, then lets EditText draw the text on top. Tab stays inside the editor: key
 * down is swallowed and key up inserts a tab character at the cursor.
 */
package de.calrimex.leena.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;

public class LineNumberEditText extends EditText {
    private boolean        highlightLine   = false;
    private boolean        showLineNumbers = true;
    private Rect           textBounds;
    private Paint          linePaint;


    public LineNumberEditText(Context context) {
        super(context);
        setTextColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_window_title));
        setBackgroundColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_window_workingarea_dim_light));
        setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        setGravity(Gravity.LEFT | Gravity.TOP);
        // Keeps the keyboard from switching to the full-screen extract editor in landscape, so the
        // line numbers stay visible.
        setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        textBounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0x800000FF);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Baseline of the first line; the loop below adds one line height per number.
        int baseline = getBaseline(); // starting point

        // Setup Linenumber Paint
        Paint linenumberPaint = new Paint(getPaint());
        linenumberPaint.setARGB(0xFF, 0xC8, 0xC8, 0xC8);
        // The line count is the largest number shown and has the most digits, so its string width
        // sets the column width.
        String numbers = String.valueOf(getLineCount());
        float widths[] = new float[numbers.length()];
        linenumberPaint.getTextWidths(numbers, widths);
        float lineNumberWidth = 0;
        for (float w : widths) {lineNumberWidth += w;}
        // Example: 120 lines give the string "120"; if each digit is 10 px wide the sum is 30, the
        // column becomes 90 px, and the left padding 45 px.
        lineNumberWidth += lineNumberWidth*2; // triple the width as margin
        // The stroke width is what turns the background line into a band as wide as the column.
        linenumberPaint.setStrokeWidth(lineNumberWidth);

        // Adjust padding accordingly
        setPadding((int) lineNumberWidth/2, 0, 0, 0);

        // Draw the max linenumber background first
        canvas.drawLine(textBounds.left, getLineHeight() * getLineCount(), textBounds.right, textBounds.top, linenumberPaint);


        // DRAW each line's number
        for (int i = 0; (i < getLineCount()); i++) {
            canvas.drawText(" " + String.valueOf(i + 1), textBounds.left, baseline, linePaint);
            canvas.drawLine(textBounds.left, baseline, textBounds.right, textBounds.top, linePaint);
            baseline += getLineHeight();
        }

        // Drawn last so the text lies over the band and the numbers.
        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Swallowing Tab on key down keeps the default handling from moving focus to another
            // view; the tab itself is inserted on key up.
            case KeyEvent.KEYCODE_TAB:
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_TAB:
                // Inserts at the selection start without replacing a selected range.
                getText().insert(getSelectionStart(), "\t");
                result = true;
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Scales from the base dimension, so repeated calls do not compound; the saved
     * TEXTSIZE_SCALING used by the constructor is not applied here.
     */
    public void setScaleFactor(float scalefactor) {
        setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) * scalefactor);
    }

}
