package com.quickblox.module.videochat.core.stun.requests.listeners;

import java.net.Socket;

/**
 * Gets the control connection and the relay's "ip:port" once the allocation and the
 * permission are made.
 */
public interface OnAllocationCreatePermissionRequestsListener {

    void onComplete(Socket connectionSocket, String relayIpPort);
}
