/*
 * Wraps a Smack roster so callers work with numeric user ids while the roster works with full chat
 * logins. Outgoing calls turn an id into a login with QBChatUtils.getChatLoginFull. Incoming
 * events and entries are turned back into ids by taking the part before the first '-'. The
 * constructor attaches one roster listener for the object's lifetime.
 */
package com.quickblox.module.chat.model;

import com.quickblox.module.chat.utils.QBChatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class QBChatRoster {

	private Roster roster;

	public interface QBRosterListener {

		public void entriesAdded(Collection<String> addresses);

		public void entriesUpdated(Collection<String> addresses);

		public void entriesDeleted(Collection<String> addresses);

		public void presenceChanged(Presence presence);
	}

	/**
	 * A null qbRosterListener is allowed: the Smack listener is still attached, but every event is
	 * dropped. Entry events arrive as id strings, while presence changes pass the raw Presence
	 * through.
	 */
	public QBChatRoster(Roster roster, final QBRosterListener qbRosterListener) {
		this.roster = roster;
		this.roster.addRosterListener(new RosterListener() {

			@Override
			public void entriesAdded(Collection<String> users) {
				if (qbRosterListener != null) {
					qbRosterListener.entriesAdded(getUsersId(users));
				}
			}

			@Override
			public void entriesUpdated(Collection<String> users) {
				if (qbRosterListener != null) {
					qbRosterListener.entriesUpdated(getUsersId(users));
				}
			}

			@Override
			public void entriesDeleted(Collection<String> users) {
				if (qbRosterListener != null) {
					qbRosterListener.entriesDeleted(getUsersId(users));
				}
			}

			@Override
			public void presenceChanged(Presence presence) {
				if (qbRosterListener != null) {
					qbRosterListener.presenceChanged(presence);
				}
			}

			// Turns each JID into its user id string through parseQBUser, e.g. "42-7@host/res"
			// becomes "42".
			private List<String> getUsersId(Collection<String> users) {
				List<String> usersId = new ArrayList<String>();

				for (String jid : users) {
					usersId.add(QBChatUtils.parseQBUser(jid));
				}

				return usersId;
			}
		});
	}

	public boolean contains(int userId) {
		return roster.contains(QBChatUtils.getChatLoginFull(userId));
	}

	public void createEntry(int userId, String groupName) throws XMPPException {
		roster.createEntry(QBChatUtils.getChatLoginFull(userId), groupName, null);
	}

	public RosterEntry getEntry(int userId) {
		return roster.getEntry(QBChatUtils.getChatLoginFull(userId));
	}

	/**
	 * Ids come from getUser, so the list holds -1 for each room entry.
	 */
	public List<Integer> getUsersId() {
		List<Integer> usersId = new ArrayList<Integer>();

		Collection<RosterEntry> entries = roster.getEntries();
		for (RosterEntry rosterEntry : entries) {
			usersId.add(getUser(rosterEntry));
		}

		return usersId;
	}

	/**
	 * Does nothing when the user is not in the roster. A failed removal is only printed, not
	 * rethrown.
	 */
	public void removeUserFromRoster(int userId) {

		RosterEntry entry = getEntry(userId);
		try {
			if (roster.contains(QBChatUtils.getChatLoginFull(userId))) {
				roster.removeEntry(entry);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public int getUser(RosterEntry rosterEntry) {
		String user = rosterEntry.getUser();

		if (user.contains("@muc")) {
			return -1;
		} else {
			return Integer.parseInt(user.split("-")[0]);
		}
	}

}
