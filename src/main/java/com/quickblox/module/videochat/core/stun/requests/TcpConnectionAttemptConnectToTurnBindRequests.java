/*
 * Completes the waiting side of a TURN TCP relay. It waits on the control connection for the
 * server's ConnectionAttempt message and takes the connection id from it. It then opens a second
 * TCP connection to the server and sends a ConnectionBind request with that id. On success the
 * listener receives the new data socket together with the streams that the base class opened on
 * it, ready for media.
 */
package com.quickblox.module.videochat.core.stun.requests;

import com.quickblox.module.videochat.core.objects.QBVideoChat;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnConnectionAttemptBindRequestsListener;
import com.quickblox.module.videochat.model.definition.VideoChatConstants;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.TurnMessagesGenerator;
import com.quickblox.module.videochat.model.utils.TurnMessagesProcessor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnectionAttemptConnectToTurnBindRequests extends TcpRequestRunnable {
    private static final String TAG = QBVideoChat.class.getCanonicalName();

    private OnConnectionAttemptBindRequestsListener listener;
    private Socket connectionSocket;
    /**
     * Second connection to the server; after the bind it is the socket that carries the relayed
     * data.
     */
    private Socket dataSocket;

    public TcpConnectionAttemptConnectToTurnBindRequests(Socket connectionSocket, OnConnectionAttemptBindRequestsListener listener) {
        this.connectionSocket = connectionSocket;
        this.listener = listener;
    }

    @Override
    public void run() {
        checkForConnectionAttempt();
    }

    private void checkForConnectionAttempt() {
        try {
            // If the control socket never connected, nothing happens and the listener is never
            // called.
            if (connectionSocket.isConnected()) {
                DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(connectionSocket.getInputStream()));
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(outStream);
                byte[] buffer = new byte[BUFFER_LENGTH];

                // Loops until a read yields bytes, or the stream ends; that first chunk, up to
                // BUFFER_LENGTH bytes, is taken as the whole ConnectionAttempt message.
                while (true) {
                    int read = dataInputStream.read(buffer);
                    if (read != -1) {
                        dos.write(buffer, 0, read); // used to translate data to ByteArray
                        dos.flush();

                        if (outStream.toByteArray() != null) {
                            Debugger.logConnection("ConnectionAttempt");
                            dos.close();
                            // Closing a ByteArrayOutputStream leaves its contents intact, so
                            // toByteArray below still returns the bytes read.
                            outStream.close();

                            connectToTurn(TurnMessagesProcessor.processConnectionAttempt(outStream.toByteArray()));
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            Debugger.logConnection(e.getMessage());
        }
    }

    private void connectToTurn(byte[] connectionID) {

        createDataSocket();

        // A failed connect leaves the socket unconnected and skips the bind, so the listener is
        // not called.
        if (dataSocket.isConnected()) {
            Debugger.logConnection("ConnectionToTurn");
            sendConnectionBindRequest(connectionID);
        }
    }

    private void sendConnectionBindRequest(byte[] connectionId) {
        Debugger.logConnection("ConnectionBindRequest");
        byte[] connectionBindResponseArray = sendRequestToTurn(dataSocket,
                TurnMessagesGenerator.getConnectionBindRequestMessage(connectionId));

        TurnMessagesProcessor.processConnectionBindResponse(connectionBindResponseArray);

        // dataOutputStream and dataInputStream are the inherited fields that sendRequestToTurn has
        // just opened on dataSocket, so the listener gets the streams of the data connection, not
        // the control one.
        listener.onComplete(dataSocket, dataOutputStream, dataInputStream);
    }

    public void createDataSocket() {
        try {
            InetAddress turnAddress = InetAddress.getByName(VideoChatConstants.SERVER_IP);
            final int turnPort = 3478;

            Debugger.logConnection("createDataSocket new Socket()");
            dataSocket = new Socket();
            Debugger.logConnection(turnAddress == null ? "createDataSocket failed - turnAddress == null" : "createDataSocket success");
            InetSocketAddress serverAddress = new InetSocketAddress(turnAddress.getHostAddress().replace("/", ""), turnPort);
            dataSocket.connect(serverAddress, turnPort);

        } catch (IOException e) {
            Debugger.logError(e);
        }
    }
}
