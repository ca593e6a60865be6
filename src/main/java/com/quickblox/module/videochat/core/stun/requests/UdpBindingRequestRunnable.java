/*
 * Finds this side's public UDP address by sending a binding request to the server's port 3478 from
 * a new socket, resending each second until a reply carries an XOR-mapped address. It then passes
 * the still-open socket to the listener with text naming the public address, the local address and
 * the raw attribute. If the thread is interrupted first, or an I/O error is logged, the socket is
 * closed and the listener is not called.
 */
package com.quickblox.module.videochat.core.stun.requests;

import com.quickblox.module.videochat.core.stun.requests.listeners.OnUdpBindingRequestListener;
import com.quickblox.module.videochat.model.definition.VideoChatConstants;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.TurnMessagesGenerator;
import com.quickblox.module.videochat.model.utils.TurnMessagesProcessor;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Sends a binding request to the TURN server over UDP until it answers or the thread is
 * interrupted, and hands on the same socket with "/publicIp:port,/localIp:port,XORHEX".
 */
public class UdpBindingRequestRunnable implements Runnable {
    private final OnUdpBindingRequestListener listener;

    public UdpBindingRequestRunnable(OnUdpBindingRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Each receive waits at most one second, so a lost request or reply leads to a resend
            // instead of a blocked thread.
            socket.setSoTimeout(1000);
            InetSocketAddress server = new InetSocketAddress(VideoChatConstants.SERVER_IP, 3478);
            byte[] request = TurnMessagesGenerator.getBindingRequestMessage();
            // DatagramSocket cuts a reply longer than 500 bytes to the buffer's length.
            byte[] buffer = new byte[500];
            while (!Thread.currentThread().isInterrupted()) {
                socket.send(new DatagramPacket(request, request.length, server));
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(response);
                } catch (SocketTimeoutException retry) {
                    continue;
                }
                byte[] xorAddress = TurnMessagesProcessor.processBindingResponse(
                        Arrays.copyOf(response.getData(), response.getLength()));
                if (xorAddress == null || xorAddress.length < 8) {
                    continue;
                }
                // Switches back to blocking reads, since the socket is handed on for further use.
                socket.setSoTimeout(0);
                listener.onComplete(socket, "/" + TurnMessagesProcessor.decodeXorAddress(xorAddress) + ",/"
                        + InetAddress.getLocalHost().getHostAddress() + ":" + socket.getLocalPort() + ","
                        + VideoChatUtils.bytesToHex(xorAddress));
                // Returns before the close below, so the socket stays open and belongs to the
                // listener.
                return;
            }
        } catch (IOException e) {
            Debugger.logConnection(e);
        }
        if (socket != null) {
            socket.close();
        }
    }
}
