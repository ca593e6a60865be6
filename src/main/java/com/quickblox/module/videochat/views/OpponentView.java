/*
 * Draws the latest JPEG frame from the remote side, stretched to fill this surface.
 * applyOpponentVideoData stores a copy of each accepted payload. A render thread is created in
 * surfaceCreated, started in surfaceChanged, and repeatedly locks the canvas to decode and draw
 * the stored bytes. surfaceDestroyed clears the bytes, stops the loop and waits for the thread to
 * finish.
 */
package com.quickblox.module.videochat.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class OpponentView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = OpponentView.class.getSimpleName();

    /**
     * Set once the surface exists; RGB_565 uses 2 bytes per pixel instead of the 4 used by
     * ARGB_8888.
     */
    private BitmapFactory.Options bmpOptions;
    private ApplyOpponentImageThread applyOpponentImageThread;
    /**
     * Replaced with a new array rather than filled in place, so the render thread reads either the
     * old frame or the new one.
     */
    private volatile byte[] data;

    class ApplyOpponentImageThread extends Thread {

        private volatile boolean run = false;
        private SurfaceHolder surfaceHolder;

        public ApplyOpponentImageThread(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        }

        public void setRunning(boolean run) {
            this.run = run;
        }

        @Override
        public void run() {
            // Redraws continuously, whether or not new data has arrived, until setRunning(false)
            // is called.
            while (run) {
                Log.v(TAG, "1");
                Canvas canvas = null;
                try {
                    canvas = surfaceHolder.lockCanvas(null);

                    // Drawing is done while holding the holder's monitor.
                    synchronized (surfaceHolder) {
                        draw(canvas);
                    }
                } finally {
                    if (canvas != null) {
                        try {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (IllegalArgumentException ignore) {
                        }
                    }
                }
                Log.v(TAG, "2");
            }
        }
    }

    public OpponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void applyOpponentVideoData(byte[] data) {
        Log.v(TAG, "applyOpponentVideoData");

        // Null payloads and payloads shorter than 100 bytes are dropped, so the last frame stays
        // on screen.
        if (data != null && data.length >= 100) {
            this.data = null;
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Log.v(TAG, "onDraw 1: " + (Looper.getMainLooper() == Looper.myLooper()));

        try {
            // Before the first frame, data is null; the resulting NullPointerException is
            // swallowed, as is OutOfMemoryError, so that pass draws nothing.
            Bitmap mutableBmp = BitmapFactory.decodeByteArray(data, 0, data.length, bmpOptions);
            Bitmap background = Bitmap.createScaledBitmap(mutableBmp, canvas.getWidth(),
                    canvas.getHeight(), true);
            canvas.drawBitmap(background, 0, 0, null);
        } catch (NullPointerException e) {
        } catch (OutOfMemoryError ignore) {
        }
        Log.v(TAG, "onDraw 2");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.v(TAG, "surfaceCreated");

        bmpOptions = new BitmapFactory.Options();
        // The surface is locked once only to read its size into the options, then posted back.
        Canvas c = getHolder().lockCanvas();
        bmpOptions.outHeight = c.getHeight();
        bmpOptions.outWidth = c.getWidth();
        bmpOptions.inDither = false;
        bmpOptions.inPurgeable = true;
        bmpOptions.inInputShareable = true;
        bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        getHolder().unlockCanvasAndPost(c);

        applyOpponentImageThread = new ApplyOpponentImageThread(getHolder());
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.v(TAG, "surfaceChanged");

        // Starts the thread only on the first change, because a thread object cannot be started
        // twice.
        if (!applyOpponentImageThread.isAlive()) {
            applyOpponentImageThread.setRunning(true);
            applyOpponentImageThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.v(TAG, "surfaceDestroyed");

        // Clearing data first means later passes draw nothing. The join is retried until the
        // render thread has finished, even if interrupted.
        boolean retry = true;
        data = new byte[0];
        applyOpponentImageThread.setRunning(false);
        while (retry) {
            try {
                applyOpponentImageThread.join();
                retry = false;
            } catch (InterruptedException ignored) {

            }
        }
    }
}
