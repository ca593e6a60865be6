/*
 * Static helpers that map between numeric user ids, room names and XMPP addresses, and build
 * connection configurations for the chat and room servers. A user login is
 * "<userId>-<applicationId>" plus a JID suffix, and a room address is
 * "<applicationId>_<cleanedName>" plus a room suffix. The parse methods undo these by splitting on
 * '/', '@', '-' and '_'.
 */
package com.quickblox.module.chat.utils;

import com.quickblox.core.QBSettings;
import com.quickblox.module.chat.Consts;
import com.quickblox.module.users.model.QBUser;

import java.text.Normalizer;
import java.util.Date;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DelayInformation;

public class QBChatUtils {

	public static String getChatServerDomain(){
		return Consts.QB_CHAT_SERVER_DOMAIN;
	}

	public static String getMucServerDomain(){
		return Consts.QB_MUC_SERVER_DOMAIN;
	}

	public static ConnectionConfiguration getMucServerConfiguration() {
		return new ConnectionConfiguration(getMucServerDomain());
	}

	public static ConnectionConfiguration getChatServerConfiguration() {
		return new ConnectionConfiguration(getChatServerDomain());
	}

	/**
	 * Returns the stamp from the "jabber:x:delay" extension, or null when the packet has none.
	 */
	public static Date parseTime(Packet packet) {
		Date timeStamp = null;
		DelayInformation delayInformation = (DelayInformation) packet.getExtension("jabber:x:delay");
		if (delayInformation != null) {
			timeStamp = delayInformation.getStamp();
		}
		return timeStamp;
	}

	public static String parseJid(String from) {
		return from.split("/")[0];
	}

	/**
	 * Keeps the text before the first '-' of the bare JID, e.g. "42-7@host/res" gives "42".
	 */
	public static String parseQBUser(String from) {
		return parseJid(from).split("-")[0];
	}

	/**
	 * Reads the application id from QBSettings at call time. For example, user 42 with application
	 * id "7" gives "42-7". A null user gives null.
	 */
	public static String getChatLoginShort(QBUser qbUser) {
		String result = null;

		if (qbUser != null) {
			String applicationId = QBSettings.getInstance().getApplicationId();
			result = String.format("%s-%s", qbUser.getId(), applicationId);
		}

		return result;
	}

	public static String getChatLoginShort(int qbUserId) {
		return getChatLoginShort(new QBUser(qbUserId));
	}

	public static String getChatLoginFull(QBUser qbUser) {
		return getChatLoginShort(qbUser) + Consts.QB_CHAT_JID_POSTFIX;
	}

	public static String getChatLoginFull(int qbUserId) {
		return getChatLoginFull(new QBUser(qbUserId));
	}

	/**
	 * Returns the segment after the first '/', or null when the JID has no '/'.
	 */
	public static String parseRoomOccupant(String jid) {
		String result = null;

		if (jid.contains("/")) {
			result = jid.split("/")[1];
		}

		return result;
	}

	/**
	 * Handles three cases, depending on where applicationId first appears. If it is absent, the
	 * part before '@' is kept. If it is at the start, e.g. "7_my_room@host", everything up to the
	 * first '_' is dropped, giving "my_room". If it appears later, e.g. "room_7@host", the text
	 * before the character preceding it is kept, giving "room".
	 */
	public static String parseRoomName(String rosterEntryUser, String applicationId) {
		String result;
		int index = rosterEntryUser.indexOf(applicationId);

		if (index == -1) {
			result = rosterEntryUser.split("@")[0];
		} else if (index == 0) {
			String userWithoutDomain = rosterEntryUser.split("@")[0];
			result = userWithoutDomain.split("_", 2)[1];
		} else {
			result = rosterEntryUser.substring(0, index - 1);
		}

		return result;
	}

	/**
	 * Example with application id "7": "My Room!" becomes "My_Room", then "7_My_Room". Java's
	 * default \W matches everything except ASCII letters, digits and '_'.
	 */
	public static String getNormalizedRoomName(String roomName) {
		roomName = roomName.replaceAll(" ", "_");
		roomName = roomName.replaceAll("[\\W]|" + '\uFFFD', "");
		roomName = Normalizer.normalize(roomName, Normalizer.Form.NFD);
		roomName = roomName.replaceAll("[^\\p{ASCII}]", "");
		String applicationId = QBSettings.getInstance().getApplicationId();
		return String.format("%s_%s", applicationId, roomName);
	}

	public static String getRoomJid(String roomName) {
		return getNormalizedRoomName(roomName) + Consts.QB_MUC_JID_POSTFIX;
	}
}
