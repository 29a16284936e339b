/*
 * Draws a cursor image at a position given as left and top margins inside a RelativeLayout. It
 * starts hidden. Each setPosition call stores the margins, shows or hides the cursor according to
 * the STATUSBAR_MIMIC_MOUSE preference and raises it above its siblings.
 */
package de.calrimex.leena;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MouseCursorView extends ImageView {

    private int marginLeft = -1;
    private int marginTop = -1;

    public MouseCursorView( Context context ) {
        super( context );
        this.setImageDrawable( AppManager.cursorIcon );
        this.setVisibility( View.INVISIBLE );
    }

    /**
     * Re-applies the stored margins, so a changed preference takes effect without a new position.
     */
    public void updatePosition() {
        setPosition( marginLeft, marginTop );
    }

    public void setPosition( final int marginLeft, final int marginTop ) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        if( MainActivity.prefs.getBoolean( "STATUSBAR_MIMIC_MOUSE", false ) ) {
            setVisibility( View.VISIBLE );
        } else {
            setVisibility( View.INVISIBLE );
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.setMargins( MouseCursorView.this.marginLeft, MouseCursorView.this.marginTop, 0, 0 );
        setLayoutParams( lp );
        bringToFront();
    }

    public void setScaleFactor( final float scaleFactor ) {
        // Square size: with a button size of 48 px and a factor of 1.5, the cursor is 72 px wide
        // and high. The new params carry no margins, so the cursor sits at the top left until
        // setPosition or updatePosition runs.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) ((MainActivity.instance.getResources().getDimensionPixelSize( R.dimen.leena_button_size )
                        * scaleFactor)), (int) ((MainActivity.instance.getResources()
                                .getDimensionPixelSize( R.dimen.leena_button_size )
                        * scaleFactor)) );
        setLayoutParams( params );
    }
}
