/*
 * Keeps an off-screen ARGB copy of a view's rendering so touch points can be tested against its
 * opaque pixels. scheduleUpdate interrupts a low-priority worker thread, which waits 400 ms and
 * then posts update to the view's thread to redraw the copy. Requests that arrive during that wait
 * restart it, so a burst of calls yields one redraw. hitTest reads the copy, and dispose stops the
 * worker, which then drops the view, bitmap and canvas.
 */
package com.peldelix.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class HitMask {

    /**
     * Posted through View.post so that drawing happens on the view's own thread and not on the
     * worker.
     */
    private Runnable update = new Runnable() {

        @Override
        public void run() {
            update();
        }

    };
    private Thread thread;
    private volatile boolean shouldContinue;
    private volatile boolean scheduled;
    private View view;
    private int width, height;
    private Bitmap bitmap;
    private Canvas canvas;

    public HitMask(View view) {
        this.view = view;
        shouldContinue = true;
        thread = new Thread() {

            @Override
            public void run() {
                while (shouldContinue) {
                    try {
                        synchronized (thread) {
                            // The worker sleeps here until interrupted; an interrupt raised while
                            // it is not waiting stays pending, so the next wait throws at once and
                            // the request is not lost.
                            wait();
                        }
                    } catch (InterruptedException e) {
                        // Interrupted by scheduleUpdate: debounce further requests before redrawing.
                        scheduled = true;
                        loop: while (shouldContinue) {
                            try {
                                synchronized (thread) {
                                    sleep(400);
                                }
                                if (scheduled) {
                                    HitMask.this.view.post(update);
                                }
                                break loop;
                            } catch (InterruptedException ee) {
                                // A new request during the 400 ms sleep leaves scheduled true, so
                                // the loop sleeps again; the redraw comes 400 ms after the last
                                // request.
                                if (!scheduled) {
                                    break loop;
                                }
                            }
                        }
                    }
                }
                // Holds the same monitor as update and hitTest, so the fields are never cleared
                // while either of them is running.
                synchronized (HitMask.this) {
                    HitMask.this.view = null;
                    bitmap = null;
                    canvas = null;
                }
            }

        };
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public synchronized void scheduleUpdate() {
        thread.interrupt();
    }

    private synchronized void update() {
        if (view != null) {
            // When the size has not changed, the bitmap is reused and erased to transparent so the
            // old drawing does not show through.
            if (view.getWidth() == width && view.getHeight() == height) {
                if (bitmap != null) {
                    bitmap.eraseColor(Color.TRANSPARENT);
                }
            } else {
                width = view.getWidth();
                height = view.getHeight();
                // A zero-size view frees the bitmap, and hitTest then answers false because its
                // bounds check fails.
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);
                } else {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = null;
                    canvas = null;
                }
            }
            if (width > 0 && height > 0) {
                view.draw(canvas);
            }
            scheduled = false;
        }
    }

    /**
     * Clearing shouldContinue before the interrupt makes both loops in the worker exit instead of
     * scheduling another redraw.
     */
    public synchronized void dispose() {
        shouldContinue = false;
        scheduleUpdate();
    }

    public synchronized boolean hitTest(int x, int y) {
        // Only the alpha byte is tested: a pixel of 0x80FF0000 gives 0x80 and counts as a hit, and
        // a fully transparent pixel does not.
        return y >= 0 && y < height && x >= 0 && x < width && ((bitmap.getPixel(x, y) & 0xff000000) >>> 24) != 0;
    }

}
