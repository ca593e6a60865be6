/*
 * A white-text bold button, 48 units tall, sized to share a horizontal LinearLayout equally with
 * its siblings. A StateListDrawable swaps its background between a light blue fill when selected
 * and a darker blue when not, so setting the selected state on the view is enough to restyle it.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;

public class SegmentedButton extends Button {
	private Utilities.Scaler scaler;
	ShapeDrawable onDrawable, offDrawable;
	@SuppressWarnings("deprecation")
	public SegmentedButton(Context context) {
		super(context);
		
		scaler = new Utilities.Scaler(context);
		// A width of 0 with weight 1 makes the segments split the row evenly, whatever their text
		// length.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, scaler.scale(48));
		linearLayoutParams.weight = 1;
		setLayoutParams(linearLayoutParams);
		StateListDrawable stateListDrawable = new StateListDrawable();
		
		setTextColor(0xFFFFFFFF);
		setTextSize(16);
		setTypeface(Typeface.DEFAULT_BOLD);
		
		onDrawable = new ShapeDrawable(new RectShape());
		onDrawable.getPaint().setColor(0xFF67B7F2);
		offDrawable = new ShapeDrawable(new RectShape());
		offDrawable.getPaint().setColor(0xFF2D77A7);
		
		// A StateListDrawable uses the first entry that matches, so the selected entry comes
		// before the unselected fallback.
		stateListDrawable.addState(new int[] { android.R.attr.state_selected }, onDrawable);
	    stateListDrawable.addState(new int[] { -android.R.attr.state_selected}, offDrawable);
	    
	    CompatibilityManager.viewSetBackground(this, stateListDrawable);
	}
}
