/*
 * Places outgoing video calls through the chat service and turns incoming call, accept and reject
 * chat messages into call-state callbacks. callFriends and callResponderOrFriend first stop any
 * dialing already running, then start a background thread running a CallingRunnable. That runnable
 * sends a call message to every target user in repeated rounds, then reports each user not already
 * in a call as not answering. updateXmppChatMessageListener must run before incoming messages
 * reach onXmppMessageReceive. An accept or reject message stops the dialing, and the externally
 * set isSpeaking flag helps decide whether an incoming call is passed on.
 */
package com.quickblox.module.videochat.core.objects;

import android.util.Log;

import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.QBChatWrapper;
import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.videochat.model.listeners.OnXmppConnectionClientListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.CallType;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.XMPPSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class XMPPConnectionClient {

    private CallingRunnable callingRunnable;
    private Thread callingThread;

    private OnXmppConnectionClientListener onXmppConnectionClientListener;
    private boolean isSpeaking;

    private QBUser currentUser;

    public XMPPConnectionClient(OnXmppConnectionClientListener onXmppConnectionClientListener) {
        this.onXmppConnectionClientListener = onXmppConnectionClientListener;
    }

    /**
     * The first user in the list supplies the initial opponent id; an empty list makes the
     * CallingRunnable constructor throw on get(0) here, before any thread starts.
     */
    public void callFriends(List<QBUser> usersList, HashMap<String, String> conferenceParams, CallType callType) {
        stopCalling();
        callingRunnable = new CallingRunnable(usersList, callType, conferenceParams);
        callingThread = new Thread(callingRunnable);
        callingThread.start();
    }

    /**
     * The config is returned as soon as the thread starts; the thread only ever rewrites its
     * opponent id with this one user's id.
     */
    public VideoChatConfig callResponderOrFriend(QBUser user, CallType callType, HashMap<String, String> conferenceParams) {
        stopCalling();
        callingRunnable = new CallingRunnable(user, callType, conferenceParams);
        callingThread = new Thread(callingRunnable);
        callingThread.start();
        return callingRunnable.getVideoChatConfig();
    }

    /**
     * Only the first successful call logs in (if needed) and registers the listener, because
     * currentUser is set once and never cleared; if loginWithUser throws, currentUser stays null
     * and a later call tries again.
     */
    public void updateXmppChatMessageListener(QBUser qbUser) throws XMPPException {
        if (currentUser == null) {
            if (!QBChatService.getInstance().isLoggedIn()) {
                QBChatService.getInstance().loginWithUser(qbUser, null);
            }
            QBChatWrapper.getInstance().initChat(onXmppMessageReceive);
            currentUser = qbUser;
        }
    }


    public void setSpeaking(boolean isSpeaking) {
        this.isSpeaking = isSpeaking;
    }

    /**
     * accept admits only the three video-call message types, and processMessage routes each of
     * them to its own handler.
     */
    private ChatMessageListener onXmppMessageReceive = new ChatMessageListener() {

        @Override
        public boolean accept(Message.Type messageType) {
            switch (messageType) {
                case qbvideochat_call:
                case qbvideochat_acceptCall:
                case qbvideochat_rejectCall:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void processMessage(Message xmppMessage) {
            switch (xmppMessage.getType()) {
                case qbvideochat_call:
                    processCallingMessage(xmppMessage);
                    break;
                case qbvideochat_acceptCall:
                    processAcceptCallMessage(xmppMessage);
                    break;
                case qbvideochat_rejectCall:
                    processRejectCallMessage(xmppMessage);
                    break;
            }
        }
    };

    private void processCallingMessage(Message callingMessage) {
        VideoChatConfig videoChatConfig = VideoChatConfig.create(callingMessage, false);
        boolean isInCall = onXmppConnectionClientListener.isCallerExist(videoChatConfig.getOpponentId());

        // The call is dropped only when both hold: the caller is already in a call and this side
        // is speaking; for example, isInCall true with isSpeaking false still shows the call.
        if (!isInCall || !isSpeaking) {
            Debugger.logConnection("CALLING: opponentId=" + videoChatConfig.getOpponentId() + ", sessionID= " + videoChatConfig.getSessionId());
            onXmppConnectionClientListener.getVideoChatListener().runOnVideoChatStateChangeUI(CallState.ACCEPT, videoChatConfig);
        }
    }

    private void processAcceptCallMessage(Message acceptCallMessage) {
        // Dialing is stopped first so no further call messages go out once the opponent has
        // answered.
        stopCalling();
        VideoChatConfig videoChatConfig = VideoChatConfig.create(acceptCallMessage, true);
        Debugger.logConnection("ACCEPTED_CALL: opponentId=" + videoChatConfig.getOpponentId() + ", sessionID= " + videoChatConfig.getSessionId());
        onXmppConnectionClientListener.getVideoChatListener().runOnVideoChatStateChangeUI(CallState.ON_ACCEPT_BY_USER, videoChatConfig);
    }

    private void processRejectCallMessage(Message rejectCallMessage) {
        // Same order as for accept: dialing stops before the rejection is reported.
        stopCalling();
        VideoChatConfig videoChatConfig = VideoChatConfig.create(rejectCallMessage, true);
        Debugger.logConnection("REJECT_CALL: opponentId=" + videoChatConfig.getOpponentId() + ", sessionID= " + videoChatConfig.getSessionId());
        onXmppConnectionClientListener.getVideoChatListener().runOnVideoChatStateChangeUI(CallState.ON_REJECTED_BY_USER, videoChatConfig);
    }

    private class CallingRunnable implements Runnable {

        /**
         * Ten rounds three seconds apart give about 30 seconds of dialing before the not-answered
         * reports.
         */
        private final int delayPeriod = 3000;
        private byte callNumber = 10;
        private List<QBUser> users = new LinkedList<QBUser>();
        private VideoChatConfig videoChatConfig;

        public CallingRunnable(QBUser user, CallType callType, HashMap<String, String> conferenceParams) {
            users.add(user);
            videoChatConfig = VideoChatConfig.create(user.getId(), callType, conferenceParams);
        }

        public CallingRunnable(List<QBUser> usersList, CallType callType, HashMap<String, String> conferenceParams) {
            // The caller's list is kept by reference, not copied, and a null params map is
            // replaced by an empty one.
            users = usersList;
            if (conferenceParams == null) conferenceParams = new HashMap<String, String>();

            videoChatConfig = VideoChatConfig.create(usersList.get(0).getId(), callType, conferenceParams);
        }

        @Override
        public void run() {
            try {
                // An interrupt from stopCalling ends the sleep early through InterruptedException;
                // either way sendNotAnsweredCallback runs afterwards.
                while (callNumber > 0) {
                    Debugger.logConnection("CALLNUMBER: " + callNumber);
                    sendCallMessages();
                    Thread.sleep(delayPeriod);
                    --callNumber;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendNotAnsweredCallback();
        }

        private void sendCallMessages() {
            Debugger.logConnection("users.count: " + users.size());
            for (QBUser user : users) {
                // One shared config is reused, its opponent id rewritten before each send, so
                // after a round it holds the last user's id.
                videoChatConfig.setOpponentId(user.getId());
                XMPPSender.sendCallMsg(videoChatConfig);
            }
        }

        private void sendNotAnsweredCallback() {
            for (QBUser user : users) {
                videoChatConfig.setOpponentId(user.getId());
                // A user who is by now in a call is not reported, and nothing is reported while
                // the listener has no video chat listener.
                if (onXmppConnectionClientListener.getVideoChatListener() != null && !onXmppConnectionClientListener.isCallerExist(videoChatConfig.getOpponentId())) {
                    onXmppConnectionClientListener.getVideoChatListener().runOnVideoChatStateChangeUI(CallState.ON_DID_NOT_ANSWERED, videoChatConfig);
                }
            }
        }

        public VideoChatConfig getVideoChatConfig() {
            return videoChatConfig;
        }

        /**
         * Emptying users and zeroing the counter makes both the dialing loop and the final
         * not-answered loop do nothing, so a stopped call produces no not-answered reports.
         */
        public void stopCalling() {
            Log.d("CameraViewLayer", "stopCalling");
            users = new ArrayList<>();
            callNumber = 0;
        }
    }

    /**
     * Only the latest runnable is tracked; callingThread is set together with callingRunnable, so
     * it is non-null here.
     */
    public void stopCalling() {
        if (callingRunnable != null) {
            callingRunnable.stopCalling();
            callingThread.interrupt();
        }
    }

    public void clear() {
        stopCalling();
        setSpeaking(false);
    }
}
