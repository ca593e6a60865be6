/*
 * Owns one XMPP connection and exposes login, presence, roster, chat and room setup on top of it.
 * Blocking work, meaning async connect, disconnect and periodic presence, runs on a single-thread
 * scheduler, so these jobs run one at a time in submission order. Connecting creates the
 * connection lazily, connects, logs in, then fetches the roster in manual subscription mode.
 * Disconnect clears the connection and roster, so the next connect builds a fresh one. The
 * factories for chats, rooms and rosters return null until the connection is authenticated or the
 * roster exists.
 */
package com.quickblox.module.chat.xmpp;

import android.os.Bundle;

import com.quickblox.module.chat.XmppRoom;
import com.quickblox.module.chat.listeners.SessionCallback;
import com.quickblox.module.chat.model.PresenceExtension;
import com.quickblox.module.chat.model.QBChatRoster;
import com.quickblox.module.chat.utils.QBChatUtils;
import com.quickblox.module.chat.utils.ThreadTask;
import com.quickblox.module.users.model.QBUser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.MessageEventNotificationListener;

public class XMPPWrapper {

    private static final String LOG_TAG = XMPPWrapper.class.getSimpleName();

    private XMPPConnection mXMPPConnection;

    private Roster mRoster;


    /**
     * One thread shared by Task jobs and the presence timer, which runs them one after another.
     */
    private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(1);

    private ScheduledFuture mSenderHandle;

    /**
     * Created in connect() once the socket is up, so it stays null until the first successful
     * connect.
     */
    private MessageEventManager mMessageEventManager;

    public PacketFilter notMsgFilter = new NotFilter(new PacketTypeFilter(Message.class));

    /**
     * Callbacks accumulate across connect calls and are never removed here. Each later attempt
     * therefore also reports to earlier callers.
     */
    private List<SessionCallback> sessionCallbacks = new CopyOnWriteArrayList<SessionCallback>();
    public static boolean isLoginOperationRunning = false;

    /**
     * Does nothing, without error, unless authenticated. Once added, the listener receives every
     * packet that is not a Message.
     */
    public void addNotMessageListener(PacketListener packetListener) {
        if (isAuthenticated()) {
            mXMPPConnection.addPacketListener(packetListener, notMsgFilter);
        }
    }

    /**
     * Requires a prior successful connect, because mMessageEventManager is created there.
     */
    public void addMessageEventsListener(MessageEventNotificationListener pMessageEventNotificationListener) {
        mMessageEventManager.addMessageEventNotificationListener(pMessageEventNotificationListener);
    }

    public void removeMessageEventsListener(MessageEventNotificationListener pMessageEventNotificationListener) {
        mMessageEventManager.removeMessageEventNotificationListener(pMessageEventNotificationListener);
    }

    /**
     * Requires an existing connection object; after disconnect the field is null.
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        mXMPPConnection.addConnectionListener(connectionListener);
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        mXMPPConnection.removeConnectionListener(connectionListener);
    }

    public QBPrivateChat registerChat() {
        return isAuthenticated() ? new QBPrivateChat(mXMPPConnection) : null;
    }

    public boolean isAuthenticated() {
        return isConnected() && mXMPPConnection.isAuthenticated();
    }

    public boolean isConnected() {
        return mXMPPConnection != null && mXMPPConnection.isConnected();
    }

    /**
     * Called only after connect(), so mXMPPConnection is non-null here. Rejects a null login, one
     * fixed literal, and an already authenticated connection.
     */
    private boolean canStartLogin(String pChatLogin) {
        return pChatLogin != null && !pChatLogin.equalsIgnoreCase("-1-1161") && !mXMPPConnection.isAuthenticated();
    }

    /**
     * If canStartLogin fails, login is skipped without an error. The async connect then still
     * reports onLoginSuccess. A refused login closes the connection, so the next connect starts
     * afresh.
     */
    private void login(String pChatLogin, String chatPassword) throws XMPPException {
        boolean isSuccess = connect();

        if (isSuccess && canStartLogin(pChatLogin)) {
            try {
                mXMPPConnection.login(pChatLogin, chatPassword);
            } catch (XMPPException e) {
                mXMPPConnection.disconnect();
                throw e;
            }
        }
    }

