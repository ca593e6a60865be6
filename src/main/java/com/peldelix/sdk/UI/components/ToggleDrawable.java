/*
 * A LevelListDrawable built from two images decoded from byte arrays: level 0 shows the off image
 * and level 1 shows the on image, so callers toggle it with setLevel(0) or setLevel(1).
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;

public class ToggleDrawable extends LevelListDrawable{
	
	public ToggleDrawable(Context context, byte[] offDrawable, byte[] onDrawable) {
		
		// Both arrays must hold decodable image data; decodeByteArray returns null otherwise, and
		// Bitmap.createBitmap then fails.
		Bitmap bmp = BitmapFactory.decodeByteArray(offDrawable, 0, offDrawable.length);
		Drawable notificationButton = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(bmp));
		addLevel(0, 0, notificationButton);
		
		bmp = BitmapFactory.decodeByteArray(onDrawable, 0, onDrawable.length);
		Drawable notificationButtonNew = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(bmp));
		addLevel(1, 1, notificationButtonNew);
		
	}
	
	/**
	 * Returns this same instance.
	 */
	public LevelListDrawable getToggleDrawable(){
		
		return this;
		
	}

}
