/*
 * Signals, with no arguments, that a resource changed, delivering onResourceChanged either posted
 * to the creating thread's looper or directly.
 */
package com.peldelix.sdk.observers;

public abstract class ResourceChangedObserver extends Observer {

    public ResourceChangedObserver(boolean threadSafe) {
        super(threadSafe);
    }

    public void callOnResourceChanged() {
        run(new Runnable() {
            @Override
            public void run() {
                onResourceChanged();
            }
        });
    }

    protected abstract void onResourceChanged();
}
