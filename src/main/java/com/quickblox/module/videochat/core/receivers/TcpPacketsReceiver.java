/*
 * Reads audio and video from a TCP stream on a background thread and cuts the byte stream into
 * packets at runs of eight 0xFF bytes. setDataSocket must be called before startReceiver or
 * stopReceiver, since it creates the runnable and thread they use. Bytes after the last separator
 * stay in previousReceivedData and are joined with the next read. The first successful read
 * reports the call start once, and a SocketException ends the video chat if the controller still
 * holds it.
 */
package com.quickblox.module.videochat.core.receivers;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.module.videochat.core.QBVideoChatController;
import com.quickblox.module.videochat.core.objects.QBVideoChat;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

public class TcpPacketsReceiver extends PacketsReceiver {
    private TcpAudioVideoReceiverRunnable tcpAudioVideoReceiverRunnable;
    private Thread tcpAudioVideoReceiverThread;
    private boolean onCallStarted;

    public TcpPacketsReceiver(OnConnectingClientListener connectingClientListener, VideoChatConfig videoChatConfig) {
        super(connectingClientListener, videoChatConfig);
        onCallStarted = false;
        // Both markers are four bytes long for TCP and overwrite the shared static values.
        audioIdentifier = "F5F6F7F8";
        videoIdentifier = "F1F2F3F4";
        audioTypeLength = 4;
        videoTypeLength = 4;
    }

    public void setDataSocket(Socket dataSocket, DataInputStream dataInputStream) {
        tcpAudioVideoReceiverRunnable = new TcpAudioVideoReceiverRunnable(dataSocket, dataInputStream);
        tcpAudioVideoReceiverThread = new Thread(tcpAudioVideoReceiverRunnable);
    }

    public void startReceiver() {
        Debugger.logReceivers("startTcpReceiver");
        tcpAudioVideoReceiverThread.start();
    }

    public void stopReceiver() {
        Debugger.logReceivers("stopTcpReceiver");
        try {
            // Closing the socket makes a blocked read throw SocketException, which the run loop
            // handles by ending the chat.
            tcpAudioVideoReceiverRunnable.dataSocket.close();
            tcpAudioVideoReceiverRunnable.isRunning = false;
            tcpAudioVideoReceiverThread.interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every read, so the flag keeps the call-start report to a single call.
     */
    private void onCallStarted() {
        if (!onCallStarted) {
            connectingClientListener.onCallStarted();
            onCallStarted = true;
        }
    }

    private class TcpAudioVideoReceiverRunnable implements Runnable {

        private volatile Socket dataSocket;
        private DataInputStream dataInputStream;
        private volatile boolean isRunning;
        private byte[] previousReceivedData;
        private static final int NOT_FOUND = -1;
        private static final int PACKET_SEPARATOR_LENGTH = 8;

        public TcpAudioVideoReceiverRunnable(Socket dataSocket, DataInputStream dataInputStream) {
            this.dataInputStream = dataInputStream;
            this.dataSocket = dataSocket;
            isRunning = true;
            previousReceivedData = new byte[]{};
        }

        @Override
        public void run() {
            Debugger.logReceivers("TcpAudioVideoReceiverRunnable run");
            Debugger.logConnection("TcpAudioVideoReceiverRunnable run");
            int inputSize = 0;
            Handler handler = new Handler(Looper.getMainLooper());
            byte[] incomingData;
            // The loop ends when isRunning is cleared or the stream reports its end with -1.
            while (isRunning && inputSize != -1) {
                incomingData = new byte[5000];
                try {
                    inputSize = dataInputStream.read(incomingData);
                    int available = dataInputStream.available();

                    // drop the backlog when too much data is waiting
                    if (available > 2500) {
                        // Discarding the whole backlog can cut a packet short; splitting resumes
                        // at the next separator found.
                        dataInputStream.skipBytes(available);
                    }

                    if (inputSize != -1) {
                        onCallStarted();
                        sendError = false;

                        // Reads of 10 bytes or fewer are not added to the buffer at all.
                        if (inputSize > 10) {
                            divideIntoVideoAudioPackets(incomingData, inputSize);
                        }
                    }
                } catch (final SocketException socketEx) {
                    Debugger.logConnection(socketEx);
                    QBVideoChat videoChat = QBVideoChatController.getInstance().getVideoChatBySessionID(videoChatConfig.getSessionId());
                    if (videoChat != null) {
                        Debugger.logStateChange("here 3");
                        qbVideoChatListener.runOnVideoChatStateChangeUI(CallState.ON_CALL_END, videoChatConfig);
                        QBVideoChatController.getInstance().finishVideoChat(videoChatConfig);
                    }
                } catch (IOException e) {
                    Debugger.logSenders(e);
                }
            }
        }


        private void divideIntoVideoAudioPackets(byte[] incomingData, int actualIncomingDataSize) {
            try {

                // The new bytes are appended to the leftover from earlier reads before searching
                // for separators.
                int length = previousReceivedData.length;
                previousReceivedData = Arrays.copyOf(previousReceivedData, length + actualIncomingDataSize);
                System.arraycopy(incomingData, 0, previousReceivedData, length, actualIncomingDataSize); //add new data

                int position = 0;
                byte[] buf;

                Debugger.logReceivers("before cycle");
                // Each pass removes one separator and at most one packet. Example: 20 payload
                // bytes, eight 0xFF bytes, then 5 bytes gives position 20; the 20 bytes are parsed
                // and 5 bytes remain, and the next search returns NOT_FOUND so they wait for more
                // data.
                while (position != NOT_FOUND) {
                    position = findPackageSeparatorPosition(previousReceivedData);
                    Debugger.logReceivers("position:" + position);
                    Debugger.logReceivers("before 0: " + previousReceivedData.length);

                    if (position == NOT_FOUND) {
                        break;
                    } else if (position == 0) {
                        String line = "";
                        for (int i = 0; i < PACKET_SEPARATOR_LENGTH || i < previousReceivedData.length; i++) {
                            line += previousReceivedData[i] + ", ";
                        }
                        Debugger.logReceivers("line: " + line);

                        previousReceivedData =
                                Arrays.copyOfRange(previousReceivedData, PACKET_SEPARATOR_LENGTH, previousReceivedData.length);
                    } else {
                        Debugger.logReceivers("before 1: " + previousReceivedData.length);
                        buf = Arrays.copyOfRange(previousReceivedData, 0, position);
                        parseIncomingData(buf);
                        Debugger.logReceivers("before 2: " + previousReceivedData.length);
                        previousReceivedData =
                                Arrays.copyOfRange(previousReceivedData, position + PACKET_SEPARATOR_LENGTH, previousReceivedData.length);
                        Debugger.logReceivers("after: " + previousReceivedData.length);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Returns the start index of the first run of eight consecutive -1 (0xFF) bytes. Example:
         * -1 at indices 3 through 10 brings the counter to 8 at i = 10, so 3 is returned. In a run
         * of nine, the first eight form the separator and the ninth begins the next packet.
         */
        public int findPackageSeparatorPosition(byte[] incomingData) {
            // The counter resets on any other byte, so only consecutive -1 bytes count toward a
            // separator.
            byte controlCounter = 0;

            int i = 0;
            while (i < incomingData.length) {
                if (incomingData[i] == -1) {
                    controlCounter++;
                } else {
                    controlCounter = 0;
                }

                if (controlCounter == PACKET_SEPARATOR_LENGTH) {
                    i += 1;
                    return i - PACKET_SEPARATOR_LENGTH;
                }
                i++;
            }
            return NOT_FOUND;
        }
    }
}
