/*
 * Coordinates video-chat sessions by keeping a map of per-session QBVideoChat objects keyed by
 * session id and routing incoming XMPP video-chat messages to the matching session. One audio
 * recorder and one XMPP connection client are shared by all sessions. Sessions enter the map only
 * through addNewVideoChat, which the two accept methods call, and leave through finishVideoChat,
 * removeExtraVideoChats, clearVideoChatsList or onDestroy. setQBVideoChatListener should run
 * before calls are accepted or cancelled, because those paths call the listener directly.
 */
package com.quickblox.module.videochat.core;

import android.text.TextUtils;

import com.quickblox.module.chat.QBChatWrapper;
import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.utils.QBChatUtils;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.videochat.core.objects.AudioRecorder;
import com.quickblox.module.videochat.core.objects.QBVideoChat;
import com.quickblox.module.videochat.core.objects.XMPPConnectionClient;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.listeners.OnXmppConnectionClientListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.CallType;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;
import com.quickblox.module.videochat.model.utils.XMPPSender;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class QBVideoChatController {
    /**
     * Created lazily by getInstance, but the constructor is public, so other instances can still
     * be made.
     */
    private static QBVideoChatController instance;

    /**
     * Active sessions keyed by session id; addNewVideoChat keeps at most one entry per opponent
     * id.
     */
    private ConcurrentHashMap<String, QBVideoChat> videoChatsHashMap;

    /**
     * Assigned only by setQBVideoChatListener and handed to every new QBVideoChat and to the audio
     * recorder.
     */
    private OnQBVideoChatListener qbVideoChatListener;
    private AudioRecorder audioRecorder;
    private XMPPConnectionClient xmppConnectionClient;

    public QBVideoChatController() {
        initService();
    }

    /**
     * Field initializers run before the constructor body, so onXmppMessageReceive is already set
     * when it is passed to the connection client here.
     */
    private void initService() {
        audioRecorder = new AudioRecorder();
        videoChatsHashMap = new ConcurrentHashMap<String, QBVideoChat>();
        xmppConnectionClient = new XMPPConnectionClient(onXmppMessageReceive);
    }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public static synchronized QBVideoChatController getInstance() {
        if (instance == null) {
            instance = new QBVideoChatController();
        }
        return instance;
    }

    /**
     * Registered with QBChatWrapper by initQBVideoChatMessageListener and removed in onDestroy;
     * accept limits delivery to the five video-chat message types handled below.
     */
    private ChatMessageListener messageListener = new ChatMessageListener() {
        @Override
        public void processMessage(Message msg) {
            QBVideoChat qbVideoChat;
            switch (msg.getType()) {
                // The four session-bound types are dispatched only when the message carries a
                // session id already in the map; any other such message is dropped silently.
                case qbvideochat_sendPublicAddress:
                    qbVideoChat = getQbVideoChat(msg);
                    if (qbVideoChat != null) {
                        qbVideoChat.processOpponentAddress(msg);
                    }
                    break;
                case qbvideochat_stopCall:
                    qbVideoChat = getQbVideoChat(msg);
                    if (qbVideoChat != null) {
                        qbVideoChat.processStopCallMessage(msg);
                    }
                    break;
                case qbvideochat_sendTURNRelayAddress:
                    qbVideoChat = getQbVideoChat(msg);
                    if (qbVideoChat != null) {
                        qbVideoChat.processTurnRelayAddressMessage(msg);
                    }
                    break;
                case qbvideochat_p2pIsNotPossible:
                    qbVideoChat = getQbVideoChat(msg);
                    if (qbVideoChat != null) {
                        qbVideoChat.processP2PIsNotPossible(msg);
                    }
                    break;
                // A cancel is not tied to a session: the UI listener gets ON_CANCELED_CALL with a
                // null config.
                case qbvideochat_cancelCall:
                    qbVideoChatListener.runOnVideoChatStateChangeUI(CallState.ON_CANCELED_CALL, null);
                    break;
            }
        }

        @Override
        public boolean accept(Message.Type type) {
            boolean isChatMessage = false;
            switch (type) {
                case qbvideochat_sendPublicAddress:
                case qbvideochat_stopCall:
                case qbvideochat_sendTURNRelayAddress:
                case qbvideochat_p2pIsNotPossible:
                case qbvideochat_cancelCall:
                    isChatMessage = true;
                    break;
                default:
                    break;
            }
            return isChatMessage;
        }
    };

    /**
     * Hooks messageListener into the shared QBChatWrapper; an XMPPException from initChat
     * propagates to the caller.
     */
    public void initQBVideoChatMessageListener() throws XMPPException {
        Debugger.logConnection("initQBVideoChatMessageListener");


        QBChatWrapper.getInstance().initChat(messageListener);
    }

    private void processOpponentAddress(Message msg) {
        QBVideoChat qbVideoChat = getQbVideoChat(msg);
        if (qbVideoChat != null) {
            qbVideoChat.processOpponentAddress(msg);
        }
    }

    /**
     * Reads the session id with VideoChatUtils and looks it up, returning null when the id is
     * absent or unknown.
     */
    private QBVideoChat getQbVideoChat(Message msg) {
        String sessionID = VideoChatUtils.getSessionID(msg);
        QBVideoChat qbVideoChat;
        Debugger.logConnection(String.valueOf(sessionID == null));
        if (sessionID == null) {
            qbVideoChat = null;
        } else {
            Debugger.logConnection("sessionID: " + sessionID);
            qbVideoChat = videoChatsHashMap.get(sessionID);
            Debugger.logConnection(String.valueOf(qbVideoChat == null));
        }
        return qbVideoChat;
    }

    /**
     * Given to XMPPConnectionClient at construction. isCallerExist scans sessions linearly by
     * opponent id: with sessions for opponents 5 and 9, callerId 9 gives true and 7 gives false.
     * getVideoChatListener reads the field on each call, so a later listener replacement is seen.
     */
    private OnXmppConnectionClientListener onXmppMessageReceive = new OnXmppConnectionClientListener() {
        @Override
        public boolean isCallerExist(int callerId) {
            for (QBVideoChat videoChat : videoChatsHashMap.values()) {
                if (videoChat.getVideoChatConfig().getOpponentId() == callerId) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public OnQBVideoChatListener getVideoChatListener() {
            return qbVideoChatListener;
        }
    };

    /**
     * Replaces the listener everywhere it is held: the connection client is refreshed for qbUser,
     * then the recorder and every existing session, so calls already in progress report to the new
     * listener.
     */
    public void setQBVideoChatListener(QBUser qbUser, OnQBVideoChatListener qbVideoChatListener) throws XMPPException {
        Debugger.logConnection("setQBVideoChatListener");
        this.qbVideoChatListener = qbVideoChatListener;
        xmppConnectionClient.updateXmppChatMessageListener(qbUser);
        audioRecorder.setAudioListenCallBack(qbVideoChatListener);
        for (QBVideoChat videoChat : videoChatsHashMap.values()) {
            videoChat.setQbVideoChatListener(qbVideoChatListener);
        }
    }

    /**
     * Delegates the outgoing call to the connection client and returns the config it builds;
     * nothing is added to the map until one of the accept methods runs with that config.
     */
    public VideoChatConfig callFriend(QBUser opponent, CallType callType, HashMap<String, String> extraParams) {
        Debugger.logConnection("callFriend = " + opponent.toString());

        return xmppConnectionClient.callResponderOrFriend(opponent, callType, extraParams);
    }

    /**
     * Ignored when a session with this id already exists, so a repeated acceptance does not start
     * a second session. Otherwise the recorder starts and the UI gets ON_START_CONNECTING before
     * the session is registered, which also rejects any older session with the same opponent.
     */
    public void onAcceptFriendCall(VideoChatConfig videoChatConfig, HashMap<String, String> extraParams) {
        Debugger.logConnection("onAcceptFriendCall with = " + videoChatConfig.toString());

        if (videoChatConfig.getSessionId() == null || videoChatsHashMap.get(videoChatConfig.getSessionId()) == null) {
            audioRecorder.startAudioRecorder();
            qbVideoChatListener.runOnVideoChatStateChangeUI(CallState.ON_START_CONNECTING, videoChatConfig);

            QBVideoChat qbVideoChat = addNewVideoChat(videoChatConfig);
            if (qbVideoChat != null) {
                qbVideoChat.onAcceptCallByFriend();
            }
        }
    }

    /**
     * Same guard and order as onAcceptFriendCall. acceptCall runs only when addNewVideoChat
     * returned a session, which it does not for a config with a null session id.
     */
    public void acceptCallByFriend(VideoChatConfig videoChatConfig, HashMap<String, String> extraParams) {

        Debugger.logConnection("acceptCallByFriend with = " + videoChatConfig.toString());

        if (videoChatConfig.getSessionId() == null || videoChatsHashMap.get(videoChatConfig.getSessionId()) == null) {
            audioRecorder.startAudioRecorder();
            qbVideoChatListener.runOnVideoChatStateChangeUI(CallState.ON_START_CONNECTING, videoChatConfig);

            QBVideoChat qbVideoChat = addNewVideoChat(videoChatConfig);
            Debugger.logConnection("qbVideoChat == null: " + (qbVideoChat == null));

            if (qbVideoChat != null) {
                qbVideoChat.acceptCall(extraParams);
            }
        }
    }

    /**
     * Delegates with null extra params.
     */
    public void rejectCall(VideoChatConfig conf) {
        rejectCall(conf, null);
    }

    /**
     * Sends the reject message only; the map, recorder and speaking flag are untouched.
     */
    public void rejectCall(VideoChatConfig videoChatConfig, HashMap<String, String> extraParams) {
        XMPPSender.sendRejectCallMsg(videoChatConfig, extraParams);
    }

    /**
     * With a null config, a null map or an empty session id, every session is finished and the map
     * is reset instead. A known id stops the recorder, clears speaking, finishes that session with
     * the config's extra params and removes it. An unknown id changes nothing.
     */
    public void finishVideoChat(VideoChatConfig videoChatConfig) {
        Debugger.logConnection("finishVideoChat with= " + videoChatConfig);
        if (videoChatConfig == null || videoChatsHashMap == null ||
                TextUtils.isEmpty(videoChatConfig.getSessionId())) {
            clearVideoChatsList();
            return;
        }
        QBVideoChat videoChat = videoChatsHashMap.get(videoChatConfig.getSessionId());
        if (videoChat != null) {
            audioRecorder.stopAudioRecorder();
            xmppConnectionClient.setSpeaking(false);
            videoChat.finishVideoChat(videoChatConfig.getExtraParams());
            videoChatsHashMap.remove(videoChatConfig.getSessionId());
        }
    }

    /**
     * Finishes whichever session getActiveVideoChatConfig returns first; calling
     * getVideoChatListSize first also replaces a null map with an empty one.
     */
    public void finishActiveVideoChat() {
        if (getVideoChatListSize() > 0) {
            finishVideoChat(getActiveVideoChatConfig());
        }
    }

    /**
     * Finishes each session with null extras, then installs a fresh empty map rather than clearing
     * the old one.
     */
    public void clearVideoChatsList() {
        Debugger.logConnection("clearVideoChatsList");
        xmppConnectionClient.clear();
        if (videoChatsHashMap != null && !videoChatsHashMap.isEmpty()) {
            for (QBVideoChat videoChat : videoChatsHashMap.values()) {
                videoChat.finishVideoChat(null);
            }
        }
        videoChatsHashMap = new ConcurrentHashMap<String, QBVideoChat>();
    }

    /**
     * An XMPPException from unregistering is printed, not rethrown. The map is then replaced by an
     * empty one, so the instance can still be used afterwards.
     */
    public void onDestroy() {
        try {

            QBChatWrapper.getInstance().removeChatMessageListener(messageListener);
        } catch (XMPPException e) {
            e.printStackTrace();
        }

        videoChatsHashMap = new ConcurrentHashMap<String, QBVideoChat>();
        audioRecorder.stopAudioRecorder();
    }

    public void startAudioRecorder() {
        audioRecorder.startAudioRecorder();
    }

    /**
     * Returns the first config in map iteration order, or null when the map is empty.
     * ConcurrentHashMap gives no fixed order, so with several sessions the choice is not fixed.
     */
    public VideoChatConfig getActiveVideoChatConfig() {

        Debugger.logConnection("getActiveVideoChatConfig : size=" + videoChatsHashMap.size());

        for (QBVideoChat videoChat : videoChatsHashMap.values()) {
            Debugger.logConnection("activeVideoChatConfig : size=" + videoChat.getVideoChatConfig());

            return videoChat.getVideoChatConfig();
        }
        return null;
    }

    /**
     * The speaking flag lives in the connection client; finishVideoChat resets it to false.
     */
    public void setSpeaking(boolean speaking) {
        xmppConnectionClient.setSpeaking(speaking);
    }

    public void playAudio(byte[] audioData) {
        audioRecorder.playAudio(audioData);
    }

    /**
     * The same buffer goes to every active session; with no sessions the data is dropped.
     */
    public void sendVideo(byte[] inputByteBuffer) {
        for (QBVideoChat videoChat : videoChatsHashMap.values()) {
            videoChat.sendVideoData(inputByteBuffer);
        }
    }

    /**
     * Fans the buffer out to every session, as sendVideo does.
     */
    public void sendAudio(byte[] inputByteBuffer) {
        for (QBVideoChat videoChat : videoChatsHashMap.values()) {
            videoChat.sendAudioData(inputByteBuffer);
        }
    }

    /**
     * The one getter that copes with a null map: it installs an empty map, so it returns 0 after
     * onDestroy.
     */
    public int getVideoChatListSize() {
        if (videoChatsHashMap == null) {
            videoChatsHashMap = new ConcurrentHashMap<String, QBVideoChat>();
        }
        return videoChatsHashMap.size();
    }

    /**
     * A live view of the current map's values; after clearVideoChatsList swaps in a new map, a
     * view obtained earlier still reflects the old one.
     */
    public Collection<QBVideoChat> getQBVideoChats() {
        return videoChatsHashMap.values();
    }

    private String getSessionIdChatByOpponentId(Message message) {
        for (QBVideoChat qbVideoChat : videoChatsHashMap.values()) {
            if (qbVideoChat.getVideoChatConfig().getOpponentId() == Integer.parseInt(QBChatUtils.parseQBUser(message.getFrom()))) {
                return qbVideoChat.getVideoChatConfig().getSessionId();
            }
        }
        return "";
    }

    /**
     * Keeps one session per opponent. With session "a" for opponent 7 in the map and a new config
     * with session "b" for opponent 7, "a" is removed and rejected with empty extras, then "b" is
     * inserted. Removing while iterating is allowed by ConcurrentHashMap's weakly consistent
     * iterators.
     */
    private QBVideoChat addNewVideoChat(VideoChatConfig videoChatConfig) {
        Debugger.logConnection("addNewVideoChat 1");
        QBVideoChat removed = null;

        for (QBVideoChat qbVideoChat : videoChatsHashMap.values()) {
            Debugger.logConnection(qbVideoChat.getVideoChatConfig().toString() + " " + qbVideoChat.getVideoChatConfig().getExtraParams());

            Debugger.logConnection(qbVideoChat.toString());


            if (qbVideoChat.getVideoChatConfig().getOpponentId() == videoChatConfig.getOpponentId()) {
                Debugger.logConnection("qbVideoChat.getVideoChatConfig().getOpponentId() == videoChatConfig.getOpponentId()");

                removed = videoChatsHashMap.remove(qbVideoChat.getVideoChatConfig().getSessionId());

                Debugger.logConnection("removed here: " + (removed == null));

                if (removed != null) {
                    removed.rejectCall(new HashMap<String, String>());
                }
            }
        }
        Debugger.logConnection("removed == null: " + (removed == null));
        Debugger.logConnection("videoChatConfig.getSessionId() == null: " + (videoChatConfig.getSessionId() == null));

        QBVideoChat qbVideoChat;
        // A null session id inserts nothing and returns null, though same-opponent sessions were
        // already removed above.
        if (videoChatConfig.getSessionId() == null) {
            qbVideoChat = null;
        } else {
            qbVideoChat = new QBVideoChat(videoChatConfig, qbVideoChatListener);
            videoChatsHashMap.put(videoChatConfig.getSessionId(), qbVideoChat);

            Debugger.logConnection("addNewVideoChat 2: " + (qbVideoChat == null));
        }
        return qbVideoChat;
    }

    /**
     * Keeps only the session whose id equals the given config's id; every other session is
     * finished with that config's extra params and removed. Sessions whose own id is null are
     * kept, and a null config does nothing.
     */
    public void removeExtraVideoChats(VideoChatConfig videoChatConfig) {
        if (videoChatConfig != null) {
            for (QBVideoChat qbVideoChat : videoChatsHashMap.values()) {
                String sessionConf = qbVideoChat.getVideoChatConfig().getSessionId();
                if (qbVideoChat != null && sessionConf != null && !sessionConf.equals(videoChatConfig.getSessionId())) {
                    Debugger.logConnection("removeExtraVideoChat =  " + qbVideoChat.getVideoChatConfig());

                    qbVideoChat.finishVideoChat(videoChatConfig.getExtraParams());

                    videoChatsHashMap.remove(sessionConf);
                }
            }
            System.gc();
        }
    }

    /**
     * Returns null for a null or empty id, an unknown id, or a null map.
     */
    public QBVideoChat getVideoChatBySessionID(String sessionId) {
        QBVideoChat videoChat = null;
        if (!TextUtils.isEmpty(sessionId) && videoChatsHashMap != null) {
            videoChat = videoChatsHashMap.get(sessionId);
        }
        return videoChat;
    }

    /**
     * Delegates to the connection client; the session map is not touched.
     */
    public void stopCalling() {
        xmppConnectionClient.stopCalling();
    }
}
