package com.peldelix.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's default art, kept as PNG files beside this class under art/.
 */
public class Resources {

	public static final String[] LEADERBOARD_ICONS = new String[9];

	static {
		for (int i = 0; i < LEADERBOARD_ICONS.length; i++) {
			LEADERBOARD_ICONS[i] = Base64.encodeToString(getBytes("leaderboard_" + i), Base64.NO_WRAP);
		}
	}

	/**
	 * Returns the bytes of the PNG with the given name.
	 */
	public static byte[] getBytes(String name) {
		InputStream stream = Resources.class.getResourceAsStream("art/" + name + ".png");
		if (stream == null) {
			throw new IllegalArgumentException("No art named " + name);
		}
		try {
			return Utilities.readStream(stream);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Bitmap getBitmap(String name) {
		byte[] bytes = getBytes(name);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
