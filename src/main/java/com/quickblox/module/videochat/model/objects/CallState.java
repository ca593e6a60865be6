package com.quickblox.module.videochat.model.objects;

/**
 * The states of a call that the app's listener is told of.
 */
public enum CallState {
    ACCEPT, ON_ACCEPT_BY_USER, ON_REJECTED_BY_USER, ON_DID_NOT_ANSWERED, ON_CANCELED_CALL,
    ON_START_CONNECTING, ON_CONNECTED, ON_CALL_END
}
