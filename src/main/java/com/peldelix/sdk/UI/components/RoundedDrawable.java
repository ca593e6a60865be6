/*
 * A ShapeDrawable filled with one color whose corners are rounded by one radius, either on all
 * four corners, on one side's two corners, or as chosen by a ROUND_TYPE. Both constructors set the
 * color, radius and type fields before calling init, which reads them to build a RoundRectShape
 * from generateRadii and to set the paint color.
 */
package com.peldelix.sdk.UI.components;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class RoundedDrawable extends ShapeDrawable {

    private int color;
    private float radius;
    /**
     * Default used by the two-argument constructor, which rounds all four corners.
     */
    private ROUND_TYPE type = ROUND_TYPE.ROUNDED;

    public static enum ROUND_TYPE {
        ROUNDED, ROUNDED_TOP, ROUNDED_BOTTOM, ROUNDED_LEFT, ROUNDED_RIGHT, NONE
    }
    
    public RoundedDrawable(int color, float radius) {
        this.color = color;
        this.radius = radius;

        init();
    }

    public RoundedDrawable(int color, float radius, ROUND_TYPE type) {
        this.color = color;
        this.type = type;
        this.radius = radius;

        init();
    }

    private void init() {
        setShape(new RoundRectShape(generateRadii(type), null, null));
        getPaint().setColor(color);
    }

    /**
     * Builds the eight outer radii as x/y pairs in RoundRectShape corner order: top-left,
     * top-right, bottom-right, bottom-left. For example, ROUNDED_RIGHT with radius 6 gives
     * {0,0,6,6,6,6,0,0}, so only the two right corners curve.
     */
    private float[] generateRadii(ROUND_TYPE type) {
        float[] outerRadii = new float[] {};
        switch (type) {
            case ROUNDED:
                outerRadii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
                break;

            case ROUNDED_TOP:
                outerRadii = new float[] { radius, radius, radius, radius, 0, 0, 0, 0 };
                break;

            case ROUNDED_BOTTOM:
                outerRadii = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
                break;

            case ROUNDED_RIGHT:
                outerRadii = new float[] { 0, 0, radius, radius, radius, radius, 0, 0 };
                break;

            case ROUNDED_LEFT:
                outerRadii = new float[] { radius, radius, 0, 0, 0, 0, radius, radius };
                break;

            default:
                break;
        }
        return outerRadii;
    }
}
