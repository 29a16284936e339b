/*
 * Shows a view handed in by the caller on another display; the view is attached only when onCreate
 * runs, which happens when the presentation is first shown.
 */
package de.calrimex.leena;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

public class SecondaryDisplayPresentation extends Presentation {

    View content = null;

    public SecondaryDisplayPresentation( Context outerContext, Display display, View content ) {
        super( outerContext, display );
        this.content = content;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( content );
    }
}
