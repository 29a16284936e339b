/*
 * A three-option horizontal selector whose segments show caller-supplied strings; tapping a
 * segment highlights it with the accent drawable, stores its index as the value and notifies the
 * change listener. The frame and both segment drawables are static, and each constructor creates
 * new selected and unselected drawables that later setSelected calls on any instance then use.
 * Because setTextColor changes the stroke of the shared frame, it recolours the border of every
 * SegmentedSelector, while the option text colour changes only for this instance.
 */
package de.calrimex.leena.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.listener.ViewCallbacks;

public class SegmentedSelector extends LinearLayout {

	static GradientDrawable frame = new GradientDrawable ();
	static GradientDrawable selectedDrawable = new GradientDrawable ();
	static GradientDrawable unselectedDrawable = new GradientDrawable ();
	
	ThemedButton firstOption = null, secondOption = null, thirdOption = null;
	
	ViewCallbacks listener = null;
	/**
	 * The selected index, not its label; getValue returns it as stored, including an out-of-range
	 * index passed to setSelected.
	 */
	int value = 0;

	public SegmentedSelector(Context context, int selectedIndex, String optionOne, String optionTwo, String optionThree) {
		super(context);
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		Typeface iconTypeface = MainActivity.iconTypeface;
		
		// Runs on every construction, so a new selector resets the shared border to grey and
		// undoes any earlier setTextColor.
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
		firstOption.setText(optionOne);
		firstOption.setTextColor(0xffcccccc);
        // The base font size is reduced by 2.25, 0.75 and 0, so the option text grows from left to
        // right.
        firstOption.setTextSize(this.getContext().getResources().getDimension(R.dimen.leena_text_font_size) - 2.25f);
        firstOption.setOnHoverListener(null);
        firstOption.setBackground(unselectedDrawable);
		firstOption.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {setSelected(0);}
		});
		
		secondOption = new ThemedButton(context);
		secondOption.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
		secondOption.setGravity(Gravity.CENTER);
		secondOption.setText(optionTwo);
		secondOption.setTextColor(0xffcccccc);
        secondOption.setTextSize(this.getContext().getResources().getDimension(R.dimen.leena_text_font_size) - 0.75f);
        secondOption.setOnHoverListener(null);
        secondOption.setBackground(unselectedDrawable);
		secondOption.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {setSelected(1);}
		});
		
		thirdOption = new ThemedButton(context);
		thirdOption.setText(optionThree);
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
		// The listener is still null here, so the initial selection is not reported.
		setSelected(selectedIndex);
	}
	
	public int getValue ()
	{
		return value;
	}
	
	public void setChangeListener (ViewCallbacks listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Sets no text sizes itself; it only forwards the factor to each button.
	 */
	public void setScaleFactor (float factor)
	{
		this.firstOption.setScaleFactor(factor);
		this.secondOption.setScaleFactor(factor);
		this.thirdOption.setScaleFactor(factor);
	}
	
	/**
	 * An index outside 0 to 2 changes no background but is still stored as the value and reported.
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
		
		this.value = index;
		// Reports on every call, even when the index is unchanged.
		if (this.listener != null) this.listener.onViewIndexChanged(this, this.value);
	}
	
	public void setTextColor (int c)
	{
		firstOption.setTextColor(c);
		secondOption.setTextColor(c);
		thirdOption.setTextColor(c);
		
		// Changes the static frame, which every SegmentedSelector uses as its background.
		frame.setStroke(1, c);
	}
}
