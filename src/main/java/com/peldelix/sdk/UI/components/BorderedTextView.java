/*
 * A TextView preset with 12 sp text, a reddish text colour, a light grey background and left,
 * vertically centred text; scale() converts density-independent values to pixels.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BorderedTextView extends TextView {

    /**
     * The field initialiser runs after super(context), so getContext() already returns the context
     * here.
     */
    private float scale = getContext().getResources().getDisplayMetrics().density;

    public BorderedTextView(Context context)
    {
        super(context);

        this.setTextSize(12);
        this.setTextColor(0xfffa5a59);
        this.setBackgroundColor(0xfff6f6f6);
        this.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
    }

    protected int scale(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel. Example: density 1.5 and value
        // 15 give 22.5 + 0.5 = 23.
        return (int) (value * this.scale + 0.5);
    }

}
