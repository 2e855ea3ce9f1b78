/*
 * Darkens a button's image while it is pressed and clears the tint on release, using a color
 * filter on either an ImageView or a TextView's compound drawables. Only the view given to the
 * constructor is stored, and the other field stays null. onTouch takes the ImageView path whenever
 * that field is set.
 */
package com.evdalio.wolf1834;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ButtonHighlighterOnTouchListener implements View.OnTouchListener{
	ImageView imageView;
	TextView textView;
	public ButtonHighlighterOnTouchListener(ImageView imageView)
	{
		this.imageView =imageView;
	}
	public ButtonHighlighterOnTouchListener(TextView textView)
	{
		this.textView =  textView;
	}
	
    // Use a color filter to simulate a pressed or unpressed button
    private static final int TRANSPARENT_GREY = Color.argb(0, 185, 185, 185);
    private static final int FILTERED_GREY = Color.argb(200, 185, 185, 185);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if( imageView != null )
		{		
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				imageView.setColorFilter(FILTERED_GREY);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				imageView.setColorFilter(TRANSPARENT_GREY);
			}
		}
		else
		{
			Drawable[] drawables = textView.getCompoundDrawables();
			for(Drawable drawableItem : drawables)
			{
			    if(drawableItem != null)
			    {
			        if (event.getAction() == MotionEvent.ACTION_DOWN)
			        {
			        	drawableItem.setColorFilter(FILTERED_GREY, PorterDuff.Mode.SRC_ATOP);
			        }
			        else if (event.getAction() == MotionEvent.ACTION_UP) {
						drawableItem.setColorFilter(TRANSPARENT_GREY, PorterDuff.Mode.SRC_ATOP);
					}
			    }
			}
		}		
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}
