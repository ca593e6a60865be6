package com.peldelix.sdk.ads.blutrumpet;

import android.content.Context;

import com.peldelix.sdk.ads.AppWallAd;

/**
 * A BluTrumpet ad of the app wall: an image ad with an app's title and text.
 */
public class BluTrumpetAppWall extends BluTrumpetAd implements AppWallAd {

	private String title;
	private String text;

	public BluTrumpetAppWall(Context context, String media, String impressionUrl, String clickUrl) {
		super(context, media, impressionUrl, clickUrl);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getText() {
		return text;
	}
}
