/*
 * A SeekBar shown vertically by swapping width and height while measuring and sizing and by
 * rotating the canvas before drawing, with touches mapped from the vertical position so the top
 * gives the maximum.
 */
package de.calrimex.leena.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar
{

    public VerticalSeekBar(Context context)
    {
        super(context);
    }

    // rotate the canvas so the bar is drawn vertically
    protected void onDraw(Canvas c)
    {
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measuring with swapped specs and then swapping the result lets the horizontal bar lay
        // out in the rotated space.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled bar returns false, so its touches are not consumed.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE: {
            	// Progress falls as y grows; e.g. max 100, height 200 and y 50 give 100 - 25 = 75.
            	setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
            	onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            }
        }
        // Other actions change nothing but are still reported as handled.
        return true;
    }
}
