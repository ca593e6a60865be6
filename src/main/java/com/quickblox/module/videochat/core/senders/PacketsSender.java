package com.quickblox.module.videochat.core.senders;

import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;

/**
 * Sends audio and video to the opponent, each packet marked with its type as the
 * receivers read it.
 */
public abstract class PacketsSender {

    public enum DataType {
        AUDIO, VIDEO
    }

    protected final OnQBVideoChatListener qbVideoChatListener;
    protected final VideoChatConfig videoChatConfig;

    protected PacketsSender(OnQBVideoChatListener qbVideoChatListener, VideoChatConfig videoChatConfig) {
        this.qbVideoChatListener = qbVideoChatListener;
        this.videoChatConfig = videoChatConfig;
    }

    public abstract void sendAudioData(byte[] audioData);

    public abstract void sendVideoData(byte[] videoData);

    /**
     * Sends a short packet that receivers count as alive but do not read.
     */
    public abstract void sendSuspendData(boolean suspend);

    public abstract void stopSendingData();

    protected static byte[] join(byte[] data, byte[]... trailers) {
        int length = data.length;
        for (byte[] trailer : trailers) {
            length += trailer.length;
        }
        byte[] packet = new byte[length];
        System.arraycopy(data, 0, packet, 0, data.length);
        int position = data.length;
        for (byte[] trailer : trailers) {
            System.arraycopy(trailer, 0, packet, position, trailer.length);
            position += trailer.length;
        }
        return packet;
    }
}
