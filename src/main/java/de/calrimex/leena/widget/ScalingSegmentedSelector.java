/*
 * A three-segment horizontal selector for a scale factor: each segment is a button showing an icon
 * string, and tapping one highlights it and reports its index. The chosen index maps to a factor
 * through the static scaleFactors array, which initScalingFactors fills from dock size dimensions,
 * so getValue and getMaxScale reflect whatever the array holds at call time. The constructor
 * matches its float argument against the array to pick the starting segment. The frame and both
 * segment drawables are static, so each new instance replaces selectedDrawable and
 * unselectedDrawable for later setSelected calls on every instance.
 */
package de.calrimex.leena.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.listener.ViewCallbacks;

import java.util.Arrays;

public class ScalingSegmentedSelector extends LinearLayout {

	static GradientDrawable frame = new GradientDrawable ();
    static GradientDrawable selectedDrawable = new GradientDrawable ();
	static GradientDrawable unselectedDrawable = new GradientDrawable ();
	
	ThemedButton firstOption = null, secondOption = null, thirdOption = null;
	
	/**
	 * Until initScalingFactors runs, index 1 holds 1 and index 2 holds 2. This class reads only
	 * indices 0 to 2.
	 */
	public static float [] scaleFactors = new float[] { 1, 1, 2, 1, 3 };
	
	/**
	 * Null until setChangeListener runs, so the setSelected call at the end of the constructor
	 * notifies nobody.
	 */
	ViewCallbacks listener = null; 
	/**
	 * Index into scaleFactors, set first from the constructor's search and then by each
	 * setSelected call.
	 */
	int selectedIndex = 0;

	public ScalingSegmentedSelector(Context context, float scaleFactor) {
		super(context);
		
		float dpFactor = MainActivity.instance.getResources().getDimension(R.dimen.leena_dock_button_size)
				/ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, MainActivity.instance.getResources().getDisplayMetrics());
		
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		Typeface iconTypeface = MainActivity.iconTypeface;
		
		frame.setColor(Color.TRANSPARENT);
		frame.setStroke(1, 0xffcccccc);
		frame.setCornerRadius(5f);
		this.setBackground(frame);
		
		selectedDrawable = new GradientDrawable();
		selectedDrawable.setColor( context.getResources().getColor(R.color.colorAccent) );
		selectedDrawable.setCornerRadius(5f);
		selectedDrawable.setStroke(1, Color.TRANSPARENT);

		unselectedDrawable = new GradientDrawable();
		unselectedDrawable.setColor(Color.TRANSPARENT);
		unselectedDrawable.setCornerRadius(5f);
		unselectedDrawable.setStroke(1, Color.TRANSPARENT);
		
