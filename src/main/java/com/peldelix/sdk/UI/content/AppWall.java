/*
 * Lists the given app wall ads as AppWallItem rows with alternating backgrounds, built once in the
 * constructor.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AppWallItem;
import com.peldelix.sdk.ads.AppWallAd;
import com.peldelix.sdk.strings.Localisation;

import java.util.List;

/**
 * List of AppWallItems
 */
@SuppressLint("ViewConstructor")
public class AppWall extends ContentView {
	/**
	 * Rows are built from this list only in the constructor, so later changes to it add no rows.
	 */
	private List<AppWallAd> appWallAds;
	
	public AppWall(Context context, List<AppWallAd> appWallAds) {
		super(context);
		setTitle(Localisation.getStrings().AppWallTitle);
		this.appWallAds = appWallAds;
		refresh();
	}

	private void refresh() {
		// add an item for every AppWallAd in the list
		for (int i = 0, length = appWallAds.size(); i < length; i++) {
			AppWallAd ad = appWallAds.get(i);
			AppWallItem item = new AppWallItem(getContext(), ad);
			item.setBackgroundColor(i % 2 == 0 ? 0xffeaedf1 : 0xffffffff);
			addScrollingView(item);
		}
	}
}
