// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smack;

/** Where a connection goes: the chat server's domain. */
public class ConnectionConfiguration {

    private final String serviceName;

    public ConnectionConfiguration(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
