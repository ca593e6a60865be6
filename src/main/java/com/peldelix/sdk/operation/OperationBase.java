package com.peldelix.sdk.operation;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.observers.OperationObserver;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A base class for all the Operation objects.
 */
public abstract class OperationBase {

    /** If notify is true, {@link #notify(com.peldelix.sdk.UI.notification.NotificationManager)} should be called */
    protected transient boolean notify = true;

    /** A reference to the session, set in {@link #prepare(com.peldelix.sdk.operation.OperationHandler, com.peldelix.sdk.Session, java.util.concurrent.ThreadPoolExecutor)} */
    protected transient Session session;

    /** A reference to the communicator pool, set in {@link #prepare(com.peldelix.sdk.operation.OperationHandler, com.peldelix.sdk.Session, java.util.concurrent.ThreadPoolExecutor)} */
    protected transient ThreadPoolExecutor communicator;

    /** A reference to the operation handler, set in {@link #prepare(com.peldelix.sdk.operation.OperationHandler, com.peldelix.sdk.Session, java.util.concurrent.ThreadPoolExecutor)} */
    protected transient OperationHandler handler;

    /**
     * Called by the handler before executing the operation.
     */
    public void prepare(OperationHandler handler, Session session, ThreadPoolExecutor communicator) {
        this.handler = handler;
        this.session = session;
        this.communicator = communicator;
    }

    public boolean shouldNotify() {
        return notify;
    }

    /**
     * Shows a notification for this operation.
     */
    public abstract void notify(NotificationManager manager);

    /**
     * Called to start processing the operation.
     */
    public abstract void execute();

    /**
     * The observer that all opperations have must be compatable with the type of this observer.
     * OperationObserver being the base class
     */
    protected abstract void setObserver(OperationObserver observer);

    protected abstract OperationObserver getObserver();

    /**
     * Cancels the call of success and failure observer
     */
    public void cancel() {
        setObserver(null);
    }

    /**
     * Calls on success through the observer
     */
    protected void callObserversOnSuccess() {
        if(getObserver() != null) {
            getObserver().callOnSuccess(this);
        }
    }

    /**
     * Calls on failure through the observer
     */
    protected void callObserversOnFailure() {
        if(getObserver() != null) {
            getObserver().callOnFailure(this);
        }
    }

    public OperationHandler getHandler() {
        return handler;
    }
}
