/*
 * Draws a bitmap centre-cropped to a square whose side is the smaller view dimension. It is drawn
 * either as a circle, through a BitmapShader, or as a plain square, with an optional stroke
 * border. setBitmap and onSizeChanged both call prepareBitmap, which does nothing until a bitmap
 * and a non-zero size are both known, so calls can come in either order.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

public class AvatarView extends View {

    /**
     * Carries the shader over the cropped bitmap, so drawing an oval with it paints a round
     * avatar.
     */
    private Paint paint = new Paint();
    private Paint border;
    private RectF rectF;
    private RectF borderRectF;

    private Bitmap bitmap;
    private Bitmap preparedBitmap;
    /**
     * Side of the square drawing area; 0 until the first layout.
     */
    private int size;

    private boolean isRound;
    private boolean hasBorder;


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        prepareBitmap();
        invalidate();
    }

    public void setRound(boolean isRound) {
        this.isRound = isRound;

        invalidate();
    }

    public void setBorderSize(float size) {
        border.setStrokeWidth(size);
        // Setting a width or a colour turns the border on; there is no setter that turns it off.
        hasBorder = true;

        prepareBorderRectF();
        invalidate();
    }

    public void setBorderColor(int color) {
        border.setColor(color);
        hasBorder = true;

        invalidate();
    }


    public AvatarView(Context context)
    {
        super(context);

        paint.setAntiAlias(true);

        border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Example: a 200 by 120 view gives size 120, and drawing uses the top-left 120 by 120
        // square.
        size = Math.min(w, h);
        rectF = new RectF(0, 0, size, size);

        prepareBitmap();
        prepareBorderRectF();
    }

    private void prepareBitmap(){
        if (bitmap == null || size == 0) return;

        // Scales so the shorter bitmap side equals size. Example: a 300 by 150 bitmap with size
        // 120 gives scale 0.8 and a 240 by 120 image. The next crop then starts at x = 60, y = 0.
        float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.round(scale * bitmap.getWidth());
        int height = Math.round(scale * bitmap.getHeight());

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // Cuts the centred size-by-size square from the scaled image, so the shader covers exactly
        // rectF.
        preparedBitmap = Bitmap.createBitmap(scaledBitmap, (width - size) / 2, (height - size) / 2, size, size);

        paint.setShader(new BitmapShader(preparedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    private void prepareBorderRectF() {
        // Needs rectF from onSizeChanged; a border set before layout is placed on the next size
        // change.
        if (rectF == null) return;

        borderRectF = new RectF(rectF);
        // A stroke is centred on its path, so each edge moves in by half the width to keep the
        // whole border inside rectF. Example: width 4 moves each edge in by 2.
        borderRectF.left += border.getStrokeWidth() / 2;
        borderRectF.top += border.getStrokeWidth() / 2;
        borderRectF.right -= border.getStrokeWidth() / 2;
        borderRectF.bottom -= border.getStrokeWidth() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;

        if (isRound) {
            // The oval is filled by the shader paint, which clips the square bitmap to a circle.
            canvas.drawOval(rectF, paint);
            if (hasBorder) canvas.drawOval(borderRectF, border);
        }
        else {
            // Drawn at the origin with no paint, so the square mode ignores the shader.
            canvas.drawBitmap(preparedBitmap, 0, 0, null);
            if (hasBorder) canvas.drawRect(borderRectF, border);
        }
    }

}
