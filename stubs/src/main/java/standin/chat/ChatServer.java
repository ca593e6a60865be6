// Stand-in for QuickBlox's XMPP chat server, which can't be had here: the Smack stand-in's connections
// log in to it in the same process; it checks the chat logins against the QuickBlox stand-in's users
// and routes each packet to the connections of the addressed user, stamped with its sender.
package standin.chat;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.quickblox.QuickBloxServer;

public class ChatServer {

    private static final Map<String, ChatServer> servers = new HashMap<>();

    private final String domain;
    private final Map<XMPPConnection, String> sessions = new HashMap<>();

    private ChatServer(String domain) {
        this.domain = domain;
    }

    public static synchronized ChatServer forDomain(String domain) {
        return servers.computeIfAbsent(domain, ChatServer::new);
    }

    /**
     * Logs a connection in as "<QuickBlox user id>-<application id>" with the user's password;
     * returns its full JID.
     */
    public synchronized String logIn(XMPPConnection connection, String username, String password) throws XMPPException {
        int dash = username.indexOf('-');
        if (dash < 0 || !QuickBloxServer.getInstance().checkPassword(username.substring(0, dash), password)) {
            throw new XMPPException("SASL authentication failed for " + username);
        }
        String jid = username + "@" + domain + "/Smack";
        sessions.put(connection, jid);
        return jid;
    }

    public synchronized void logOut(XMPPConnection connection) {
        sessions.remove(connection);
    }

    /** Whether a user ("<id>-<application id>") has a connection logged in. */
    public synchronized boolean isOnline(String username) {
        for (String jid : sessions.values()) {
            if (jid.startsWith(username + "@")) {
                return true;
            }
        }
        return false;
    }

    /** Hands a copy of the packet, from its sender, to each connection of the addressed user. */
    public void route(XMPPConnection sender, Packet packet) {
        if (!(packet instanceof Message) || packet.getTo() == null) {
            return;
        }
        List<XMPPConnection> receivers = new ArrayList<>();
        String from;
        synchronized (this) {
            from = sessions.get(sender);
            String to = packet.getTo().split("/")[0];
            for (Map.Entry<XMPPConnection, String> session : sessions.entrySet()) {
                if (session.getValue().split("/")[0].equals(to)) {
                    receivers.add(session.getKey());
                }
            }
        }
        for (XMPPConnection receiver : receivers) {
            receiver.processPacket(copy((Message) packet, from));
        }
    }

    private static Message copy(Message message, String from) {
        Message copy = new Message(message.getTo(), message.getType());
        copy.setFrom(from);
        copy.setBody(message.getBody());
        for (PacketExtension extension : message.getExtensions()) {
            if (extension instanceof DefaultPacketExtension) {
                DefaultPacketExtension original = (DefaultPacketExtension) extension;
                DefaultPacketExtension parsed = new DefaultPacketExtension(original.getElementName(), original.getNamespace());
                for (String name : original.getNames()) {
                    parsed.setValue(name, original.getValue(name));
                }
                copy.addExtension(parsed);
            } else {
                copy.addExtension(extension);
            }
        }
        return copy;
    }
}
