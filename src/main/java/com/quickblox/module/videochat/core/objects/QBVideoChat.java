/*
 * Drives one video call session: accepting, rejecting and finishing the call over XMPP, and
 * opening a media channel first with a UDP connecting client and then, if that fails on the callee
 * side, with a TCP one. When the connecting client reports success, connectingClientListener
 * receives a sender and a receiver, and outgoing audio and video go through that sender. The
 * process*Message methods handle incoming XMPP messages and change the client or the call state to
 * match. A TCP attempt arms a 20-second auto-cancel on a Handler, which a completed binding
 * request clears. finishVideoChat tears everything down and replaces videoChatConfig with a fresh
 * instance.
 */
package com.quickblox.module.videochat.core.objects;

import android.os.Handler;
import android.util.Log;

import com.quickblox.module.videochat.core.receivers.PacketsReceiver;
import com.quickblox.module.videochat.core.senders.PacketsSender;
import com.quickblox.module.videochat.core.stun.connectingClients.TcpConnectionClient;
import com.quickblox.module.videochat.core.stun.connectingClients.UDPConnectionClient;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnBindingRequestListener;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.ConnectionClient;
import com.quickblox.module.videochat.model.objects.PublicAddressMsg;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.objects.VideoChatTransferProtocol;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.GZIPCompressor;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;
import com.quickblox.module.videochat.model.utils.XMPPSender;

import java.net.InetAddress;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

public class QBVideoChat {

    /**
     * Replaced with a new VideoChatConfig whenever the session finishes, so a reference taken
     * earlier keeps the old call's settings.
     */
    private volatile VideoChatConfig videoChatConfig;
    private OnQBVideoChatListener qbVideoChatListener;
    private ConnectionClient connectionClient;
    private PacketsReceiver packetsReceiver;
    /**
     * Stays null until onConnected reports success, and is set back to null on teardown or on a
     * switch to TCP. While it is null, outgoing media is dropped.
     */
    private volatile PacketsSender packetsSender;
    /**
     * Created with the no-argument Handler constructor, so it posts autoCancelRunnable to the
     * Looper of the thread that built this object.
     */
    private Handler autoCancelConnectionHandler = new android.os.Handler();

    public QBVideoChat(VideoChatConfig videoChatConfig, OnQBVideoChatListener qbVideoChatListener) {
        Debugger.logConnection("CreateNewVideoChat");
        this.videoChatConfig = videoChatConfig;
        this.qbVideoChatListener = qbVideoChatListener;
        // Field initialisers run before the constructor body, so connectingClientListener is
        // already set when it is passed here.
        connectionClient = new UDPConnectionClient(qbVideoChatListener, videoChatConfig, connectingClientListener);
    }

    public VideoChatConfig getVideoChatConfig() {
        return videoChatConfig;
    }

    /**
     * Also passed to any receiver that is already running, so incoming data reaches the new
     * listener without a reconnect.
     */
    public void setQbVideoChatListener(OnQBVideoChatListener qbVideoChatListener) {
        this.qbVideoChatListener = qbVideoChatListener;

        if (packetsReceiver != null) {
            packetsReceiver.setQBVideoChatListener(qbVideoChatListener);
        }
    }

    /**
     * Runs on the caller's side once the opponent accepts. It lifts the stream suspension and
     * starts binding with the current client.
     */
    public void onAcceptCallByFriend() {
        Debugger.logConnection("onAcceptCallByFriend");
        videoChatConfig.setSuspendStream(false);
        connectionClient.startConnecting(onBindingRequestListener);
    }

    public void acceptCall(HashMap<String, String> extraParams) {
        XMPPSender.sendAcceptCallMsg(videoChatConfig, extraParams);

        videoChatConfig.setSuspendStream(false);
        connectionClient.startConnecting(onBindingRequestListener);
    }

    public void rejectCall(HashMap<String, String> extraParams) {
        XMPPSender.sendRejectCallMsg(videoChatConfig, extraParams);
    }

    /**
     * Audio is sent only while a sender exists and the stream is not suspended. A
     * NullPointerException thrown during the send is caught, and that frame is dropped.
     */
    public void sendAudioData(final byte[] audioData) {
        if (packetsSender != null && !videoChatConfig.isSuspendStream()) {
            try {
                packetsSender.sendAudioData(audioData);
            } catch (NullPointerException npe) {

            }
        } else {
            Debugger.logSenders("audiData didn`t send");
        }
    }

