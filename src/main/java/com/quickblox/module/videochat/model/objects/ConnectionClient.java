package com.quickblox.module.videochat.model.objects;

import com.quickblox.module.videochat.core.stun.requests.listeners.OnBindingRequestListener;

/**
 * Connects the two sides of a call.
 */
public interface ConnectionClient {

    void startConnecting(OnBindingRequestListener onBindingRequestListener);

    void stopConnecting();
}
