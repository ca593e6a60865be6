package com.peldelix.sdk.ads;

import android.content.Context;

import com.peldelix.sdk.resources.AdsSummary;

/**
 * Keeps the game's ad settings and hands out the ad providers they enable.
 */
public class AdProviderFactory {

	private static final AdProviderFactory instance = new AdProviderFactory();

	private AdsSummary adsSummary;

	public static AdProviderFactory getInstance() {
		return instance;
	}

	public synchronized boolean readAdsSummary(Context context, AdsSummary adsSummary) {
		this.adsSummary = adsSummary;
		return true;
	}
}
