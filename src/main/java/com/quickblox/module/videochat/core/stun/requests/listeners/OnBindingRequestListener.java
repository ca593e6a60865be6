package com.quickblox.module.videochat.core.stun.requests.listeners;

import java.net.InetAddress;

/**
 * Told when a binding request has been answered.
 */
public abstract class OnBindingRequestListener {

    public abstract void onComplete(String message, InetAddress address, int port);

    public void onCompleteHandler(String message, InetAddress address, int port) {
        onComplete(message, address, port);
    }
}
