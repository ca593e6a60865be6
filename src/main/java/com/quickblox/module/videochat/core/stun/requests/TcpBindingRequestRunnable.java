/*
 * Sends a binding request to the TURN server over a new TCP connection and reports the result as
 * one comma-separated string. The string holds two fixed host:port entries followed by the hex
 * form of the bytes that processBindingResponse extracts from the reply.
 */
package com.quickblox.module.videochat.core.stun.requests;

import com.quickblox.module.videochat.core.stun.requests.listeners.OnBindingRequestListener;
import com.quickblox.module.videochat.model.definition.VideoChatConstants;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.TurnMessagesGenerator;
import com.quickblox.module.videochat.model.utils.TurnMessagesProcessor;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpBindingRequestRunnable extends TcpRequestRunnable {
    private OnBindingRequestListener listener;
    private Socket connectionSocket;

    public TcpBindingRequestRunnable(OnBindingRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Blocks until a non-null reply has arrived, because of the retry loop in
        // sendBindingRequest, unless the socket never connected.
        final byte[] xorAddress = sendBindingRequest();
        if (xorAddress == null) {
            return;
        }

        // Only the third, hex field depends on the server's reply.
        String fullPublicMappedAddress = "/203.0.113.10:348,/203.0.113.10:348," + VideoChatUtils.bytesToHex(xorAddress);

        Debugger.logConnection("sendBindingRequest");

        // The address and port arguments are not filled in, so listeners receive null and 0 and
        // only the string carries the result.
        listener.onCompleteHandler(fullPublicMappedAddress, null, 0);
    }

    private byte[] sendBindingRequest() {
        byte[] bindingResponseArray = null;
        createConnectionSocket();

        Debugger.logConnection(connectionSocket.isConnected() ? "connected" : "false");

        // retry until the TURN server answers the binding request
        while (bindingResponseArray == null) {
            if (!connectionSocket.isConnected()) {
                return null;
            }
            bindingResponseArray = sendRequestToTurn(connectionSocket, TurnMessagesGenerator.getBindingRequestMessage());
        }

        return TurnMessagesProcessor.processBindingResponse(bindingResponseArray);
    }

    public void createConnectionSocket() {
        Debugger.logConnection("createConnectionSocket new Socket()");
        connectionSocket = new Socket();
        final int port = 3478;
        InetSocketAddress serverAddress = new InetSocketAddress(VideoChatConstants.SERVER_IP, port);

        try {
            // A connect failure is only logged and leaves the socket unconnected.
            connectionSocket.connect(serverAddress, port);
        } catch (IOException e) {
            Debugger.logConnection(e.getMessage());
        }
    }
}
