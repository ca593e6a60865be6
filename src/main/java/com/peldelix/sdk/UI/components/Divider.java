/*
 * Full-width horizontal rule one scaled unit tall in the grey 0xffcfd3d9. Its layout params are
 * set in the constructor, so callers only need to add it.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.peldelix.sdk.Utilities;

public class Divider extends View {
    private Utilities.Scaler scaler;

    public Divider(Context context) {
        super(context);
        scaler = new Utilities.Scaler(context);

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaler.scale(1)));
        this.setBackgroundColor(0xffcfd3d9);
    }

}
