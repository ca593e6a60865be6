// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A connection to the chat server; packets for it are handed to its listeners on its own thread. */
public abstract class Connection {

    public static boolean DEBUG_ENABLED = false;

    private static class ListenerWrapper {
        final PacketListener listener;
        final PacketFilter filter;

        ListenerWrapper(PacketListener listener, PacketFilter filter) {
            this.listener = listener;
            this.filter = filter;
        }
    }

    protected final ConnectionConfiguration config;
    private final List<ListenerWrapper> packetListeners = new CopyOnWriteArrayList<>();
    protected final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService listenerExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Smack listener processor");
        thread.setDaemon(true);
        return thread;
    });

    protected Connection(ConnectionConfiguration config) {
        this.config = config;
    }

    public abstract void login(String username, String password) throws XMPPException;

    public abstract void sendPacket(Packet packet);

    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        packetListeners.add(new ListenerWrapper(listener, filter));
    }

    public void removePacketListener(PacketListener listener) {
        packetListeners.removeIf(wrapper -> wrapper.listener == listener);
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Called by the chat server with a packet for this connection. */
    public void processPacket(final Packet packet) {
        listenerExecutor.execute(() -> {
            for (ListenerWrapper wrapper : packetListeners) {
                if (wrapper.filter == null || wrapper.filter.accept(packet)) {
                    wrapper.listener.processPacket(packet);
                }
            }
        });
    }
}
