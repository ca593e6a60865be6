/*
 * Wraps an Ad's view in a dimmed full-screen layer with a 24-unit margin and a close button at the
 * top right. It registers itself as the ad's listener and forwards each ad callback to the game's
 * listener, which may be null. show only starts loading; close removes the layer through
 * LegacyLayer after HIDE_DELAY. A failed ad or a completed redirect closes the layer on its own.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Resources;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.Screen;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.ads.Ad;

/**
 * A full screen ad over the game with a close button; it tells the game's
 * listener what becomes of the ad.
 */
@SuppressLint("ViewConstructor")
public class InterstitialAd extends RelativeLayout implements Ad.AdListener {

	private final Ad ad;
	private final Peldelix.InterstitialAdListener listener;
	/**
	 * removed makes close call removeInterstitial at most once, whether the close button, a
	 * failure or a finished redirect asks first.
	 */
	private boolean removed;

	public InterstitialAd(Context context, Ad ad, Peldelix.InterstitialAdListener listener) {
		super(context);
		this.ad = ad;
		this.listener = listener;
		Utilities.Scaler scaler = new Utilities.Scaler(context);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundColor(0xCC000000);
		// A clickable view consumes touches, so taps on the dimmed area do not reach the game
		// underneath.
		setClickable(true);

		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		adParams.setMargins(scaler.scale(24), scaler.scale(24), scaler.scale(24), scaler.scale(24));
		addView(ad.getView(), adParams);

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(scaler.scale(40), scaler.scale(40));
		closeParams.addRule(ALIGN_PARENT_TOP);
		closeParams.addRule(ALIGN_PARENT_RIGHT);
		ImageView close = new ImageView(context);
		close.setLayoutParams(closeParams);
		close.setBackgroundColor(0xFFFFFFFF);
		close.setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
		close.setImageBitmap(Resources.getBitmap("close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		addView(close);

		ad.setAdListener(this);
	}

	/** Loads the ad; the ad shows once it is loaded. */
	public void show() {
		ad.load();
	}

	public void close() {
		if (!removed) {
			removed = true;
			LegacyLayer.getInstance().removeInterstitial(this, Screen.HIDE_DELAY);
		}
	}

	@Override
	public void onAdShown() {
		if (listener != null) {
			listener.onAdShown();
		}
	}

	@Override
	public void onAdFails() {
		// close runs before the game hears of the failure, so removal is already under way when
		// the listener is called.
		close();
		if (listener != null) {
			listener.onAdFails();
		}
	}

	@Override
	public void onAdConvertedAndRedirected() {
		// A conversion leaves the ad on screen; only onAdRedirectComplete closes it.
		if (listener != null) {
			listener.onAdConvertedAndRedirected();
		}
	}

	@Override
	public void onAdRedirectComplete() {
		close();
		if (listener != null) {
			listener.onAdRedirectComplete();
		}
	}
}
