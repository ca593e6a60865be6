package com.peldelix.sdk.ads;

/**
 * An ad of the app wall: an app's icon, title and text.
 */
public interface AppWallAd extends Ad {

	String getTitle();

	String getText();
}