		firstOption = new ThemedButton(context);
		firstOption.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
		firstOption.setGravity(Gravity.CENTER);
		firstOption.setText(R.string.icon_font);
		firstOption.setTextColor(0xffcccccc);
        // The three segments subtract 2.25, 0.75 and 0 from the base font size, so the icons grow
        // from left to right.
        firstOption.setTextSize(this.getContext().getResources().getDimension(R.dimen.leena_text_font_size) - 2.25f);
        firstOption.setOnHoverListener(null);
        firstOption.setBackground(unselectedDrawable);
		firstOption.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {setSelected(0);}
		});
		
		secondOption = new ThemedButton(context);
		secondOption.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
		secondOption.setGravity(Gravity.CENTER);
		secondOption.setText(R.string.icon_font);
		secondOption.setTextColor(0xffcccccc);
        secondOption.setTextSize(this.getContext().getResources().getDimension(R.dimen.leena_text_font_size) - 0.75f);
        secondOption.setOnHoverListener(null);
        secondOption.setBackground(unselectedDrawable);
		secondOption.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {setSelected(1);}
		});
		
		thirdOption = new ThemedButton(context);
		thirdOption.setText(R.string.icon_font);
		thirdOption.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
		thirdOption.setGravity(Gravity.CENTER);
		thirdOption.setTextColor(0xffcccccc);
        thirdOption.setTextSize(this.getContext().getResources().getDimension(R.dimen.leena_text_font_size) - 0f);
        thirdOption.setOnHoverListener(null);
        thirdOption.setBackground(unselectedDrawable);
		thirdOption.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {setSelected(2);}
		});

		this.addView(firstOption);
		this.addView(secondOption);
		this.addView(thirdOption);
		// Only the three ascending entries are searched. binarySearch returns a negative value when
		// it does not find scaleFactor. In that case setSelected highlights no segment.
		selectedIndex = Arrays.binarySearch(scaleFactors, 0, 3, scaleFactor);
		setSelected(selectedIndex);
	}
	
	/**
	 * Needs MainActivity.instance to be set. A selector built before this runs searches the
	 * default values, and a constructor argument must equal a stored float exactly to highlight a
	 * segment.
	 */
	public static void initScalingFactors ()
	{
		scaleFactors[0] = 1;
		// The maximum is the ratio of the largest dock button size to the normal one, so the array
		// stays ascending for the constructor's binary search only while that ratio is at least 1.
		scaleFactors[2] = MainActivity.instance.getResources().getDimension(R.dimen.leena_dock_max_scale_button_size)
				 / MainActivity.instance.getResources().getDimension(R.dimen.leena_dock_button_size);
		// Midpoint between index 0 and the maximum; e.g. sizes 96 and 48 give a maximum of 2 and a
		// middle of (2 - 1) / 2 + 1 = 1.5.
		scaleFactors[1] = (scaleFactors[2] - scaleFactors[0]) / 2 + scaleFactors[0];
		
		Log.v(ScalingSegmentedSelector.class.getSimpleName(), "initScalingFactors(): Scaling factor  max=" + scaleFactors[2] + " med=" + scaleFactors[1]);
	}
	
	/**
	 * This returns 2 until initScalingFactors replaces it.
	 */
	public static float getMaxScale()
	{
		return scaleFactors[2];
	}
	
	/**
	 * The array is read at call time, so a later initScalingFactors changes the value returned
	 * for the same selection.
	 */
	public float getValue ()
	{
		return scaleFactors[selectedIndex];
	}
	
	public void setChangeListener (ViewCallbacks listener)
	{
		this.listener = listener;
	}
	
	public void setScaleFactor (float factor)
	{
		firstOption.setScaleFactor(factor);
		secondOption.setScaleFactor(factor);
		thirdOption.setScaleFactor(factor);
		
		// These offsets of 3, 1.5 and 0 are applied before scaling; e.g. a base size of 12 and a
		// factor of 2 give 18, 21 and 24.
		firstOption.setTextSize((this.getContext().getResources().getDimension(R.dimen.leena_text_font_size) - 3f) * factor);
		secondOption.setTextSize((this.getContext().getResources().getDimension(R.dimen.leena_text_font_size) - 1.5f) * factor); 
		thirdOption.setTextSize((this.getContext().getResources().getDimension(R.dimen.leena_text_font_size) + 0.0f) * factor);
	}
	
	/**
	 * Backgrounds come from the static drawables as they are at call time. An index outside 0 to 2
	 * changes no background but is still stored and reported.
	 */
	public void setSelected (int index)
	{
		switch (index) {
			case 0:
				firstOption.setBackground(selectedDrawable);
				secondOption.setBackground(unselectedDrawable);
				thirdOption.setBackground(unselectedDrawable);
				break;
			case 1:
				firstOption.setBackground(unselectedDrawable);
				secondOption.setBackground(selectedDrawable);
				thirdOption.setBackground(unselectedDrawable);
				break;
			case 2:
				firstOption.setBackground(unselectedDrawable);
				secondOption.setBackground(unselectedDrawable);
				thirdOption.setBackground(selectedDrawable);
				break;
			default:
				break;
		}
		
		this.selectedIndex = index;
		// Fires on every call, including a tap on the segment that is already selected.
		if (this.listener != null) this.listener.onViewIndexChanged(this, this.selectedIndex);
	}
}
