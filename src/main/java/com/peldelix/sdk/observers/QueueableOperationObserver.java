/*
 * Adds a third outcome for queueable operations: callOnQueue reports, under the same posting rule
 * as success and failure, that an operation was stored in the offline Queue.
 */
package com.peldelix.sdk.observers;

import com.peldelix.sdk.operation.OperationBase;

public abstract class QueueableOperationObserver extends OperationObserver {

    public QueueableOperationObserver(boolean threadSafe) {
        super(threadSafe);
    }

    public void callOnQueue(final OperationBase operation) {
        run(new Runnable() {
            @Override
            public void run() {
                onQueue(operation);
            }
        });
    }

    protected abstract void onQueue(OperationBase operation);
}
