package com.quickblox.module.videochat.model.objects;

/**
 * How the media of a call travel: straight over UDP, or over TCP through the relay.
 */
public enum VideoChatTransferProtocol {
    UDP, TCP
}
