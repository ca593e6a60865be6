/*
 * Static helpers for Android calls whose form differs between versions; only the background setter
 * branches on the API level.
 */
package com.peldelix.sdk.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Calls whose form differs between Android versions.
 */
public class CompatibilityManager {

	@SuppressWarnings("deprecation")
	public static void viewSetBackground(View view, Drawable drawable) {
		// View.setBackground exists from API 16; older versions need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	@SuppressWarnings("deprecation")
	public static Point getDisplaySize(Context context) {
		Point size = new Point();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// getSize writes the display's width and height in pixels into the Point passed in.
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}
}
