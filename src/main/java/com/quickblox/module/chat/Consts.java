package com.quickblox.module.chat;

/**
 * The chat servers' domains and the suffixes of their JIDs. The chat domain is
 * the setting peldelix.quickblox.chatDomain.
 */
public class Consts {

	public static final String QB_CHAT_SERVER_DOMAIN = System.getProperty("peldelix.quickblox.chatDomain", "localhost");
	public static final String QB_MUC_SERVER_DOMAIN = "muc." + QB_CHAT_SERVER_DOMAIN;
	public static final String QB_CHAT_JID_POSTFIX = "@" + QB_CHAT_SERVER_DOMAIN;
	public static final String QB_MUC_JID_POSTFIX = "@" + QB_MUC_SERVER_DOMAIN;
}
