package com.peldelix.sdk.ads;

import android.view.View;

/**
 * An ad: its view shows once it is loaded; a tap on the view follows the ad.
 */
public interface Ad {

	/** Listener told what becomes of an ad. */
	interface AdListener {
		void onAdShown();

		void onAdFails();

		void onAdConvertedAndRedirected();

		void onAdRedirectComplete();
	}

	void setAdListener(AdListener adListener);

	void load();

	View getView();
}
