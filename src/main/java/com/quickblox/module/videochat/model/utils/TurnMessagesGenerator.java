/*
 * Builds raw STUN/TURN requests as byte arrays: binding, allocation, permission and
 * connection-bind. Each method fills the 20-byte header (2-byte message type, 2-byte body length,
 * 4-byte magic cookie, 12-byte random transaction ID) and then appends at most one attribute. The
 * only state shared between calls is the SecureRandom, so every request gets a fresh transaction
 * ID.
 */
package com.quickblox.module.videochat.model.utils;

import java.security.SecureRandom;

public class TurnMessagesGenerator {
    private static final int CONNECTION_ID_LENGTH = 4;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] getBindingRequestMessage() {
        byte[] message = new byte[20];

        // Big-endian message type first, then a body length of zero, because this message is
        // header only.
        message[0] = 0;
        message[1] = 1;

        message[2] = 0;
        message[3] = 0;

        System.arraycopy(generateMagicCookie(), 0, message, 4, 4);
        System.arraycopy(generateRandomBytes(), 0, message, 8, 12);

        printMessage(message, "getBindingRequestMessage");

        return message;
    }

    public static byte[] getAllocationRequestMessage() {
        byte[] message = new byte[28];

        message[0] = 0;
        message[1] = 3;

        message[2] = 0;
        // Body length 8 covers the single attribute appended below: 4 bytes of type and length
        // plus 4 bytes of value.
        message[3] = 8;

        System.arraycopy(generateMagicCookie(), 0, message, 4, 4);
        System.arraycopy(generateRandomBytes(), 0, message, 8, 12);

        // REQUESTED-TRANSPORT attribute
        message[20] = 0;
        message[21] = 25;
        message[22] = 0;
        message[23] = 4;
        // The 4-byte value is one protocol byte followed by three zero bytes.
        message[24] = 6;
        message[25] = 0;
        message[26] = 0;
        message[27] = 0;

        printMessage(message, "getAllocationRequestMessage");

        return message;
    }

    public static byte[] getGetPermissionRequestMessage(byte[] xorAddress) {
        // The array is sized from xorAddress, but the header length 12 (4-byte attribute header
        // plus 8 value bytes) and the attribute length 8 both assume an 8-byte address.
        byte[] message = new byte[xorAddress.length + 24];

        message[0] = 0;
        message[1] = 8;

        message[2] = 0;
        message[3] = 12;

        System.arraycopy(generateMagicCookie(), 0, message, 4, 4);
        System.arraycopy(generateRandomBytes(), 0, message, 8, 12);

        // XOR-PEER-ADDRESS attribute
        message[20] = 0;
        message[21] = 18;
        message[22] = 0;
        message[23] = 8;
        System.arraycopy(xorAddress, 0, message, 24, xorAddress.length);

        printMessage(message, "CreatePermission");

        return message;
    }

    public static byte[] getConnectionBindRequestMessage(byte[] connectionId) {
        // connectionId must hold at least CONNECTION_ID_LENGTH bytes or the copy below throws, and
        // only that many are used, matching the attribute length.
        byte[] message = new byte[connectionId.length + 24];

        message[0] = 0;
        message[1] = 11;

        message[2] = 0;
        message[3] = 8;

        System.arraycopy(generateMagicCookie(), 0, message, 4, 4);
        System.arraycopy(generateRandomBytes(), 0, message, 8, 12);

        // CONNECTION-ID attribute
        message[20] = 0;
        message[21] = 42;
        message[22] = 0;
        message[23] = CONNECTION_ID_LENGTH;
        System.arraycopy(connectionId, 0, message, 24, CONNECTION_ID_LENGTH);

        printMessage(message, "getConnectionBindRequestMessage");

        return message;
    }

    public static byte[] generateMagicCookie() {
        byte[] magic = new byte[4];
        magic[0] = (byte) 0x21;
        magic[1] = (byte) 0x12;
        magic[2] = (byte) 0xA4;
        magic[3] = (byte) 0x42;
        return magic;
    }

    private static void printMessage(byte[] message, String name) {
    }

    private static byte[] generateRandomBytes() {
        byte[] rand = new byte[12];
        // Fills 12 bytes from the shared SecureRandom to serve as the transaction ID in bytes 8 to
        // 19 of every message.
        RANDOM.nextBytes(rand);
        return rand;
    }
}
