/*
 * A TextView that fills its parent with 14sp left-aligned, vertically centered text on a white
 * background. ROUND_TYPE.NONE gives a plain color, while any other type gets a white
 * RoundedDrawable with a radius of 3 scaled by Utilities.Scaler.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;

public class RoundedTextView extends TextView {

    public final static int ROUNDED_TOP = 0, ROUNDED_BOTTOM = 1, ROUNDED_NONE = 2;

    private Utilities.Scaler scaler;
    
    @SuppressWarnings("deprecation")
	public RoundedTextView(Context context, RoundedDrawable.ROUND_TYPE type) {
        super(context);

        scaler = new Utilities.Scaler(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTextSize(14);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        if (type == RoundedDrawable.ROUND_TYPE.NONE) {
            setBackgroundColor(0xFFFFFFFF);
        } else {
            // The radius goes through the scaler so that the corners keep the same physical size
            // across screen densities.
            CompatibilityManager.viewSetBackground(this, new RoundedDrawable(0xFFFFFFFF, scaler.scale(3), type));
        }
    }
}