    /**
     * Video also needs isSendVideoAvailable, and each frame is GZIP-compressed before sending.
     */
    public void sendVideoData(final byte[] videoData) {
        if (packetsSender != null && !videoChatConfig.isSuspendStream() && videoChatConfig.isSendVideoAvailable()) {
            try {
                packetsSender.sendVideoData(GZIPCompressor.compress(videoData));
            } catch (NullPointerException npe) {

            }
        } else {
            // Logs, in order: the sender is missing, the stream is suspended, video sending is
            // unavailable.
            Debugger.logSenders((packetsSender == null) + " " + videoChatConfig.isSuspendStream() + " " + !videoChatConfig.isSendVideoAvailable());
            Debugger.logSenders("videoData didn`t send");
        }
    }

    /**
     * Stores the parameters on the config before the finish message is built from it, then does
     * the local teardown.
     */
    public void finishVideoChat(HashMap<String, String> extraParams) {

        Debugger.logConnection("finishVideoChat(HashMap<String, String> extraParams): " + extraParams);
        videoChatConfig.setExtraParams(extraParams);
        XMPPSender.sendFinishVideoChatMsg(videoChatConfig);

        finishVideoChat();
    }

    /**
     * Stops the current connecting client but keeps it, so the last client type remains in
     * connectionClient. The sender and receiver are stopped and set to null, so later sends are
     * dropped.
     */
    private void finishVideoChat() {
        Debugger.logConnection("finishVideoChat");
        autoCancelConnectionHandler.removeCallbacks(autoCancelRunnable);
        videoChatConfig = new VideoChatConfig();

        connectionClient.stopConnecting();

        if (packetsSender != null) {
            packetsSender.stopSendingData();
            packetsSender = null;
        }

        if (packetsReceiver != null) {
            packetsReceiver.stopReceiver();
            packetsReceiver = null;
        }
    }

    /**
     * Fallback from UDP. It detaches the old receiver's callback, stops the UDP client, tells the
     * opponent over XMPP, starts a TCP client and arms the auto-cancel, which a completed binding
     * request clears.
     */
    private void startConnectingByTcp() {
        Debugger.logConnection("startConnectingByTcp");
        if (packetsReceiver != null) {
            packetsReceiver.removeCallback();
        }
        connectionClient.stopConnecting();
        packetsSender = null;

        sendP2pIsNotPossible();

        connectionClient = new TcpConnectionClient(qbVideoChatListener, videoChatConfig, connectingClientListener);
        connectionClient.startConnecting(onBindingRequestListener);

        // If no binding completes within 20000 ms, autoCancelRunnable ends the call.
        autoCancelConnectionHandler.postDelayed(autoCancelRunnable, 20000L);
    }

    private void sendP2pIsNotPossible() {
        XMPPSender.sendP2pIsNotPossibleMsg(videoChatConfig);
    }

    // Parse and handle Stop Call messages from XMPP
    public void processStopCallMessage(Message message) {
        // Reads only the first extension; a message with none makes iterator().next() throw
        // NoSuchElementException.
        String extensionXml = message.getExtensions().iterator().next().toXML();
        HashMap<String, String> extraParams = VideoChatUtils.getExtraParams(extensionXml);
        videoChatConfig.setExtraParams(extraParams);

        Debugger.logStateChange("here 1");
        // The UI is told the call ended before finishVideoChat replaces the config, so the
        // listener gets the config that holds these extra parameters.
        qbVideoChatListener.runOnVideoChatStateChangeUI(CallState.ON_CALL_END, videoChatConfig);

        Debugger.logConnection("receiveStopCallMessage");
        finishVideoChat();
    }

    public void processTurnRelayAddressMessage(Message message) {
        Debugger.logConnection("receiveTurnRelayAddressMessage");
        String relayIp = VideoChatUtils.getRelayIp(message.getBody());
        // The cast requires the current client to be the TCP one; otherwise a ClassCastException
        // is thrown.
        int relayPort = VideoChatUtils.getRelayPort(message.getBody());
        ((TcpConnectionClient) connectionClient).connectToRelay(relayIp, relayPort);
    }

