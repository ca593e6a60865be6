/*
 * Base for transport-specific receivers that split incoming packets into audio and video payloads
 * by a trailing type marker and pass them to the chat listener. Subclasses set the shared static
 * markers and lengths in their constructors and feed packets to parseIncomingData. sendErrorTask,
 * posted on the main looper by a subclass, reports a failed connection if no data has arrived yet,
 * or the call start otherwise. onUDPFailed reports failure at most once per receiver through
 * isFinished.
 */
package com.quickblox.module.videochat.core.receivers;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.module.videochat.core.senders.PacketsSender;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.GZIPCompressor;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.util.Arrays;

public abstract class PacketsReceiver {
    protected final Handler errorPostHandler = new Handler(Looper.getMainLooper());
    /**
     * These are static, so the most recently constructed subclass sets the marker values for every
     * receiver instance.
     */
    protected static byte audioTypeLength;
    protected static byte videoTypeLength;
    protected static String audioIdentifier;
    protected static String videoIdentifier;
    protected final VideoChatConfig videoChatConfig;
    protected OnQBVideoChatListener qbVideoChatListener;
    protected OnConnectingClientListener connectingClientListener;
    /**
     * Volatile because the receiver thread clears it while the main-thread task reads it.
     */
    protected volatile boolean sendError = true;
    private boolean isFinished = false;
    /**
     * Used by the UDP subclass to collect the parts of a split video frame; parseIncomingData
     * declares a local of the same name that hides it.
     */
    protected byte[] receivedData = {};

    protected Runnable sendErrorTask = new Runnable() {
        @Override
        public void run() {
            if (sendError) {
                Debugger.logConnection("Didn`t receive data");
                onUDPFailed();
            } else {
                connectingClientListener.onCallStarted();
            }
        }
    };

    public PacketsReceiver(OnConnectingClientListener connectingClientListener, VideoChatConfig videoChatConfig) {
        this.connectingClientListener = connectingClientListener;
        this.videoChatConfig = videoChatConfig;
    }

    public abstract void startReceiver();

    public abstract void stopReceiver();

    public void setQBVideoChatListener(OnQBVideoChatListener qbVideoChatListener) {
        this.qbVideoChatListener = qbVideoChatListener;
    }

    protected void parseIncomingData(byte[] incomingData) {
        byte[] receivedData;
        try {
            PacketsSender.DataType dataType = detectPacketType(incomingData);
            switch (dataType) {
                case AUDIO:
                    // The trailing marker is cut off and the payload kept from index 0; for
                    // example a 100-byte packet with a 4-byte marker yields 96 bytes. Video
                    // payloads are also decompressed before delivery.
                    receivedData = new byte[incomingData.length - audioTypeLength];
                    System.arraycopy(incomingData, 0, receivedData, 0, receivedData.length);
                    qbVideoChatListener.onOpponentAudioDataReceive(receivedData);
                    break;
                case VIDEO:
                    receivedData = new byte[incomingData.length - videoTypeLength];
                    System.arraycopy(incomingData, 0, receivedData, 0, receivedData.length);
                    qbVideoChatListener.onOpponentVideoDataReceive(GZIPCompressor.decompress(receivedData));
                    break;
            }
        } catch (NegativeArraySizeException e) {
        }
    }

    protected PacketsSender.DataType detectPacketType(byte[] receivedData) {

        // The last audioTypeLength bytes are turned into hex and compared with audioIdentifier;
        // any other value is treated as video.
        byte[] dataType = Arrays.copyOfRange(receivedData, receivedData.length - audioTypeLength, receivedData.length);
        String receivedDataType = VideoChatUtils.bytesToHex(dataType);

        return receivedDataType.equals(audioIdentifier) ? PacketsSender.DataType.AUDIO : PacketsSender.DataType.VIDEO;
    }

    /**
     * Cancels the pending check and reports failure at once instead of waiting for it.
     */
    public void stopTimer() {
        Debugger.logConnection("stopTimer");
        removeCallback();
        onUDPFailed();
    }

    public void removeCallback() {
        Debugger.logConnection("removeCallback");
        errorPostHandler.removeCallbacks(sendErrorTask);
    }

    private void onUDPFailed() {
        Debugger.logConnection("onUDPFailed 1");
        if (!isFinished) {
            Debugger.logConnection("onUDPFailed 2");
            connectingClientListener.onConnected(false, null, null);
            isFinished = true;
        }
    }

}
