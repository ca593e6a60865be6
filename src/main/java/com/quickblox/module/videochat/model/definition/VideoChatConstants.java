package com.quickblox.module.videochat.model.definition;

/**
 * The STUN/TURN server of the calls (port 3478); its host is the setting peldelix.videochat.turnHost.
 */
public class VideoChatConstants {

    public static final String SERVER_IP = System.getProperty("peldelix.videochat.turnHost", "localhost");
}
