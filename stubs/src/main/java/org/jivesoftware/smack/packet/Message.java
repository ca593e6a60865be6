// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smack.packet;

/** A message; its types include QuickBlox's video chat signalling. */
public class Message extends Packet {

    public enum Type {
        normal, chat, groupchat, headline, error,
        qbvideochat_call, qbvideochat_acceptCall, qbvideochat_rejectCall, qbvideochat_cancelCall,
        qbvideochat_stopCall, qbvideochat_sendPublicAddress, qbvideochat_p2pIsNotPossible,
        qbvideochat_sendTURNRelayAddress
    }

    private Type type = Type.normal;
    private String body;

    public Message() {
    }

    public Message(String to, Type type) {
        setTo(to);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toXML() {
        return "<message" + attribute("id", getPacketID()) + attribute("to", getTo()) + attribute("from", getFrom())
                + attribute("type", type.name()) + ">" + (body == null ? "" : "<body>" + body + "</body>")
                + extensionsXML() + "</message>";
    }
}
