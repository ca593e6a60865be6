package com.quickblox.module.videochat.model.listeners;

import com.quickblox.module.videochat.core.receivers.PacketsReceiver;
import com.quickblox.module.videochat.core.senders.PacketsSender;

/**
 * Told whether a connection between the two sides was made, and when media start to arrive.
 */
public interface OnConnectingClientListener {

    void onConnected(boolean connected, PacketsSender packetsSender, PacketsReceiver packetsReceiver);

    void onCallStarted();
}
