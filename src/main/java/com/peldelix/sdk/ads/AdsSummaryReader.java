package com.peldelix.sdk.ads;

import android.content.Context;

import com.peldelix.sdk.resources.AdsSummary;

/**
 * Sets itself up from the game's ad settings; tells whether it serves ads.
 */
public interface AdsSummaryReader {

	boolean readAdsSummary(Context context, AdsSummary adsSummary);
}
