package com.peldelix.sdk.ads;

import android.content.Context;

/**
 * Creates interstitial ads.
 */
public interface AdProvider {

	void createAd(Context context, AdsCreatedListener adsCreatedListener);
}
