/*
 * A two-cell on/off switch: a rounded frame holds two square buttons, and the white rounded thumb
 * drawable sits on the second button when the state is true and on the first when it is false. The
 * frame is filled with colorOn or colorOff to match. Tapping either button flips the state through
 * setState, which swaps the drawables and then notifies the listener. The colour fields are read
 * only while the constructor builds the drawables, so changing them later does not recolour an
 * existing switch.
 */
package de.calrimex.leena.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.calrimex.leena.R;
import de.calrimex.leena.listener.ViewCallbacks;

public class ToggleSwitch extends LinearLayout {
    
	ThemedButton secondButton = null;
	ThemedButton firstButton = null;
	boolean state = true;

	/**
	 * Read only when the constructor builds the drawables.
	 */
	int colorOn = 0xff00ff00, colorOff = 0xffcccccc, colorThumb = 0xffffffff;
	GradientDrawable frame = null, frameOn = null, frameOff = null;
	GradientDrawable thumbDrawable, plainDrawable;
	
	ViewCallbacks listener = null;

	public ToggleSwitch (Context context, boolean state)
	{
		super (context);
		this.state = state;
		this.setOrientation(HORIZONTAL);
		this.setPadding(
				(int)this.getResources().getDimension(R.dimen.leena_default_spacing),
				(int)this.getResources().getDimension(R.dimen.leena_default_spacing),
				(int)this.getResources().getDimension(R.dimen.leena_default_spacing),
				(int)this.getResources().getDimension(R.dimen.leena_default_spacing)
		);
		
		frame = new GradientDrawable();
		frame.setColor(0x00000000);
		frame.setCornerRadius(5f);
		frame.setStroke(1, 0xffcccccc);
		// Replaced by frameOn or frameOff as soon as the constructor calls setState.
		this.setBackground(frame);
		
		frameOn     = new GradientDrawable();
		frameOn.setColor(this.colorOn);
		frameOn.setCornerRadius(5f);
		frameOn.setStroke(1, 0xffcccccc);
		
		frameOff    = new GradientDrawable();
		frameOff.setColor(this.colorOff);
		frameOff.setCornerRadius(5f);
		frameOff.setStroke(1, 0xffcccccc);
		
		thumbDrawable = new GradientDrawable();
		thumbDrawable.setColor(this.colorThumb);
		// Radius is half the button size, while each cell is 0.8 of it; e.g. a 50 px size gives
		// radius 25 on a 40 px cell.
		thumbDrawable.setCornerRadius( (int)(this.getContext().getResources().getDimensionPixelSize(R.dimen.leena_button_size) * 0.5) );
		thumbDrawable.setStroke(1, 0xffcccccc);
		
		plainDrawable = new GradientDrawable();
		plainDrawable.setColor(0x00000000);
		plainDrawable.setCornerRadius( 0f );
		plainDrawable.setStroke(1, 0x00000000);
		
		
		
        firstButton = new ThemedButton(context);
		// Returning true consumes hover events on the button, so they are not passed on.
		firstButton.setOnHoverListener(new OnHoverListener() {
			
			@Override
			public boolean onHover(View v, MotionEvent ev)
			{
				return true;
			}
		});
		
		firstButton.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v)
			{
				// Both buttons flip the state, so a tap on either cell toggles the switch.
				setState(!getState());
			}
		});
		// Each cell is a square of 0.8 times the button size, cast down to whole pixels.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				(int)(this.getContext().getResources().getDimensionPixelSize(R.dimen.leena_button_size) * 0.8),
				(int)(this.getContext().getResources().getDimensionPixelSize(R.dimen.leena_button_size) * 0.8));
		this.addView(firstButton, params);

		secondButton = new ThemedButton(context);
		secondButton.setOnHoverListener(new OnHoverListener() {
			
			@Override
			public boolean onHover(View v, MotionEvent ev)
			{
				return true;
			}
		});
		
		secondButton.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v)
			{
				setState(!getState());
			}
		});
		params = new LinearLayout.LayoutParams(
				(int)(this.getContext().getResources().getDimensionPixelSize(R.dimen.leena_button_size) * 0.8),
				(int)(this.getContext().getResources().getDimensionPixelSize(R.dimen.leena_button_size) * 0.8));
		this.addView(secondButton, params);
		
		// Applies the starting drawables; the listener is still null, so this first state is not
		// reported.
		setState(state);
	}
	
	public boolean getState ()
	{
		return state;
	}
	
	public void setChangeListener (ViewCallbacks listener)
	{
		this.listener = listener;
	}
	
	public void setState (boolean state)
	{
		this.state = state;
		if (this.state) {
			this.setBackground(frameOn);
			firstButton.setBackground(plainDrawable);
			secondButton.setBackground(thumbDrawable);
		} else {
			this.setBackground(frameOff);
			firstButton.setBackground(thumbDrawable);
			secondButton.setBackground(plainDrawable);
		}
		// Fires on every setState call, even when the state does not change.
		if (listener != null) this.listener.onViewSelectedChanged(this, this.state);
	}
	
	/**
	 * Rebuilds both cells at 0.8 of the scaled button size; e.g. size 50 and factor 1.5 give
	 * (int)(50 * 1.5 * 0.8) = 60 px. The new params replace any others the buttons had.
	 */
	public void setScaleFactor (float factor)
	{
		this.secondButton.setScaleFactor(factor);
		this.firstButton.setScaleFactor(factor);
		this.secondButton.setLayoutParams(new LinearLayout.LayoutParams(
				(int)(this.getContext().getResources().getDimensionPixelSize(R.dimen.leena_button_size) * factor * 0.8),
				(int)(this.getContext().getResources().getDimensionPixelSize(R.dimen.leena_button_size) * factor * 0.8)));
		this.firstButton.setLayoutParams(new LinearLayout.LayoutParams(
				(int)(this.getContext().getResources().getDimensionPixelSize(R.dimen.leena_button_size) * factor * 0.8),
				(int)(this.getContext().getResources().getDimensionPixelSize(R.dimen.leena_button_size) * factor * 0.8)));
	}
}
