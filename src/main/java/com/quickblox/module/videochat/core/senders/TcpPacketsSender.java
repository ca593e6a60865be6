/*
 * Frames each audio or video buffer as payload, type marker and separator, and writes it to the
 * relay's TCP stream with a flush after each packet; a suspend call writes only the separator.
 * Every write goes through one synchronized method, so audio and video packets never interleave
 * their bytes. A write error is logged and the packet is dropped without retry.
 */
package com.quickblox.module.videochat.core.senders;

import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes audio and video to the relay's stream, each as payload, type and separator.
 * Audio and video come from different threads, so writes are serialized.
 */
public class TcpPacketsSender extends PacketsSender {
    private final DataOutputStream dataOutputStream;
    /**
     * Volatile so a stop made on one thread is seen by the audio and video threads on their next
     * send; a write already under way still completes.
     */
    private volatile boolean isSending = true;

    public TcpPacketsSender(OnQBVideoChatListener qbVideoChatListener, VideoChatConfig videoChatConfig,
            DataOutputStream dataOutputStream) {
        super(qbVideoChatListener, videoChatConfig);
        this.dataOutputStream = dataOutputStream;
    }

    @Override
    public void sendAudioData(byte[] audioData) {
        send(join(audioData, VideoChatUtils.audioAddedData, VideoChatUtils.tcpPacketSeparator));
    }

    @Override
    public void sendVideoData(byte[] videoData) {
        send(join(videoData, VideoChatUtils.videoAddedData, VideoChatUtils.tcpPacketSeparator));
    }

    @Override
    public void sendSuspendData(boolean suspend) {
        send(VideoChatUtils.tcpPacketSeparator);
    }

    @Override
    public void stopSendingData() {
        isSending = false;
    }

    private synchronized void send(byte[] packet) {
        if (!isSending) {
            return;
        }
        try {
            dataOutputStream.write(packet);
            dataOutputStream.flush();
        } catch (IOException e) {
            Debugger.logSenders(e);
        }
    }
}