    /**
     * Turns on Smack's global debug flag, logs in, then switches the roster to manual mode, so
     * subscription requests are not answered automatically.
     */
    public synchronized void connect(String pChatLogin, String password) throws XMPPException {
        Connection.DEBUG_ENABLED = true;
        login(pChatLogin, password);
        mRoster = mXMPPConnection.getRoster();
        if (mRoster != null) {
            mRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);
        }
    }

    /**
     * Throws if already connected, so a second connect without a disconnect in between fails. An
     * existing but closed connection object is reused.
     */
    private boolean connect() throws XMPPException {
        boolean result = false;

        if (isConnected()) {
            throw new XMPPException("You have already logged in Chat!");
        }


        if (mXMPPConnection == null) {
            mXMPPConnection = new XMPPConnection(QBChatUtils.getChatServerConfiguration());
        }

        mXMPPConnection.connect();
        if (mXMPPConnection.isConnected()) {
            result = true;
            mMessageEventManager = new MessageEventManager(mXMPPConnection);
        }

        return result;
    }


    /**
     * Returns at once, because constructing the Task submits it to mScheduler. The outcome reaches
     * every registered callback on that worker thread.
     */
    public void connect(final String pChatLogin, final String password, SessionCallback pLoginListener) {
        if (pLoginListener != null && !sessionCallbacks.contains(pLoginListener)){
            this.sessionCallbacks.add(pLoginListener);
        }
        new Task(null) {
            @Override
            public void performInAsync() {
                Connection.DEBUG_ENABLED = true;
                try {
                    connect(pChatLogin, password);
                    for (SessionCallback loginListener : sessionCallbacks) {
                        loginListener.onLoginSuccess();
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                    for (SessionCallback loginListener : sessionCallbacks) {
                        loginListener.onLoginError(e.getLocalizedMessage());
                    }
                }
            }
        };
    }

    /**
     * The isConnected check runs on the caller's thread. The disconnect itself runs later on the
     * scheduler thread.
     */
    public void disconnect() {
        if (isConnected()) {
            new Task(null) {
                @Override
                public void performInAsync() {
                    if (mXMPPConnection != null) {
                        mXMPPConnection.disconnect();
                        mXMPPConnection = null;
                        mRoster = null;
                    }
                }
            };
        }
    }

    public QBChatRoster registerRoster(QBChatRoster.QBRosterListener rosterListener) {
        return mRoster != null ? new QBChatRoster(mRoster, rosterListener) : null;
    }

    /**
     * Sends first after pSeconds, then every pSeconds. pSeconds must be positive, or
     * scheduleAtFixedRate throws IllegalArgumentException. Sends are skipped while not
     * authenticated, because sendPresence checks that.
     */
    public void allowAutoSendPresence(int pSeconds) {
        Runnable sender = new Runnable() {

            @Override
            public void run() {
                sendPresence();
            }
        };
        mSenderHandle = mScheduler.scheduleAtFixedRate(sender, pSeconds, pSeconds, TimeUnit.SECONDS);
    }

    /**
     * cancel(true) also interrupts a send already in progress.
     */
    public void stopAutoSendPresence() {
        if (mSenderHandle != null && !mSenderHandle.isCancelled()) {
            mSenderHandle.cancel(true);
        }
    }

    public void sendPresence() {
        sendPresence(null);
    }

    /**
     * Addresses the presence to the room JID with userId as the resource. For example, room "My
     * Room" and user "42" give "<appId>_My_Room" plus the room suffix plus "/42".
     * extendedParameters must be non-null, and each entry is passed to setValue on an "x"
     * extension.
     */
    public void sendPresenceToRoom(Presence.Type type, String roomName, String userId, Map<String, String> extendedParameters) {
        if (isAuthenticated()) {
            Presence presence = new Presence(type);
            presence.setTo(QBChatUtils.getRoomJid(roomName) + "/" + userId);

            // set extended parameters of the user in the room
            PresenceExtension presenceExtension = new PresenceExtension("x", "http://chat.quickblox.com/presence_extension");

            for (String s : extendedParameters.keySet()) {
                presenceExtension.setValue(s, extendedParameters.get(s));
            }

            presence.addExtension(presenceExtension);
            mXMPPConnection.sendPacket(presence);
        }
    }

    /**
     * Changes the given presence's recipient before sending it.
     */
    public void sendPresenceToUser(Presence presence, int userId) {
        if (isAuthenticated()) {
            presence.setTo(QBChatUtils.getChatLoginFull(userId));
            mXMPPConnection.sendPacket(presence);
        }
    }

   public void sendCustomPresence(Presence presence) {
        if (isAuthenticated()) {
            mXMPPConnection.sendPacket(presence);
        }
    }

    /**
     * A null status sends a plain available presence.
     */
    public void sendPresence(String status) {
        if (isAuthenticated()) {
            // available - says we're online
            Presence presence = new Presence(Presence.Type.available);
            if (status != null) {
                presence.setStatus(status);
            }
            mXMPPConnection.sendPacket(presence);
        }
    }

    public XmppRoom registerRoom(QBUser qbUser) {
        return isAuthenticated() ? new XmppRoom(mXMPPConnection, qbUser) : null;
    }

    //
    // Async Task
    //
    abstract class Task extends ThreadTask {

        /**
         * An inner class, so every task runs on this wrapper's single scheduler thread.
         */
        public Task(Bundle params) {
            super(params, mScheduler);
        }
    }
}
