/*
 * Turns a push's action string into subclass instances that read their arguments in the
 * constructor and later run through perform; parse skips and logs whatever it cannot build.
 */
package com.peldelix.sdk.gcm;

import com.peldelix.sdk.gcm.actions.OpenActivity;
import com.peldelix.sdk.gcm.actions.OpenConversation;
import com.peldelix.sdk.gcm.actions.OpenProfile;
import com.peldelix.sdk.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An action that a push notification asks for. The push extra "a" holds the
 * actions separated by ";", each as its name, ":" and its arguments separated
 * by ",", e.g. "OpenProfile:userGuid;OpenActivity:activityGuid".
 */
public abstract class NotificationAction {

	/**
	 * readArgs runs here, before a subclass's own field initialisers, so an initialiser on a field
	 * that readArgs sets would overwrite what it read.
	 */
	public NotificationAction(String... args) throws IllegalArgumentException {
		readArgs(args);
	}

	protected abstract void readArgs(String... args) throws IllegalArgumentException;

	public abstract void perform();

	public static List<NotificationAction> parse(String actions) {
		List<NotificationAction> list = new ArrayList<NotificationAction>();
		if (actions == null) {
			return list;
		}
		for (String action : actions.split(";")) {
			int colon = action.indexOf(':');
			String name = (colon < 0 ? action : action.substring(0, colon)).trim();
			// E.g. "OpenProfile:abc,def" gives the name OpenProfile and the arguments abc and def,
			// untrimmed; "OpenActivity" with no colon gives no arguments.
			String[] args = colon < 0 ? new String[0] : action.substring(colon + 1).split(",");
			try {
				if (name.equals("OpenActivity")) {
					list.add(new OpenActivity(args));
				} else if (name.equals("OpenProfile")) {
					list.add(new OpenProfile(args));
				} else if (name.equals("OpenConversation")) {
					list.add(new OpenConversation(args));
				} else if (name.length() > 0) {
					Log.w("NotificationAction", "Unknown action " + name);
				}
			} catch (IllegalArgumentException e) {
				Log.w("NotificationAction", name + " " + Arrays.toString(args) + ": " + e.getMessage());
			}
		}
		return list;
	}
}
