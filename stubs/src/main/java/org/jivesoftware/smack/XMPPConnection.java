// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

import standin.chat.ChatServer;

public class XMPPConnection extends Connection {

    private volatile boolean connected;
    private volatile String user;
    private Roster roster;

    public XMPPConnection(ConnectionConfiguration config) {
        super(config);
    }

    public void connect() throws XMPPException {
        ChatServer.forDomain(config.getServiceName());
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return user != null;
    }

    /** The full JID this connection is logged in as, or null. */
    public String getUser() {
        return user;
    }

    @Override
    public void login(String username, String password) throws XMPPException {
        if (!connected) {
            throw new XMPPException("Not connected to server.");
        }
        user = ChatServer.forDomain(config.getServiceName()).logIn(this, username, password);
        roster = new Roster();
    }

    public Roster getRoster() {
        return roster;
    }

    @Override
    public void sendPacket(Packet packet) {
        if (user == null) {
            throw new IllegalStateException("Not logged in to server.");
        }
        ChatServer.forDomain(config.getServiceName()).route(this, packet);
    }

    public void disconnect() {
        if (user != null) {
            ChatServer.forDomain(config.getServiceName()).logOut(this);
        }
        user = null;
        connected = false;
        for (ConnectionListener listener : connectionListeners) {
            listener.connectionClosed();
        }
    }
}
