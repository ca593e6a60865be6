// Part of the stand-in for Smack as QuickBlox ships it (with the qbvideochat_* message types), which
// can't be had here: only the members the SDK calls; connections talk to standin.chat.ChatServer,
// the stand-in for the chat server, in the same process.
package org.jivesoftware.smack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The user's contacts, kept for the connection. */
public class Roster {

    public enum SubscriptionMode {
        accept_all, reject_all, manual
    }

    private final Map<String, RosterEntry> entries = new LinkedHashMap<>();
    private final List<RosterListener> listeners = new ArrayList<>();
    private SubscriptionMode subscriptionMode = SubscriptionMode.accept_all;

    public synchronized void setSubscriptionMode(SubscriptionMode subscriptionMode) {
        this.subscriptionMode = subscriptionMode;
    }

    public synchronized SubscriptionMode getSubscriptionMode() {
        return subscriptionMode;
    }

    public synchronized void addRosterListener(RosterListener listener) {
        listeners.add(listener);
    }

    public synchronized boolean contains(String user) {
        return entries.containsKey(user);
    }

    public void createEntry(String user, String name, String[] groups) throws XMPPException {
        List<RosterListener> told;
        synchronized (this) {
            entries.put(user, new RosterEntry(user, name));
            told = new ArrayList<>(listeners);
        }
        for (RosterListener listener : told) {
            listener.entriesAdded(Collections.singletonList(user));
        }
    }

    public synchronized RosterEntry getEntry(String user) {
        return entries.get(user);
    }

    public synchronized Collection<RosterEntry> getEntries() {
        return new ArrayList<>(entries.values());
    }

    public void removeEntry(RosterEntry entry) throws XMPPException {
        List<RosterListener> told;
        synchronized (this) {
            if (entries.remove(entry.getUser()) == null) {
                throw new XMPPException("No roster entry " + entry.getUser());
            }
            told = new ArrayList<>(listeners);
        }
        for (RosterListener listener : told) {
            listener.entriesDeleted(Collections.singletonList(entry.getUser()));
        }
    }
}
