/*
 * Base for every observer here; at construction it decides once whether callbacks are posted to
 * the constructing thread's looper or run synchronously on the caller's thread.
 */
package com.peldelix.sdk.observers;

import android.os.Handler;
import android.os.Looper;

public abstract class Observer {

    private Handler handler;

    public Observer(boolean threadSafe) {
        if(threadSafe) {
            if(Looper.myLooper() == null) {
                throw new IllegalThreadStateException("Thread safe observers can not be created on threads without a looper");
            } else {
                handler = new Handler(Looper.myLooper());
            }
        }
    }

    protected void run(Runnable r) {
        // With a handler the callback runs later and asynchronously; without one it has finished
        // before run returns.
        if(handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }
}
