/*
 * Receives audio and video as UDP datagrams on a background thread. Audio datagrams go straight to
 * the base parser; a video datagram either carries a whole frame, marked by videoIdentifier, or
 * one part of a split frame. Parts are collected in the inherited receivedData and parsed as one
 * frame when the part number drops. A check is posted two seconds after start, and stopReceiver
 * closes the socket so the blocked receive throws and run ends.
 */
package com.quickblox.module.videochat.core.receivers;

import com.quickblox.module.videochat.core.senders.PacketsSender;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UdpPacketsReceiver extends PacketsReceiver {

    private UDPAudioVideoReceiverRunnable udpAudioVideoReceiverRunnable;
    private Thread udpAudioVideoReceiverThread;

    public UdpPacketsReceiver(OnConnectingClientListener connectingClientListener, VideoChatConfig videoChatConfig) {
        super(connectingClientListener, videoChatConfig);
        audioIdentifier = "FFFEFDFCFBFAF8F7";
        videoIdentifier = "FFFEFDFCFBFAF9FF";
        // UDP uses an eight-byte audio marker and a seven-byte video marker, overwriting the
        // shared static values.
        audioTypeLength = 8;
        videoTypeLength = 7;
    }

    public void setDataSocket(DatagramSocket dataSocket) {
        udpAudioVideoReceiverRunnable = new UDPAudioVideoReceiverRunnable(dataSocket);
        udpAudioVideoReceiverThread = new Thread(udpAudioVideoReceiverRunnable);
    }

    public void startReceiver() {
        Debugger.logConnection("startReceivingDataByUdp");
        udpAudioVideoReceiverThread.start();
    }

    public void stopReceiver() {
        udpAudioVideoReceiverRunnable.dataSocket.close();
        udpAudioVideoReceiverRunnable.isRunning = false;
    }

    private class UDPAudioVideoReceiverRunnable implements Runnable {

        private DatagramSocket dataSocket;
        private volatile boolean isRunning;
        private byte lastPacketNumber;

        public UDPAudioVideoReceiverRunnable(DatagramSocket dataSocket) {
            this.dataSocket = dataSocket;
            isRunning = true;
        }

        @Override
        public void run() {
            Debugger.logConnection("UDPAudioVideoReceiverRunnable run");

            // One 50000-byte buffer is reused, and each datagram is copied out by its actual
            // length before the next receive overwrites it.
            byte[] videoAudioData = new byte[50000];
            DatagramPacket dp = new DatagramPacket(videoAudioData, videoAudioData.length);

            try {
                // 2 sec handler for UDP
                errorPostHandler.postDelayed(sendErrorTask, 2000);

                while (isRunning) {
                    Debugger.logConnection("isRunning 1");
                    dataSocket.receive(dp);
                    Debugger.logConnection("isRunning 2");
                    byte[] actualData = new byte[dp.getLength()];
                    System.arraycopy(dp.getData(), 0, actualData, 0, dp.getLength());
                    // Any datagram clears the flag, so the two-second task reports the call start
                    // instead of failure.
                    sendError = false;

                    // Datagrams of 10 bytes or fewer are ignored.
                    if (actualData.length > 10) {
                        Debugger.logReceivers("incomingData=" + actualData.length);
                        checkUdpPacket(actualData);
                    }
                }
            } catch (SocketException e) {
                Debugger.logReceivers(e.getMessage());
            } catch (IOException e) {
                Debugger.logReceivers(e.getMessage());
            }

            Debugger.logConnection("UDPAudioVideoReceiverRunnable run END HERE");
        }

        private void checkUdpPacket(byte[] incomingData) {
            PacketsSender.DataType dataType = detectPacketType(incomingData);

            switch (dataType) {
                case AUDIO:
                    parseIncomingData(incomingData);
                    break;
                case VIDEO:
                    parseVideoPacket(incomingData);
                    break;
            }
        }

        private void parseVideoPacket(byte[] videoData) {
            // The last videoTypeLength + 1 bytes are compared as hex with videoIdentifier; a match
            // means the datagram holds a whole frame.
            byte[] compareData = new byte[videoTypeLength + 1];
            System.arraycopy(videoData, videoData.length - videoTypeLength - 1, compareData, 0, compareData.length);
            String dataType = VideoChatUtils.bytesToHex(compareData);

            if (dataType.equals(videoIdentifier)) {
                parseIncomingData(videoData);
            } else {

                // the last byte is the part number of a split video frame
                byte currentPacketNumber = videoData[videoData.length - 1];

                // A part number lower than the previous one means a new frame has begun, so the
                // collected parts are parsed and the buffer reset. Example: parts 0, 1, 2, then 0
                // flushes on the second 0.
                if (currentPacketNumber < lastPacketNumber) {
                    parseIncomingData(receivedData);
                    receivedData = new byte[]{};
                }

                // Each part is appended with its last videoTypeLength bytes removed.
                byte[] temp = new byte[receivedData != null ? receivedData.length : 0];
                System.arraycopy(receivedData, 0, temp, 0, temp.length);
                receivedData = new byte[temp.length + videoData.length - videoTypeLength];
                System.arraycopy(temp, 0, receivedData, 0, temp.length);
                System.arraycopy(videoData, 0, receivedData, temp.length, videoData.length - videoTypeLength);

                lastPacketNumber = currentPacketNumber;
            }
        }
    }
}
