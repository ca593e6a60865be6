package com.quickblox.module.videochat.core.stun.requests.listeners;

import java.net.DatagramSocket;

/**
 * Gets the socket that made the UDP binding, still open, and the addresses it found.
 */
public interface OnUdpBindingRequestListener {

    void onComplete(DatagramSocket datagramSocket, String resultOfUDPBindingResponse);
}
