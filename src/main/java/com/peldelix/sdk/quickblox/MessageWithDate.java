/*
 * Pairs a Smack message with a type code and a millisecond timestamp. The timestamp defaults to
 * the time of construction and can be overwritten with setDate.
 */
package com.peldelix.sdk.quickblox;

import org.jivesoftware.smack.packet.Message;

public class MessageWithDate {
    private int type;

    private Message message;

    private long date;

    public MessageWithDate(int type, Message message) {
        this.type = type;
        this.message = message;
        date = System.currentTimeMillis();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Message getMessage() {
        return message;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }
}
