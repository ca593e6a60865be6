package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A full screen ad over the game.
 */
@SuppressLint("ViewConstructor")
public class InterstitialAd extends RelativeLayout {

	public InterstitialAd(Context context) {
		super(context);
	}
}
