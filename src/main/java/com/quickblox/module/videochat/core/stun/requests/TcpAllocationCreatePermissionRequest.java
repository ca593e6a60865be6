/*
 * Runs a TURN relay setup over one TCP control connection. It connects, sends an Allocate request
 * and reads the relay address from the reply, then sends a CreatePermission request for the
 * opponent's xor address. The listener receives the still open control socket together with the
 * relay address, so later requests can keep using that connection.
 */
package com.quickblox.module.videochat.core.stun.requests;

import com.quickblox.module.videochat.core.objects.QBVideoChat;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnAllocationCreatePermissionRequestsListener;
import com.quickblox.module.videochat.model.definition.VideoChatConstants;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.TurnMessagesGenerator;
import com.quickblox.module.videochat.model.utils.TurnMessagesProcessor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpAllocationCreatePermissionRequest extends TcpRequestRunnable {
    private static final String TAG = QBVideoChat.class.getCanonicalName();

    private OnAllocationCreatePermissionRequestsListener listener;
    private Socket connectionSocket;
    /**
     * Opponent address bytes, put unchanged into the CreatePermission message.
     */
    private byte[] xorAddress;

    public TcpAllocationCreatePermissionRequest(byte[] xorAddress, OnAllocationCreatePermissionRequestsListener listener) {
        this.listener = listener;
        this.xorAddress = xorAddress;
    }

    @Override
    public void run() {
        createConnectionSocket();

        sendAllocationRequest();
    }

    private void sendAllocationRequest() {
        byte[] allocationResponseArray = sendRequestToTurn(connectionSocket,
                TurnMessagesGenerator.getAllocationRequestMessage());

        String relayIpPort = TurnMessagesProcessor.processAllocationRequest(allocationResponseArray);
        Debugger.logConnection("relayIpPort=" + relayIpPort);

        // Permission is requested and its reply processed before the listener is told, so the
        // relay address is published only after that exchange.
        sendCreatePermissionRequest();

        listener.onComplete(connectionSocket, relayIpPort);
    }

    private void sendCreatePermissionRequest() {
        byte[] setPermissionResponseArray = sendRequestToTurn(connectionSocket,
                TurnMessagesGenerator.getGetPermissionRequestMessage(xorAddress));

        TurnMessagesProcessor.processSetPermissionRequest(setPermissionResponseArray);
    }

    private void createConnectionSocket() {
        Debugger.logConnection("createConnectionSocket new Socket()");
        connectionSocket = new Socket();
        final int port = 3478;
        InetSocketAddress serverAddress = new InetSocketAddress(VideoChatConstants.SERVER_IP, port);

        try {
            // A failed connect is only logged; the socket stays unconnected and sendRequestToTurn
            // then returns null without sending anything.
            connectionSocket.connect(serverAddress, port);
        } catch (IOException e) {
            Debugger.logError(e);
        }
    }
}