    public void processOpponentAddress(Message xmppPublicAddressMsg) {
        qbVideoChatListener.runOnProgressUI(true);
        VideoChatTransferProtocol transferProtocol = VideoChatUtils.getTransferProtocol(xmppPublicAddressMsg);
        PublicAddressMsg publicAddressMsg = VideoChatUtils.parseToPublicAddressMsg(xmppPublicAddressMsg.getBody());
        Debugger.logConnection("receivedPublicAddressMsg=" + publicAddressMsg.toString());

        // For UDP, it sets the opponent endpoint on the existing client and marks the call
        // connected. For TCP, it replaces the client and grants permission for the opponent's XOR
        // address.
        switch (transferProtocol) {
            case UDP:
                Debugger.logConnection("UDP");
                ((UDPConnectionClient) connectionClient).setOpponentIpPort(publicAddressMsg);
                videoChatConfig.setConnected(true);
                break;
            case TCP:
                Debugger.logConnection("TCP");
                connectionClient.stopConnecting();
                packetsSender = null;
                connectionClient = new TcpConnectionClient(qbVideoChatListener, videoChatConfig, connectingClientListener);
                // Spaces are removed before hex decoding; for example, "0A 1B" becomes "0A1B",
                // which decodes to the two bytes 0x0A and 0x1B.
                byte[] xorAddress = VideoChatUtils.fromHexToByteArray(publicAddressMsg.getXorAddress().replace(" ", ""));
                ((TcpConnectionClient) connectionClient).createPermissionForOpponentXorAddress(xorAddress);
                break;
        }
    }

    /**
     * Only stops the receiver's timer, and does nothing if no receiver exists yet.
     */
    public void processP2PIsNotPossible(Message message) {
        Debugger.logConnection("processP2PIsNotPossible: " + (packetsReceiver == null));
        if (packetsReceiver != null) {
            packetsReceiver.stopTimer();
        }
    }

    // ========== Listeners ==========
    private OnConnectingClientListener connectingClientListener = new OnConnectingClientListener() {
        @Override
        public void onConnected(boolean connectingState, PacketsSender newPacketsSender,
                PacketsReceiver newPacketsReceiver) {
            Debugger.logConnection("connectingState=" + connectingState);
            // The progress indicator shows while no connection exists.
            qbVideoChatListener.runOnProgressUI(!connectingState);
            Debugger.logConnection("packetSender == null:" + (packetsSender == null) + " and " + (packetsReceiver == null));
            if (connectingState) {
                Debugger.logConnection("videoChatConfig.isSuspendStream(): " + videoChatConfig.isSuspendStream());
                packetsSender = newPacketsSender;
                // Sends the current suspension state to the peer as soon as the channel opens.
                packetsSender.sendSuspendData(videoChatConfig.isSuspendStream());
                packetsReceiver = newPacketsReceiver;
                packetsReceiver.setQBVideoChatListener(qbVideoChatListener);
                packetsReceiver.startReceiver();
                Debugger.logConnection("packetSender1 == null:" + (packetsSender == null) + " and " + (packetsReceiver == null));
            } else {
                if (packetsReceiver != null) {
                    packetsReceiver.stopReceiver();
                }

                // Only the callee on UDP falls back to TCP. A caller on UDP just stops its
                // receiver, and a failure over TCP finishes the session.
                if (connectionClient instanceof UDPConnectionClient && !videoChatConfig.isCaller()) {
                    Debugger.logConnection("connectionClient instanceof UDPConnectionClient && !videoChatConfig.isCaller()");
                    startConnectingByTcp();
                } else if (connectionClient instanceof TcpConnectionClient) {
                    Debugger.logConnection("connectionClient instanceof TcpConnectionClient");
                    finishVideoChat();
                }
            }
        }

        @Override
        public void onCallStarted() {
            Log.d("onCallStarted", "onCallStarted");
            qbVideoChatListener.runOnVideoChatStateChangeUI(CallState.ON_CONNECTED, videoChatConfig);
        }
    };

    /**
     * Posted by startConnectingByTcp. It sends the finish message, tears the session down and
     * reports ON_CALL_END to the UI.
     */
    private Runnable autoCancelRunnable = new Runnable() {
        @Override
        public void run() {
            Debugger.logConnection("STOPPED STOPPED STOPPED");
            VideoChatConfig finished = videoChatConfig;
            XMPPSender.sendFinishVideoChatMsg(finished);
            finishVideoChat();
            Debugger.logStateChange("here 2");
            qbVideoChatListener.runOnVideoChatStateChangeUI(CallState.ON_CALL_END, finished);
        }
    };

    /**
     * A completed binding request cancels the pending auto-cancel; if none is pending,
     * removeCallbacks does nothing.
     */
    private OnBindingRequestListener onBindingRequestListener = new OnBindingRequestListener() {
        @Override
        public void onComplete(String message, InetAddress address, int port) {
            autoCancelConnectionHandler.removeCallbacks(autoCancelRunnable);
        }
    };
}
