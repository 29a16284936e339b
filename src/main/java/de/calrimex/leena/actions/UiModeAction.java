/*
 * Switches the text scaling between the first factor in ScalingSegmentedSelector.scaleFactors and
 * the largest available scale, so repeated calls flip between a compact and a large UI.
 */
package de.calrimex.leena.actions;

import android.graphics.drawable.Drawable;
import android.util.Log;

import de.calrimex.leena.AbstractRefresher;
import de.calrimex.leena.AppManager;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.widget.ScalingSegmentedSelector;

public class UiModeAction extends AbstractRefresher {
	public static Drawable icon=AppManager.devicesIcon;
	public static String title="Change UI Mode";
		
	@Override
	public void refresh() {
		// The factors are set up before scaleFactors[0] is read below.
		ScalingSegmentedSelector.initScalingFactors();
		
		float currentScale=MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling);
		
		float newScale=0.0f;
		
		// The test is exact float equality. With factors {1.0, 1.5, 2.0}, a current 1.0 becomes
		// the maximum, and any other value, including a middle 1.5, falls back to 1.0.
		if(ScalingSegmentedSelector.scaleFactors[0]==currentScale) {
			newScale=ScalingSegmentedSelector.getMaxScale();
		} else { 
			newScale=ScalingSegmentedSelector.scaleFactors[0];
		}
		
	    Log.v(this.getClass().getSimpleName(), "initScalingFactors(): Scaling factor  current="+currentScale+" target="+newScale);
		MainActivity.instance.applyTextScaling(newScale);
	}
}
