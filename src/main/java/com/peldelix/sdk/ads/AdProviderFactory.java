package com.peldelix.sdk.ads;

import android.content.Context;

import com.peldelix.sdk.ads.blutrumpet.BluTrumpetProvider;
import com.peldelix.sdk.resources.AdsSummary;

/**
 * Sets up the ad provider that the game's ad settings enable and hands it out.
 */
public class AdProviderFactory {

	private static final AdProviderFactory instance = new AdProviderFactory();

	private BluTrumpetProvider provider;

	public static AdProviderFactory getInstance() {
		return instance;
	}

	public synchronized boolean readAdsSummary(Context context, AdsSummary adsSummary) {
		BluTrumpetProvider provider = new BluTrumpetProvider();
		boolean enabled = adsSummary.isEnabled() && provider.readAdsSummary(context, adsSummary);
		this.provider = enabled ? provider : null;
		return enabled;
	}

	/** The interstitial ad provider, or null while the game has no ads. */
	public synchronized AdProvider getAdProvider() {
		return provider;
	}

	/** The app wall's provider, or null while the game has no ads. */
	public synchronized AppWallProvider getAppWallProvider() {
		return provider;
	}
}
