/*
 * Sends the video chat signalling messages over XMPP: call, accept, reject, cancel, finish, public
 * address, peer-to-peer failure and TURN relay address. Each method builds a Message of a
 * video-chat-specific type with an empty recipient. It attaches one extension carrying the extra
 * parameters plus the session ID and passes the message to sendXMPPMsg, which addresses it by the
 * opponent's numeric ID. The config's extra-parameter map is shared state: sendCallMsg stores
 * callType in it, so later cancel, finish, p2p and relay messages built from the same config carry
 * that entry as well.
 */
package com.quickblox.module.videochat.model.utils;

import com.quickblox.module.chat.QBChatWrapper;
import com.quickblox.module.videochat.model.objects.MessageExtension;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.objects.VideoChatTransferProtocol;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

public class XMPPSender {

    public static void sendCallMsg(VideoChatConfig callConfig) {
        Debugger.logConnection("sendCallMessage");
        Message xmppMessage = new Message("", Message.Type.qbvideochat_call);
        // Creates the map and stores it on the config itself, so the callType entry added below
        // remains in the config after this call.
        if (callConfig.getExtraParams() == null) {
            callConfig.setExtraParams(new HashMap<String, String>());
        }

        switch (callConfig.getCallType()) {
            // Any call type other than these two adds no callType entry.
            case VIDEO_AUDIO:
                callConfig.getExtraParams().put("callType", "1");
                break;
            case AUDIO:
                callConfig.getExtraParams().put("callType", "2");
                break;

        }

        xmppMessage.addExtension(getMessageExtension(callConfig.getExtraParams(), callConfig.getSessionId()));

        sendXMPPMsg(xmppMessage, callConfig.getOpponentId());
    }

    public static void sendAcceptCallMsg(VideoChatConfig videoChatConfig, HashMap<String, String> extraParams) {
        Debugger.logConnection("sendAcceptCallMessage");
        Message xmppMessage = new Message("", Message.Type.qbvideochat_acceptCall);

        // A map passed in by the caller is changed in place; only a null map is replaced by a
        // local one.
        if (extraParams == null) {
            extraParams = new HashMap<String, String>();
        }

        switch (videoChatConfig.getCallType()) {
            case VIDEO_AUDIO:
                extraParams.put("callType", "1");
                break;
            case AUDIO:
                extraParams.put("callType", "2");
                break;

        }

        xmppMessage.addExtension(getMessageExtension(extraParams, videoChatConfig.getSessionId()));

        sendXMPPMsg(xmppMessage, videoChatConfig.getOpponentId());
    }

    public static void sendRejectCallMsg(VideoChatConfig callConfig, HashMap<String, String> extraParams) {
        Debugger.logConnection("sendRejectCallMsg");
        Message xmppMessage = new Message("", Message.Type.qbvideochat_rejectCall);

        if (extraParams == null) {
            extraParams = new HashMap<String, String>();
        }
        if (callConfig != null) {
            xmppMessage.addExtension(getMessageExtension(extraParams, callConfig.getSessionId()));
            sendXMPPMsg(xmppMessage, callConfig.getOpponentId());
        }
    }

    public static void sendCancelCallMsg(VideoChatConfig config) {
        Debugger.logConnection("sendCancelCallMsg");
        Message xmppMessage = new Message("", Message.Type.qbvideochat_cancelCall);

        xmppMessage.addExtension(getMessageExtension(config.getExtraParams(), config.getSessionId()));

        sendXMPPMsg(xmppMessage, config.getOpponentId());
    }

    public static void sendFinishVideoChatMsg(VideoChatConfig videoChatConfig) {
        Debugger.logConnection("sendFinishVideoChatMessage");
        Message xmppMessage = new Message("", Message.Type.qbvideochat_stopCall);

        xmppMessage.addExtension(getMessageExtension(videoChatConfig.getExtraParams(), videoChatConfig.getSessionId()));

        sendXMPPMsg(xmppMessage, videoChatConfig.getOpponentId());
    }

    public static void sendPublicAddressMsg(String publicAddressToSend, VideoChatConfig videoChatConfig, VideoChatTransferProtocol currentVideoChatTransferProtocol) {
        Debugger.logConnection("sendPublicAddressMsg = " + publicAddressToSend);
        Message xmppMessage = new Message("", Message.Type.qbvideochat_sendPublicAddress);

        // A fresh map holding only the protocol, so the config's own extra parameters are not sent
        // with this message.
        HashMap<String, String> extraParams = new HashMap<String, String>(1);

        extraParams.put("protocol", currentVideoChatTransferProtocol.name().toLowerCase());

        xmppMessage.addExtension(getMessageExtension(extraParams, videoChatConfig.getSessionId()));

        // The address travels in the message body, not in the extension.
        xmppMessage.setBody(publicAddressToSend);

        sendXMPPMsg(xmppMessage, videoChatConfig.getOpponentId());
    }

    public static void sendP2pIsNotPossibleMsg(VideoChatConfig videoChatConfig) {
        Debugger.logConnection("sendP2PIsNotPossibleMessage");
        Message xmppMessage = new Message("", Message.Type.qbvideochat_p2pIsNotPossible);

        xmppMessage.addExtension(getMessageExtension(videoChatConfig.getExtraParams(), videoChatConfig.getSessionId()));

        sendXMPPMsg(xmppMessage, videoChatConfig.getOpponentId());
    }

    public static void sendTurnRelayAddressMsg(String relayAddress, VideoChatConfig videoChatConfig) {
        Debugger.logConnection("sendTurnReplayAddress=" + relayAddress);
        Message xmppMessage = new Message("", Message.Type.qbvideochat_sendTURNRelayAddress);

        xmppMessage.addExtension(getMessageExtension(videoChatConfig.getExtraParams(), videoChatConfig.getSessionId()));
        xmppMessage.setBody(relayAddress);

        sendXMPPMsg(xmppMessage, videoChatConfig.getOpponentId());
    }

    private static MessageExtension getMessageExtension(HashMap<String, String> parameters, String sessionId) {
        // All entries go under a single "extraParams" element; getSessionID and
        // getTransferProtocol read their tags from the first extension of a received message.
        MessageExtension extension = new MessageExtension("extraParams", "");


        if (parameters != null) {

            for (String key : parameters.keySet()) {
                extension.setValue(key, parameters.get(key));
            }
        }

        // Set after the loop, so a "sessionID" key in parameters is always replaced by the
        // sessionId argument.
        extension.setValue("sessionID", sessionId);

        return extension;
    }

    private static void sendXMPPMsg(Message message, int receiverID) {
        try {
            // Any exception thrown while sending is only logged under the connection tag, so
            // callers get no sign that the message was not sent.
            QBChatWrapper.getInstance().sendMessage(receiverID, message);
        } catch (Exception e) {
            Debugger.logConnection(e);
        }
    }
}
