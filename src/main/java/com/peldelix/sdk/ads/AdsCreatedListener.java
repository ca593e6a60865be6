package com.peldelix.sdk.ads;

import java.util.List;

/**
 * Receives the ads that a provider created: null when it failed, maybe none.
 */
public interface AdsCreatedListener {

	void onAdsCreated(List<Ad> ads);
}
