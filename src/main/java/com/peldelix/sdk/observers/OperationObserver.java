/*
 * Receives an operation's success or failure. callOnSuccess and callOnFailure wrap the abstract
 * handlers in Observer.run, so they are either posted to the thread that built the observer or
 * invoked directly on the reporting thread. OperationBase reaches them through
 * callObserversOnSuccess and callObserversOnFailure.
 */
package com.peldelix.sdk.observers;

import com.peldelix.sdk.operation.OperationBase;

public abstract class OperationObserver extends Observer {

    public OperationObserver(boolean threadSafe) {
        super(threadSafe);
    }

    public void callOnSuccess(final OperationBase operation) {
        run(new Runnable() {
            @Override
            public void run() {
                onSuccess(operation);
            }
        });
    }

    public void callOnFailure(final OperationBase operation) {
        run(new Runnable() {
            @Override
            public void run() {
                onFailure(operation);
            }
        });
    }

    protected abstract void onSuccess(OperationBase operation);

    protected abstract void onFailure(OperationBase operation);
}
