/*
 * Abstract touch listener that treats each ACTION_DOWN as a single or a double tap, depending on
 * whether it comes within 300 milliseconds of the previous one. It consumes every touch event.
 */
package de.calrimex.leena.listener;

import android.view.MotionEvent;
import android.view.View;

public abstract class DoubleTapListener implements View.OnTouchListener {

    long lastTapTime = 0;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            long time = System.currentTimeMillis();

            if (time - lastTapTime < 300) {
                onDoubleTap(view, motionEvent);
            } else  {
                onSingleTap(view, motionEvent);
            }

            // This is updated after every tap, so three quick taps give one single tap and then
            // two double taps.
            lastTapTime = time;

        }
        return true;
    }

    public abstract void onSingleTap(View view, MotionEvent motionEvent);
    public abstract void onDoubleTap(View view, MotionEvent motionEvent);

}
