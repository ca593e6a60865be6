/*
 * Handle drawn by a SlidingScreen, built from two stacked image views: a steady image, with a
 * pulse image added after it so it draws on top. updatePosition swaps both bitmaps between a left
 * pair and a right pair, so it must run before either view shows anything. startIndicating and
 * stopIndicating show and hide a fading pulse over the steady image.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peldelix.sdk.UI.SlidingScreen;
import com.peldelix.sdk.Utilities;

@SuppressLint("ViewConstructor")
public class DefaultSocialBarHandle extends FrameLayout implements SlidingScreen.Handle {
    private Bitmap handleLeftNormal;
    private Bitmap handleLeftPulse;
    private Bitmap handleRightNormal;
    private Bitmap handleRightPulse;

    private ImageView normal;
    private ImageView pulse;

    private AlphaAnimation alphaAnimation;

    public DefaultSocialBarHandle(Context context, Bitmap handleLeftNormal, Bitmap handleLeftPulse,
            Bitmap handleRightNormal, Bitmap handleRightPulse) {
        super(context);

        this.handleLeftNormal = handleLeftNormal;
        this.handleLeftPulse = handleLeftPulse;
        this.handleRightNormal = handleRightNormal;
        this.handleRightPulse = handleRightPulse;

        this.normal = new ImageView(context);
        this.addView(normal);

        this.pulse = new ImageView(context);
        this.addView(pulse);
        pulse.setVisibility(GONE);

        // Fades the pulse from opaque to transparent over 1000 ms, then REVERSE plays it back,
        // repeating without end. One full fade out and in takes 2 seconds.
        alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
    }

    @Override
    public void updatePosition(int position) {
        Utilities.Scaler scaler = new Utilities.Scaler(getContext());
        // position 2 uses the left-hand handle images
        Bitmap bitmap = position == 2 ? handleLeftNormal : handleRightNormal;
        normal.setImageBitmap(bitmap);
        // Each side is a third of the bitmap's pixel size, using integer division, before scaling.
        // A 100 x 60 bitmap gives 33 x 20, which is then passed to scaler.scale.
        normal.setLayoutParams(new LayoutParams(scaler.scale(bitmap.getWidth() / 3),scaler.scale(bitmap.getHeight() / 3)));

        bitmap = position == 2 ? handleLeftPulse : handleRightPulse;
        pulse.setImageBitmap(bitmap);
        pulse.setLayoutParams(new LayoutParams(scaler.scale(bitmap.getWidth() / 3),scaler.scale(bitmap.getHeight() / 3)));
    }

    @Override
        public void startIndicating() {
            pulse.startAnimation(alphaAnimation);
            // The animation is started before the view is made visible, and it keeps running until
            // stopIndicating clears it.
            pulse.setVisibility(VISIBLE);
        }

    @Override
    public void stopIndicating() {
        pulse.setVisibility(GONE);
        // Both steps are needed: hiding alone would leave the infinite animation attached, and
        // clearing alone would leave the pulse shown.
        pulse.clearAnimation();
    }
}
