/*
 * Base class for the TURN request runnables: sendRequestToTurn writes one request on a connected
 * socket and returns whatever a single read brings back. It keeps the streams it opened in
 * protected fields, so subclasses can pass the streams of the last socket they used on to their
 * listeners.
 */
package com.quickblox.module.videochat.core.stun.requests;

import com.quickblox.module.videochat.core.objects.QBVideoChat;
import com.quickblox.module.videochat.model.utils.Debugger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class TcpRequestRunnable implements Runnable {
    private static final String TAG = QBVideoChat.class.getCanonicalName();

    /**
     * Maximum size of one reply read; a longer reply is cut at this length.
     */
    protected final int BUFFER_LENGTH = 500;
    protected DataInputStream dataInputStream;
    protected DataOutputStream dataOutputStream;

    @Override
    public void run() {
    }

    /**
     * Returns null when the socket is not connected or when any exception occurs; otherwise it
     * returns a copy of the bytes from one read call.
     */
    protected byte[] sendRequestToTurn(Socket socket, byte[] headerData) {
        byte[] response = null;

        try {
            Debugger.logConnection("socket.isConnected(): " + socket.isConnected());
            if (!socket.isConnected()) {
                Debugger.logConnection("didn`t sendRequestToTurn");
                return response;
            }
            Debugger.logConnection("sendRequestToTurn 1");
            // The streams are opened again on each call and overwrite the fields, so they always
            // belong to the socket of the latest call.
            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            dataInputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

            dataOutputStream.flush();
            dataOutputStream.write(headerData);

            Debugger.logConnection("sendRequestToTurn 2");

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(outStream);
            byte[] buffer = new byte[BUFFER_LENGTH];

            Debugger.logConnection("sendRequestToTurn 3");

            // One read may return less than the full reply; if it returns -1 at end of stream,
            // write throws IndexOutOfBoundsException and the method returns null.
            int read = dataInputStream.read(buffer);
            dos.write(buffer, 0, read); // used to translate data to ByteArray
            dos.flush();
            dos.close();
            outStream.close();

            Debugger.logError("sendRequestToTurn");

            response = outStream.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }
}
