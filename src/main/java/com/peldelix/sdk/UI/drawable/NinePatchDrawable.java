/*
 * Builds a nine-patch drawable from a Base64 string and draws it in two steps. It first renders
 * the patch into an offscreen bitmap the size of the current bounds, then copies that bitmap onto
 * the target canvas. The offscreen bitmap and canvas are kept between draws and rebuilt only when
 * the bounds' width or height changes.
 */
package com.peldelix.sdk.UI.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.peldelix.sdk.util.Log;

public class NinePatchDrawable extends android.graphics.drawable.NinePatchDrawable {
	private static BitmapFactory.Options options;
	private static byte tempStorage[] = new byte[16384];
	
	private int currentWidth, currentHeight;
	private Rect bounds;
	private Bitmap bitmap;
	private Canvas canvas;
	
	/**
	 * Synchronized because every decode shares the static options and its 16 KB temp buffer.
	 */
	public synchronized static NinePatchDrawable createFromString(Resources res, String content) {
		if (NinePatchDrawable.options == null) {
			options = new BitmapFactory.Options();
			options.inTempStorage = tempStorage;
		}
		byte bytes[] = Base64.decode(content, 0);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, NinePatchDrawable.options);
		// Tags the decoded image as XXHIGH density, so the drawable scales it relative to that
		// density.
		bitmap.setDensity(DisplayMetrics.DENSITY_XXHIGH);
		byte chunk[] = bitmap.getNinePatchChunk();
		return new NinePatchDrawable(res, bitmap, chunk);
	}
	
	private NinePatchDrawable(Resources res, Bitmap bm, byte[] chunk) {
		super(res, bm, chunk, new Rect(), null);
	}
	
	@Override
	public void draw(Canvas canvas) {
		try {
			Rect r = getBounds();
			int width = r.right - r.left;
			int height = r.bottom - r.top;
			
			// A zero width or height makes createBitmap throw, and the catch below logs it.
			if (width != currentWidth || height != currentHeight) {
				currentWidth = width;
				currentHeight = height;
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				this.canvas = new Canvas(bitmap);
				bounds = new Rect(0, 0, width, height);
			}

			// Moves the bounds to the origin so the patch fills the offscreen bitmap, then
			// restores the real bounds before copying.
			setBounds(bounds);
			super.draw(this.canvas);
			setBounds(r);
			canvas.drawBitmap(bitmap, bounds, r, getPaint());
		} catch (Exception e) { Log.e("NinePatchDrawable", e.getMessage(), e); }
	}
}
