/*
 * Describes one call, built by one of two factories. Creating from an opponent id marks this side
 * as caller and generates a new session id. Creating from a signalling message takes the opponent,
 * session and extra parameters from that message, and the caller flag from the argument.
 */
package com.quickblox.module.videochat.model.objects;

import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

import java.util.HashMap;

/**
 * A call: its session, the opponent, the call type, who called, and the app's
 * extra parameters.
 */
public class VideoChatConfig {

    private int opponentId;
    private String sessionId;
    private CallType callType = CallType.VIDEO_AUDIO;
    private HashMap<String, String> extraParams;
    private boolean caller;
    /**
     * Volatile, so a pause or connection change made on one thread is seen at once by any other
     * thread reading the config.
     */
    private volatile boolean suspendStream;
    private volatile boolean connected;

    /** A new call to an opponent, made by this side. */
    public static VideoChatConfig create(int opponentId, CallType callType, HashMap<String, String> extraParams) {
        VideoChatConfig config = new VideoChatConfig();
        config.opponentId = opponentId;
        config.sessionId = VideoChatUtils.generateSessionId();
        config.callType = callType;
        config.extraParams = extraParams;
        config.caller = true;
        return config;
    }

    /** The call that a signalling message is about. */
    public static VideoChatConfig create(Message message, boolean caller) {
        VideoChatConfig config = new VideoChatConfig();
        config.opponentId = VideoChatUtils.getSenderId(message.getFrom());
        config.sessionId = VideoChatUtils.getSessionID(message);
        // Only the first extension is read; a message with no extensions makes next() throw
        // NoSuchElementException.
        PacketExtension extension = message.getExtensions().iterator().next();
        config.extraParams = VideoChatUtils.getExtraParams(extension.toXML());
        // Only the value "2" selects an audio call; any other value, or a missing callType key,
        // gives VIDEO_AUDIO.
        config.callType = "2".equals(config.extraParams.get("callType")) ? CallType.AUDIO : CallType.VIDEO_AUDIO;
        config.caller = caller;
        return config;
    }

    public int getOpponentId() {
        return opponentId;
    }

    public void setOpponentId(int opponentId) {
        this.opponentId = opponentId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public CallType getCallType() {
        return callType;
    }

    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public boolean isCaller() {
        return caller;
    }

    public boolean isSuspendStream() {
        return suspendStream;
    }

    public void setSuspendStream(boolean suspendStream) {
        this.suspendStream = suspendStream;
    }

    /** Video goes out on video calls only. */
    public boolean isSendVideoAvailable() {
        return callType == CallType.VIDEO_AUDIO;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public String toString() {
        // For example "VideoChatConfig{opponent=42, session=abc, VIDEO_AUDIO, caller}"; the caller
        // part appears only on the calling side.
        return "VideoChatConfig{opponent=" + opponentId + ", session=" + sessionId + ", " + callType + (caller ? ", caller" : "") + "}";
    }
}
