/*
 * Pulls single attributes out of STUN/TURN replies by walking the attribute list after the 20-byte
 * header. XOR-encoded addresses are turned into "ip:port" text using the magic cookie from
 * TurnMessagesGenerator. The success checks look only at the message's length and one bit of its
 * first byte.
 */
package com.quickblox.module.videochat.model.utils;

import java.util.Arrays;

/**
 * Reads the TURN server's replies: finds one attribute in a message and decodes it.
 * A missing reply or attribute gives null.
 */
public class TurnMessagesProcessor {
    private static final int XOR_MAPPED_ADDRESS = 0x0020;
    private static final int XOR_RELAYED_ADDRESS = 0x0016;
    private static final int CONNECTION_ID = 0x002A;

    public static byte[] processBindingResponse(byte[] response) {
        return findAttribute(response, XOR_MAPPED_ADDRESS);
    }

    public static String processAllocationRequest(byte[] response) {
        return decodeXorAddress(findAttribute(response, XOR_RELAYED_ADDRESS));
    }

    /**
     * "ip:port" from an 8-byte XOR address value, or null.
     */
    public static String decodeXorAddress(byte[] address) {
        if (address == null || address.length < 8) {
            return null;
        }
        byte[] cookie = TurnMessagesGenerator.generateMagicCookie();
        // The port is bytes 2-3 XORed with the first two cookie bytes; for example, 0x9C and 0x40
        // after the XOR give 0x9C40 = 40000. Bytes 4-7 are the IPv4 address XORed with all four
        // cookie bytes, and the family byte is not read.
        int port = ((address[2] ^ cookie[0]) & 0xFF) << 8 | ((address[3] ^ cookie[1]) & 0xFF);
        StringBuilder ip = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            ip.append(i == 0 ? "" : ".").append((address[4 + i] ^ cookie[i]) & 0xFF);
        }
        return ip + ":" + port;
    }

    public static boolean processSetPermissionRequest(byte[] response) {
        return isSuccess(response);
    }

    public static byte[] processConnectionAttempt(byte[] indication) {
        return findAttribute(indication, CONNECTION_ID);
    }

    public static boolean processConnectionBindResponse(byte[] response) {
        return isSuccess(response);
    }

    private static boolean isSuccess(byte[] response) {
        return response != null && response.length >= 20 && (response[0] & 0x01) == 0x01;
    }

    private static byte[] findAttribute(byte[] message, int type) {
        if (message == null) {
            return null;
        }
        // Attributes start after the fixed 20-byte header, so a message of 23 bytes or fewer
        // yields null.
        int position = 20;
        while (position + 4 <= message.length) {
            int attributeType = (message[position] & 0xFF) << 8 | (message[position + 1] & 0xFF);
            int length = (message[position + 2] & 0xFF) << 8 | (message[position + 3] & 0xFF);
            // An attribute of the right type whose value runs past the end is skipped rather than
            // returned.
            if (attributeType == type && position + 4 + length <= message.length) {
                return Arrays.copyOfRange(message, position + 4, position + 4 + length);
            }
            // Values are padded to a multiple of four bytes; for example, a length of 5 advances 4
            // + 8 = 12 bytes.
            position += 4 + (length + 3) / 4 * 4;
        }
        return null;
    }
}
