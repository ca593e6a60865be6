/*
 * Button whose background is a StateListDrawable chosen by the BUTTON_STYLE passed to the
 * constructor. Each state is a RoundedDrawable with one color and a corner radius of 3 passed
 * through Utilities.Scaler.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.Button;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;

public class RoundedButton extends Button
{
    private float radius = 3;
    private float[] outerRadii;
    ShapeDrawable drawable;
    Utilities.Scaler scaler;
    
    public enum BUTTON_STYLE{BUTTON_FACEBOOK, BUTTON_CALL_TO_ACTION, BUTTON_FOLLOW, BUTTON_POST, MENU_ITEM, BUTTON_DENY};

    public RoundedButton(Context context, BUTTON_STYLE s)
    {
        super(context);
        scaler = new Utilities.Scaler(context);

        outerRadii = new float[] { 
                scaler.scale(radius), 
                scaler.scale(radius), 
                scaler.scale(radius), 
                scaler.scale(radius), 
                scaler.scale(radius), 
                scaler.scale(radius), 
                scaler.scale(radius), 
                scaler.scale(radius)
        };

        //same radius for all corners, no inner rect
        drawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));

        CompatibilityManager.viewSetBackground(this, getDrawable(s));
    }
    
    /**
     * StateListDrawable uses the first entry whose states match, so the pressed entry is checked
     * before the not-pressed one. FACEBOOK and DENY map the pressed state to null, leaving no
     * background while pressed. POST switches on the enabled state but uses one color for both.
     * FOLLOW and MENU_ITEM match no case and get an empty list, so they have no background at all.
     */
    private StateListDrawable getDrawable(BUTTON_STYLE style)
    {
        StateListDrawable d = new StateListDrawable();
        
        switch (style)
        {
            case BUTTON_FACEBOOK:
                RoundedDrawable offD = new RoundedDrawable(0xff3B5998, scaler.scale(3.0F));
                d.addState(new int[] { android.R.attr.state_pressed }, null);
                d.addState(new int[] { -android.R.attr.state_pressed }, offD);
                    break;
            case BUTTON_CALL_TO_ACTION:
                // CALL_TO_ACTION shows a different color while pressed than at rest.
                RoundedDrawable onD = new RoundedDrawable(0xff30B166, scaler.scale(3.0F));
                offD = new RoundedDrawable(0xff25C86A, scaler.scale(3.0F));
                d.addState(new int[] { android.R.attr.state_pressed }, onD);
                d.addState(new int[] { -android.R.attr.state_pressed }, offD);
                    break;
            case BUTTON_DENY:
                offD = new RoundedDrawable(0xffFA5A59, scaler.scale(3.0F));
                d.addState(new int[] { android.R.attr.state_pressed }, null);
                d.addState(new int[] { -android.R.attr.state_pressed }, offD);
                    break;
            case BUTTON_POST:
                onD = new RoundedDrawable(0xff488EE7, scaler.scale(3.0F));
                offD = new RoundedDrawable(0xff488EE7, scaler.scale(3.0F));
                d.addState(new int[] { android.R.attr.state_enabled }, onD);
                d.addState(new int[] { -android.R.attr.state_enabled }, offD);
                break;
        }
        return d;
    }
}
