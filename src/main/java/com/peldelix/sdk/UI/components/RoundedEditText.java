/*
 * An editable text field that fills its parent, shows 14sp grey text with a lighter hint,
 * left-aligned and vertically centered, on a white background. The int mode picks the background:
 * ROUNDED_NONE gives a plain white color, and the other constants go through generateDrawable,
 * which maps them to a RoundedDrawable type with a radius of 3 scaled by Utilities.Scaler.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;

public class RoundedEditText extends CustomEditText {

    /**
     * Mode values for the constructor; generateDrawable translates them into
     * RoundedDrawable.ROUND_TYPE values.
     */
    public final static int ROUNDED_TOP = 0, ROUNDED_BOTTOM = 1, ROUNDED_NONE = 2, ROUNDED = 3;

    private Utilities.Scaler scaler;
    
    @SuppressWarnings("deprecation")
	public RoundedEditText(Context context, int mode) {
        super(context);

        // Must be created before generateDrawable and setCompoundDrawable, both of which read it.
        scaler = new Utilities.Scaler(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTextSize(14);
        setTextColor(0xFF9EA6B2);
        setHintTextColor(0xFFCFD3D9);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        if (mode == ROUNDED_NONE) {
            setBackgroundColor(0xFFFFFFFF);
        } else {
            CompatibilityManager.viewSetBackground(this, generateDrawable(mode));
        }
    }
    
    /**
     * Maps ROUNDED_TOP, ROUNDED_BOTTOM and ROUNDED to a white RoundedDrawable; any other mode
     * value returns null.
     */
    private Drawable generateDrawable(int mode) {
    	RoundedDrawable drawable = null;
    	
    	int radius = scaler.scale(3);
    	switch (mode) {
    	case ROUNDED_TOP:
    		drawable = new RoundedDrawable(0xFFFFFFFF, radius, RoundedDrawable.ROUND_TYPE.ROUNDED_TOP);
    		break;
    	case ROUNDED_BOTTOM:
    		drawable = new RoundedDrawable(0xFFFFFFFF, radius, RoundedDrawable.ROUND_TYPE.ROUNDED_BOTTOM);
    		break;
    	case ROUNDED:
    		drawable = new RoundedDrawable(0xFFFFFFFF, radius, RoundedDrawable.ROUND_TYPE.ROUNDED);
    		break;
    	}
    	
    	return drawable;
    }
    
    /**
     * Uses each drawable's intrinsic size for its bounds and puts a scaled gap of 8 between the
     * icons and the text.
     */
    public void setCompoundDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom){
    	setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    	setCompoundDrawablePadding(scaler.scale(8));
    }
}
