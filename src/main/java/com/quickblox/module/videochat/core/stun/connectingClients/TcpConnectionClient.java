/*
 * Sets up a TCP media path through a TURN server and hands a ready packet sender and receiver to
 * the connecting-client listener. startConnecting runs a binding request on a background thread
 * and sends the resulting public address to the opponent over XMPP.
 * createPermissionForOpponentXorAddress allocates a relay and permits the opponent's address. It
 * then sends the relay address over XMPP and waits on the same control connection for the server's
 * connection attempt. connectToRelay instead connects straight to a given relay ip and port. Both
 * paths end in startPacketsSenderReceiver, and each phase replaces connectingThread, so
 * stopConnecting interrupts only the thread started most recently.
 */
package com.quickblox.module.videochat.core.stun.connectingClients;

import com.quickblox.module.videochat.core.receivers.TcpPacketsReceiver;
import com.quickblox.module.videochat.core.senders.TcpPacketsSender;
import com.quickblox.module.videochat.core.stun.requests.TcpAllocationCreatePermissionRequest;
import com.quickblox.module.videochat.core.stun.requests.TcpBindingRequestRunnable;
import com.quickblox.module.videochat.core.stun.requests.TcpConnectionAttemptConnectToTurnBindRequests;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnAllocationCreatePermissionRequestsListener;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnBindingRequestListener;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnConnectionAttemptBindRequestsListener;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.ConnectionClient;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.objects.VideoChatTransferProtocol;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.XMPPSender;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnectionClient implements ConnectionClient{
    private VideoChatConfig videoChatConfig;
    private OnConnectingClientListener connectingClientListener;
    private final OnQBVideoChatListener onQBVideoChatListener;
    /**
     * Holds whichever background thread was started last; every phase overwrites it, and
     * stopConnecting clears it after interrupting it.
     */
    private Thread connectingThread;

    public TcpConnectionClient(OnQBVideoChatListener onQBVideoChatListener, VideoChatConfig videoChatConfig,
            OnConnectingClientListener connectingClientListener) {
        this.onQBVideoChatListener = onQBVideoChatListener;
        this.videoChatConfig = videoChatConfig;
        this.connectingClientListener = connectingClientListener;
    }

    @Override
    public void startConnecting(final OnBindingRequestListener onBindingRequestListener) {
        Debugger.logConnection("startConnectingByTcp startConnectingByTcp");
        connectByTcp(onBindingRequestListener);
    }

    @Override
    public void stopConnecting(){
        Debugger.logConnection("stopConnectingByTcp stopConnecting");

        // The null check lets stopConnecting be called before any phase has started, and clearing
        // the field makes a second call do nothing.
        if (connectingThread != null) {
            connectingThread.interrupt();
            connectingThread = null;
        }
    }

    private void connectByTcp(final OnBindingRequestListener onBindingRequestListener) {
        connectingThread = new Thread(new TcpBindingRequestRunnable(new OnBindingRequestListener() {
            @Override
            public void onComplete(String fullPublicMappedAddress, InetAddress ipAddress, int port) {
                // The caller is notified first, and then the same combined address string goes to
                // the opponent over XMPP tagged as TCP; both run on the binding thread.
                onBindingRequestListener.onComplete(fullPublicMappedAddress, ipAddress, port);
                //send public address
                XMPPSender.sendPublicAddressMsg(fullPublicMappedAddress, videoChatConfig, VideoChatTransferProtocol.TCP);
            }
        }));
        connectingThread.start();
    }

    /**
     * xorAddress is passed unchanged into the CreatePermission request; the whole allocation runs
     * on a new thread that replaces connectingThread.
     */
    public void createPermissionForOpponentXorAddress(final byte[] xorAddress){
        Debugger.logConnection("createPermissionForOpponentXorAddress");
        connectingThread = new Thread(new TcpAllocationCreatePermissionRequest(xorAddress, new OnAllocationCreatePermissionRequestsListener() {
            @Override
            public void onComplete(Socket connectionSocket, String relayIpPort) {
                Debugger.logConnection("createPermissionForOpponentXorAddress onComplete");
                // The relay address is published to the opponent before this client starts waiting
                // for the server's connection attempt on the same control socket.
                XMPPSender.sendTurnRelayAddressMsg(relayIpPort, videoChatConfig);
                sendConnectionAttemptRequest(connectionSocket);
            }
        }));
        connectingThread.start();
    }

    public void connectToRelay(final String relayIp, final int relayPort) {
        Debugger.logConnection("connectToRelay");
        connectingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket dataSocket;
                DataInputStream dataInputStream;
                DataOutputStream dataOutputStream;

                try {
                    dataSocket = new Socket();
                    Debugger.logConnection("connectingThread 1 new Socket()");
                    // Strips every "/" so that a value in InetAddress.toString() form, which
                    // starts with "/", can still be resolved.
                    InetSocketAddress serverAddress = new InetSocketAddress(relayIp.replace("/", ""), relayPort);
                    Debugger.logConnection("connectingThread 2");
                    dataSocket.connect(serverAddress, relayPort);
                    Debugger.logConnection("connectingThread 3");
                    dataOutputStream = new DataOutputStream(dataSocket.getOutputStream());
                    Debugger.logConnection("connectingThread 4");
                    dataInputStream = new DataInputStream(new BufferedInputStream(dataSocket.getInputStream()));
                    Debugger.logConnection("connectToRelay: relayIp=" + relayIp + ", relayPort=" + relayPort);

                    // On success the socket and streams are handed over unchanged and stay open,
                    // because the receiver reads from them from now on.
                    startPacketsSenderReceiver(dataSocket, dataOutputStream, dataInputStream);
                    Debugger.logConnection("connectingThread 5");
                } catch (IOException e) {
                    connectingClientListener.onConnected(false, null, null);
                    Debugger.logConnection(e.getMessage());
                }
            }
        });
        connectingThread.start();
    }

    /**
     * Called on the permission request's thread; it starts yet another thread that waits for the
     * TURN ConnectionAttempt and binds a data connection.
     */
    private void sendConnectionAttemptRequest(Socket connectionSocket) {
        connectingThread = new Thread(new TcpConnectionAttemptConnectToTurnBindRequests(connectionSocket, new OnConnectionAttemptBindRequestsListener() {
            @Override
            public void onComplete(Socket dataSocket, DataOutputStream dataOutputStream, DataInputStream dataInputStream) {
                startPacketsSenderReceiver(dataSocket, dataOutputStream, dataInputStream);
            }
        }));
        connectingThread.start();
    }

    /**
     * Both TCP paths meet here: the sender writes to the given output stream, the receiver reads
     * the socket through the given input stream, and the pair is reported to the listener as a
     * successful connection.
     */
    private void startPacketsSenderReceiver(Socket dataSocket, DataOutputStream dataOutputStream, DataInputStream dataInputStream) {
        TcpPacketsSender tcpPacketSender = new TcpPacketsSender(onQBVideoChatListener, videoChatConfig, dataOutputStream);
        TcpPacketsReceiver tcpAudioVideoReceiver = new TcpPacketsReceiver(connectingClientListener, videoChatConfig);
        tcpAudioVideoReceiver.setDataSocket(dataSocket, dataInputStream);

        connectingClientListener.onConnected(true, tcpPacketSender, tcpAudioVideoReceiver);
    }
}
