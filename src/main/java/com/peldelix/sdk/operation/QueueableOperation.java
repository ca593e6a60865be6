package com.peldelix.sdk.operation;

import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.observers.QueueableOperationObserver;

import org.json.JSONException;

public abstract class QueueableOperation extends OperationBase {

    public static final int AWARD_ACHIEVEMENT = 2;
    public static final int SUBMIT_SCORE      = 3;
    public static final int SAVE              = 4;
    public static final int ADS_SUMMARY       = 5;
    public static final int UPLOAD_AVATAR     = 6;
    public static final int PUSH_NOTIFICATIONS = 7;

    /**
     * The observer to call on success, failure or queueing
     */
    protected transient QueueableOperationObserver observer;

    /** Called to override if the operation should be notifed */
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * Called to set the observer used to handle when this operation completes
     */
    @Override
    public void setObserver(OperationObserver observer) throws ClassCastException {
        this.observer = (QueueableOperationObserver) observer;
    }

    @Override
    protected QueueableOperationObserver getObserver() {
        return observer;
    }

    protected void queue() {
        Queue.getInstance().queue(this);
        if(observer != null) {
            observer.callOnQueue(this);
        }
    }

    public abstract String serialize() throws JSONException;
    public abstract void deserialize(String data) throws JSONException;

    public abstract int getOperationType();
}
