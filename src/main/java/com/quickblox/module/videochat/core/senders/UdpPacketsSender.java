/*
 * Sends each audio or video buffer as one datagram: the payload followed by a fixed trailer that
 * marks its type. Datagrams go to an opponent address set after the binding exchange, and a
 * suspend call sends a single byte. Nothing goes out until setOpponentIpPort has run, and
 * stopSendingData clears the address so every later send is dropped.
 */
package com.quickblox.module.videochat.core.senders;

import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Sends each audio buffer and each video frame as one datagram to the opponent's
 * public address, through the socket that made the binding.
 */
public class UdpPacketsSender extends PacketsSender {
    private static final byte[] AUDIO_TRAILER = VideoChatUtils.fromHexToByteArray("FFFEFDFCFBFAF8F7");
    private static final byte[] VIDEO_TRAILER = VideoChatUtils.fromHexToByteArray("FFFEFDFCFBFAF9FF");

    private final DatagramSocket datagramSocket;
    private InetSocketAddress opponentAddress;

    public UdpPacketsSender(OnQBVideoChatListener qbVideoChatListener, VideoChatConfig videoChatConfig,
            DatagramSocket datagramSocket) {
        super(qbVideoChatListener, videoChatConfig);
        this.datagramSocket = datagramSocket;
    }

    /**
     * Must be called before any send; a non-numeric port makes Integer.parseInt throw
     * NumberFormatException and leaves the previous address in place.
     */
    public void setOpponentIpPort(String ip, String port) {
        opponentAddress = new InetSocketAddress(ip, Integer.parseInt(port));
    }

    @Override
    public void sendAudioData(byte[] audioData) {
        send(join(audioData, AUDIO_TRAILER));
    }

    @Override
    public void sendVideoData(byte[] videoData) {
        send(join(videoData, VIDEO_TRAILER));
    }

    @Override
    public void sendSuspendData(boolean suspend) {
        // A single byte: 1 while suspended and 0 otherwise.
        send(new byte[]{(byte) (suspend ? 1 : 0)});
    }

    @Override
    public void stopSendingData() {
        opponentAddress = null;
    }

    private void send(byte[] packet) {
        // Read once into a local, so a stop on another thread between the null check and the send
        // cannot hand a null address to DatagramPacket.
        InetSocketAddress address = opponentAddress;
        if (address == null) {
            return;
        }
        try {
            datagramSocket.send(new DatagramPacket(packet, packet.length, address));
        } catch (IOException e) {
            Debugger.logSenders(e);
        }
    }
}
