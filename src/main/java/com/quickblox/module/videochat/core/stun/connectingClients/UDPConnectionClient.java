/*
 * Opens a UDP media path in which a binding request on a background thread yields a datagram
 * socket and a public mapped address, which is sent to the opponent over XMPP. The opponent's
 * address arrives separately through setOpponentIpPort. The two events can come in either order,
 * so each stores its part in a field. Whichever one finds the other already present starts the
 * sender and receiver over the single datagram socket.
 */
package com.quickblox.module.videochat.core.stun.connectingClients;

import com.quickblox.module.videochat.core.receivers.UdpPacketsReceiver;
import com.quickblox.module.videochat.core.senders.UdpPacketsSender;
import com.quickblox.module.videochat.core.stun.requests.UdpBindingRequestRunnable;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnBindingRequestListener;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnUdpBindingRequestListener;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.ConnectionClient;
import com.quickblox.module.videochat.model.objects.PublicAddressMsg;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.objects.VideoChatTransferProtocol;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.XMPPSender;

import java.net.DatagramSocket;

public class UDPConnectionClient implements ConnectionClient{
    private VideoChatConfig videoChatConfig;
    private PublicAddressMsg publicAddressMsg;
    private DatagramSocket datagramSocket;
    private OnConnectingClientListener connectingClientListener;
    private final OnQBVideoChatListener onQBVideoChatListener;
    private Thread connectionThread;

    public UDPConnectionClient(OnQBVideoChatListener onQBVideoChatListener, VideoChatConfig videoChatConfig,
            OnConnectingClientListener connectingClientListener) {
        this.onQBVideoChatListener = onQBVideoChatListener;
        this.videoChatConfig = videoChatConfig;
        this.connectingClientListener = connectingClientListener;
    }

    @Override
    public void startConnecting(final OnBindingRequestListener onBindingRequestListener){
        Debugger.logConnection("startConnectingByUdp");
        connectByUdp(onBindingRequestListener);
    }

    @Override
    public void stopConnecting() {
        Debugger.logConnection("stopConnectingByUdp");

        // The thread reference is kept after the interrupt, so a repeated call interrupts the same
        // thread again.
        if (connectionThread != null) {
            connectionThread.interrupt();
        }
    }

    public synchronized void setOpponentIpPort(PublicAddressMsg publicAddressMsg) {
        Debugger.logConnection("setOpponentIpPort: " + (datagramSocket == null));
        this.publicAddressMsg = publicAddressMsg;

        // If the binding has not finished yet, the message is only stored, and the binding
        // callback starts the packets later.
        if (datagramSocket != null) {
            startUdpPacketsSenderReceiver();
        }
    }

    private void connectByUdp(final OnBindingRequestListener onBindingRequestListener) {
        Debugger.logConnection("StartConnectingByUdp");
        connectionThread = new Thread(new UdpBindingRequestRunnable(new OnUdpBindingRequestListener() {
            @Override
            public void onComplete(DatagramSocket datagramSocket, String resultOfUDPBindingResponse) {
                // The caller gets only a completion signal with a null address and port 0; the
                // mapped address goes to the opponent by XMPP below.
                onBindingRequestListener.onComplete(null, null, 0);
                Debugger.logConnection("resultOfUDPBindingResponse=" + resultOfUDPBindingResponse);
                // Stored before the check below, so that a later setOpponentIpPort finds the
                // socket and starts the packets itself; both take the client's lock, so the packets
                // start once.
                synchronized (UDPConnectionClient.this) {
                    UDPConnectionClient.this.datagramSocket = datagramSocket;

                    // True when the opponent's address arrived before the binding finished, so the
                    // packets can start at once.
                    if (publicAddressMsg != null) {
                        startUdpPacketsSenderReceiver();
                    }
                }
                //send public mapped address
                XMPPSender.sendPublicAddressMsg(resultOfUDPBindingResponse, videoChatConfig, VideoChatTransferProtocol.UDP);
            }
        }));
        connectionThread.start();
    }

    /**
     * Requires both datagramSocket and publicAddressMsg to be set; sender and receiver share the
     * one socket, and the sender is aimed at the opponent's ip and port.
     */
    private void startUdpPacketsSenderReceiver() {
        UdpPacketsSender udpPacketsSender = new UdpPacketsSender(onQBVideoChatListener,
                videoChatConfig, datagramSocket);
        udpPacketsSender.setOpponentIpPort(publicAddressMsg.getIp(), publicAddressMsg.getPort());

        UdpPacketsReceiver udpPacketsReceiver = new UdpPacketsReceiver(connectingClientListener, videoChatConfig);
        udpPacketsReceiver.setDataSocket(datagramSocket);

        connectingClientListener.onConnected(true, udpPacketsSender, udpPacketsReceiver);
    }
}
