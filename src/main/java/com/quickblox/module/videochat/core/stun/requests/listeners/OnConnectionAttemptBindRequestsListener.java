package com.quickblox.module.videochat.core.stun.requests.listeners;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Gets the data connection once the relay has bound it to the opponent.
 */
public interface OnConnectionAttemptBindRequestsListener {

    void onComplete(Socket dataSocket, DataOutputStream dataOutputStream, DataInputStream dataInputStream);
}
