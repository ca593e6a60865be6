package com.peldelix.sdk.operation;

import com.peldelix.sdk.observers.OperationObserver;

public abstract class Operation extends OperationBase {

    /**
     * The observer to call on success or failure
     */
    protected transient OperationObserver observer;

    /** Called to set the observer used to handle when this operation completes */
    @Override
    public void setObserver(OperationObserver observer) {
        this.observer = observer;
    }

    @Override
    protected OperationObserver getObserver() {
        return observer;
    }
}
