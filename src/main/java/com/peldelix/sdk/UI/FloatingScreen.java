/*
 * Sizes and centers a floating screen that stacks its header above its content, clamping each
 * dimension to the smaller of the available space and a maximum. The first dimension change also
 * plays a grow-and-fade-in animation. Closing passes to the superclass only once, and the
 * indicating hooks do nothing here.
 */
package com.peldelix.sdk.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor")
public class FloatingScreen extends Screen {
	
	boolean animate = true;
	private boolean closed = false;

	public FloatingScreen(Context context) {
		super(context, null, true);
		
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFEAEDF1);
		
		addView(header);
		addView(content);
	}

	@Override
	protected void onDimensionsChanged(int oldWidth, int newWidth, int oldHeight, int newHeight) {
		// Available space is the new size minus the margin. For example, a width of 1000 with
		// margin 40 and maximumWidth 600 gives 600, while a width of 500 gives 460.
		float availableWidth = newWidth - margin;
		float availableHeight = newHeight - margin;

		if (availableWidth < maximumWidth)
			this.width = (int) availableWidth;
		else
			this.width = (int) maximumWidth;

		if (availableHeight < maximumHeight)
			this.height = (int) availableHeight;
		else
			this.height = (int) maximumHeight;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.width, this.height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(params);

		// Each content view takes the clamped width so it fills the screen.
		for (ContentView contentView : contentViews) {
			contentView.setLayoutParams(new LinearLayout.LayoutParams(
					this.width, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		updatePosition();
		
		if(animate){
			// The flag is cleared before the animation starts, so later resizes do not replay it.
			animate = false;
			AnimationSet animation = new AnimationSet(true);
			animation.setInterpolator(new AccelerateInterpolator(1));
			animation.setDuration(256);
			animation.setFillAfter(true);
			// The pivot is half the clamped size, so the screen grows from its center.
			animation.addAnimation(new ScaleAnimation(0, 1, 0, 1, this.width/2, this.height/2));
			animation.addAnimation(new AlphaAnimation(0, 1));
			startAnimation(animation);
		}
	}

	/** Leaves the layer once, however often it is asked to close. */
	@Override
	public void close() {
		if (!closed) {
			closed = true;
			super.close();
		}
	}

	@Override
	public void startIndicating() {
	}

	@Override
	public void stopIndicating() {
	}
}
