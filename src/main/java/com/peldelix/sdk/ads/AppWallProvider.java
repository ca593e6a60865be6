package com.peldelix.sdk.ads;

import android.content.Context;

/**
 * Creates the ads of the app wall.
 */
public interface AppWallProvider {

	void createAppWall(Context context, AdsCreatedListener adsCreatedListener);
}
