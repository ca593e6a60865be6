package com.peldelix.sdk.quickblox;

/**
 * The SDK's chat over QuickBlox.
 */
public class QuickBlox {

	/** The QuickBlox application's credentials, from the settings peldelix.quickblox.*. */
	public static final String APP_ID = System.getProperty("peldelix.quickblox.appId", "");
	public static final String AUTH_KEY = System.getProperty("peldelix.quickblox.authKey", "");
	public static final String AUTH_SECRET = System.getProperty("peldelix.quickblox.authSecret", "");
}
