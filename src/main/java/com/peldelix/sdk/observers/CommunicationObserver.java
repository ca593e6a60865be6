/*
 * Reports the outcome of a Communication to a subclass. Completion and failure both go through
 * Observer.run, which either posts them to the creating thread's looper or calls them directly,
 * depending on threadSafe.
 */
package com.peldelix.sdk.observers;

import com.peldelix.sdk.communication.Communication;

public abstract class CommunicationObserver extends Observer {

    public CommunicationObserver(boolean threadSafe) {
        super(threadSafe);
    }

    /**
     * The runnable captures the communication, so a posted call sees the same object when it runs
     * later.
     */
    public void callOnComplete(final Communication communication) {
        run(new Runnable() {
            @Override
            public void run() {
                onComplete(communication);
            }
        });
    }

    public void callOnFailure(final Communication communication) {
        run(new Runnable() {
            @Override
            public void run() {
                onFailure(communication);
            }
        });
    }

    protected abstract void onComplete(Communication communication);

    protected abstract void onFailure(Communication communication);
}
