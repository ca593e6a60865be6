/*
 * Sends one-to-one chat messages over an XMPP connection and fans incoming messages out to
 * registered ChatMessageListener objects. The constructor attaches a packet listener for all
 * Message packets. For each message, every listener whose accept returns true for the message type
 * gets processMessage posted to the Android main thread. Each instance attaches its own packet
 * listener, so separate instances each see every incoming message. Sending requires an
 * authenticated connection.
 */
package com.quickblox.module.chat.xmpp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.utils.QBChatUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class QBPrivateChat {

    private XMPPConnection xmppConnection;
    /**
     * Holds at most 15 listeners, and further adds are ignored. The queue's weakly consistent
     * iterator lets the packet thread walk it while listeners are added or removed.
     */
    private BlockingQueue<ChatMessageListener> chatMessageListeners = new ArrayBlockingQueue<ChatMessageListener>(15);

    private Handler handler;

    protected QBPrivateChat(XMPPConnection xmppConnection) {
        // Bound to the main looper, so the object can be built on any thread while callbacks still
        // run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());

        this.xmppConnection = xmppConnection;
        this.xmppConnection.addPacketListener(mMessageListener, new PacketTypeFilter(Message.class));
    }

    private PacketListener mMessageListener = new PacketListener() {

        @Override
        public void processPacket(Packet packet) {
            Log.v("QBPrivateChat", ""+mMessageListener.hashCode());
            Message msg = (Message) packet;
            notifyListeners(msg);
        }
    };

    /**
     * Duplicates are skipped by equals. When the queue is full, add throws IllegalStateException,
     * which is swallowed here.
     */
    public synchronized void addChatMessageListener(ChatMessageListener chatMessageListener) {
        try {
            if (!chatMessageListeners.contains(chatMessageListener)) {
                chatMessageListeners.add(chatMessageListener);
            }
        } catch (IllegalStateException e) {
            // queue is full, the listener is not added
        }

        Log.d("VideoChat", "messageListenerCount: " + chatMessageListeners.size());
    }

    public synchronized void removeChatMessageListener(ChatMessageListener chatMessageListener) {
        chatMessageListeners.remove(chatMessageListener);
    }

    private void notifyListeners(final Message message) {
        Log.d("QBChatService", "notifyListeners messageListenersCount=" + chatMessageListeners.size());
        // Runs on the thread Smack uses for packet listeners; only the delivery to each listener
        // moves to the main thread.
        for (final ChatMessageListener chatMessageListener : chatMessageListeners) {
            if (chatMessageListener.accept(message.getType())) {
                Log.d("VideoChat", "notifyListeners == true");
                notifyListenerInUIThread(message, chatMessageListener);
            }
        }
    }

    private void notifyListenerInUIThread(final Message message, final ChatMessageListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.processMessage(message);
            }
        });
    }

    public void sendMessage(int qbUserId, String body) throws XMPPException {
        String toJid = QBChatUtils.getChatLoginFull(qbUserId);
        Message message = new Message(toJid, Message.Type.chat);
        message.setBody(body);
        sendMessage(message);
    }

    /**
     * Overwrites any recipient already set on message.
     */
    public void sendMessage(int qbUserId, Message message) throws XMPPException {
        String toJid = QBChatUtils.getChatLoginFull(qbUserId);
        Log.d("MESSAGE_", "sendXMPPMsg2");
        message.setTo(toJid);
        sendMessage(message);
    }

    /**
     * Throws instead of sending unless the connection is both connected and authenticated. Every
     * other field of message is sent as the caller set it.
     */
    public void sendMessage(Message message) throws XMPPException {
        if (!isAuthenticated()) {
            throw new XMPPException("You need to be online to send messages.");
        }
        Log.d("MESSAGE_", "sendXMPPMsg3");
        xmppConnection.sendPacket(message);
    }

    public boolean isAuthenticated() {
        return isConnected() && xmppConnection.isAuthenticated();
    }

    public boolean isConnected() {
        return xmppConnection != null && xmppConnection.isConnected();
    }
}
