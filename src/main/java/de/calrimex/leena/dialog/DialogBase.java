package de.calrimex.leena.dialog;

import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.GridLayout;

import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.AppManager;

/**
 * Base for the app's in-window dialogs: a white GridLayout whose result is read through getValue
 * after it closes. A maxHeight or maxWidth above zero caps what the parent may offer when
 * measuring. Zero or below leaves that spec as it is.
 */
public abstract class DialogBase extends GridLayout {
	String value = null;
	
	int maxHeight = 0;
	int maxWidth = 0;
	
	/**
	 * Requires MainActivity.instance to be set, because it is both the view context and the source
	 * of the resources.
	 */
	public DialogBase() {
		super(MainActivity.instance);
		
		setPadding(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing),
				    MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing), 
				    MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing), 
				    MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing));
		
		setBackgroundColor(Color.WHITE);
	}
	
	public void onClose() {
		// Dummy implementation for base Dialog class
	}

	/**
	 * Hands the answer to onClose(); AppManager.hideDialog calls it when a value is set.
	 */
	public void deliverResult() {
		onClose();
	}

	public void onShow() {
		Log.d(this.getClass().getSimpleName(), "onShow(): Dialog visible");
	}
	
	public String getValue() {
		return value;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval;

		Log.d(this.getClass().getSimpleName(), "onKeyDown(): Detected KEY  code=" + keyCode + " CTR=" + event.isCtrlPressed());
		// if we got an ESC hide the dialog
		if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
			Log.d(this.getClass().getSimpleName(), "onKeyDown(): Close dialog on ESC");
			// Clear the value before hiding so that a dialog closed with ESC reports null, just as
			// the close buttons do.
			setValue(null);
			AppManager.hideDialog(this);
			retval = true;
		} else {
			// All other keys go to the default handling, and its result tells the caller whether
			// the key was consumed.
			retval = super.onKeyDown(keyCode, event);
		}

		return retval;
	}
	
	/**
	 * Example with maxHeight 500: AT_MOST 800 becomes AT_MOST 500, EXACTLY 800 becomes EXACTLY 500
	 * and UNSPECIFIED becomes AT_MOST 500. A parent size below 500 is kept.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int modeH = 0;
		int sizeH = 0;
		
		int modeW = 0;
		int sizeW = 0;
				
		if(maxHeight>0) {
			sizeH = MeasureSpec.getSize(heightMeasureSpec);  
	        modeH = MeasureSpec.getMode(heightMeasureSpec);
	 
	        switch (modeH) {
	            case MeasureSpec.AT_MOST:
	            	// cap the available size at the maximum
	            	heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(sizeH, maxHeight), MeasureSpec.AT_MOST);  
	                break;
	 
	            case MeasureSpec.UNSPECIFIED:
	            	// no limit given, so use the maximum as upper bound
	            	heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);  
	                break;
	 
	            case MeasureSpec.EXACTLY:  
	                // keep EXACTLY, but never beyond the maximum
	            	heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(sizeH, maxHeight), MeasureSpec.EXACTLY);                   
	                break;
	        }
		}
		
		if(maxWidth>0) {
			sizeW = MeasureSpec.getSize(widthMeasureSpec);  
	        modeW = MeasureSpec.getMode(widthMeasureSpec);
	 
	        switch (modeW) {
	            case MeasureSpec.AT_MOST:
	            	// cap the available size at the maximum
	            	widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(sizeW, maxWidth), MeasureSpec.AT_MOST);  
	                break;
	 
	            case MeasureSpec.UNSPECIFIED:
	            	// no limit given, so use the maximum as upper bound
	            	widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);  
	                break;
	 
	            case MeasureSpec.EXACTLY:  
	                // keep EXACTLY, but never beyond the maximum
	            	widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(sizeW, maxWidth), MeasureSpec.EXACTLY);                   
	                break;
	        }
			
		}

        // always call the super-class with the - possibly enhanced- MeasureSpec
        // object.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	/**
	 * Zero or less turns the cap off. The new value is used on the next measure pass.
	 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
	
	/**
	 * Null stands for a cancelled dialog.
	 */
	public void setValue(String value) {
		Log.d(this.getClass().getSimpleName(), "setValue(): Set value to " + value);
		this.value = value;
	}
	
}
