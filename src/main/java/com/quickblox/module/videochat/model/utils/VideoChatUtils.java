/*
 * Stateless helpers for the video chat: parsing IDs, addresses, session data and extra parameters
 * out of incoming XMPP messages and plain strings, converting between hex text and bytes, and
 * picking camera preview sizes and a device name. The message readers look only at the first
 * packet extension and pull out tags such as protocol and sessionID, which XMPPSender places
 * there. The only state is the static byte markers, which are built when the class loads.
 */
package com.quickblox.module.videochat.model.utils;

import android.hardware.Camera;
import android.os.Build;

import com.quickblox.module.videochat.model.objects.PublicAddressMsg;
import com.quickblox.module.videochat.model.objects.VideoChatTransferProtocol;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VideoChatUtils {
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Decoded once when the class loads; "F1F2F3F4", for example, yields the four bytes F1 F2 F3
     * F4.
     */
    public static byte[] videoAddedData = fromHexToByteArray("F1F2F3F4");
    public static byte[] audioAddedData = fromHexToByteArray("F5F6F7F8");
    public static byte[] tcpPacketSeparator = fromHexToByteArray("FFFFFFFFFFFFFFFF");
    public static byte[] suspendStream = fromHexToByteArray("B3B3FFFFFFFFFFFFFFFF");

    public static int getSenderId(String opponentFullJid){
        // Takes the text before '@', then the text before the first '-', and parses it, so
        // "123-456@server" gives 123. A non-numeric prefix throws NumberFormatException.
        return Integer.parseInt(opponentFullJid.split("@")[0].split("-")[0]);
    }

    public static boolean isEqual(InetAddress address1, InetAddress address2){
        return address1.equals(address2);
    }

    public static String getRelayIp(String relayAddress){
        // Expects "host:port": "host:5000" gives "host" here and 5000 from getRelayPort, which
        // throws if there is no colon.
        return relayAddress.split(":")[0];
    }

    public static int getRelayPort(String relayAddress) {
        return Integer.parseInt(relayAddress.split(":")[1]);
    }

    public static PublicAddressMsg parseToPublicAddressMsg(String messageBody) {
        // The body holds three comma-separated fields: public host:port, local host:port and the
        // XOR address as hex. "/a:5000,/b:6000,0A0B" gives ip "a", port "5000", local ip "b",
        // local port "6000" and XOR address "0A0B". Fewer fields, or a field without a colon,
        // throw ArrayIndexOutOfBoundsException.
        String[] data = messageBody.split(",");

        PublicAddressMsg publicAddressMsg = new PublicAddressMsg();
        publicAddressMsg.setIp(data[0].replace("/", "").split(":")[0].replace(" ", ""));
        publicAddressMsg.setPort(data[0].replace("/", "").split(":")[1]);
        publicAddressMsg.setLocalIp(data[1].split(":")[0].replace("/", ""));
        publicAddressMsg.setLocalPort(data[1].split(":")[1]);
        publicAddressMsg.setXorAddress(data[2].replace(" ", ""));

        Debugger.logConnection(publicAddressMsg.toString());

        return publicAddressMsg;
    }

    public static byte[] fromHexToByteArray(String hex) {
        int len = hex.length();
        // Two characters make one byte, high nibble first: "F1" gives (15 << 4) + 1 = 241, stored
        // as byte -15. An odd length makes the final charAt(i + 1) throw.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    public static String bytesToHex(byte[] bytes) {
        String hex;
        if (bytes == null) {
            // A null array yields "0x00" instead of an exception; an empty array yields an empty
            // string.
            hex = "0x00";
        } else {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // Masking with 0xFF stops sign extension: byte -15 becomes 241, which splits into
                // 'F' and '1'.
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            hex = new String(hexChars);
        }
        return hex;
    }

    public static HashMap<String, String> getExtraParams(String extraParams) {
        HashMap<String, String> extraParamsHashMap = new HashMap<String, String>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(extraParams));
            int eventType = xpp.getEventType();

            // key and value carry over between events: a start tag sets the key, text sets the
            // value, and every end tag stores the current pair.
            // "<extraParams><callType>1</callType><sessionID>9</sessionID></extraParams>" gives
            // callType=1 and sessionID=9. The closing outer tag only stores sessionID=9 again, so
            // the root name never becomes a key.
            String key = "";
            String value = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    key = xpp.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    extraParamsHashMap.put(key, value);
                } else if (eventType == XmlPullParser.TEXT) {
                    value = xpp.getText();
                }

                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // On a parse or read error the entries gathered so far are returned; no exception is
            // raised.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return extraParamsHashMap;
    }

    public static VideoChatTransferProtocol getTransferProtocol(Message receivedMessage) {
        // Reads only the first extension, and throws if there is none or it has no protocol tag.
        // "udp" selects UDP, matching the lowercase name that sendPublicAddressMsg writes; any
        // other text falls back to TCP.
        String protocol = receivedMessage.getExtensions().iterator().next().toXML().split("<protocol>")[1].split("</protocol>")[0];

        return protocol.equals(VideoChatTransferProtocol.UDP.name().toLowerCase()) ? VideoChatTransferProtocol.UDP : VideoChatTransferProtocol.TCP;
    }

    public static String getSessionID(Message receivedMessage) {
        Debugger.logConnection("getSessionID: " + receivedMessage.toXML());
        String sessionID = "";

        Collection<PacketExtension> packetExtensions = receivedMessage.getExtensions();

        Iterator<PacketExtension> iterator = packetExtensions.iterator();
        if (packetExtensions != null && iterator.hasNext()) {
            String xmlParams = iterator.next().toXML();
            // Yields "" when the first extension has no sessionID tag, and also when there is no
            // extension at all.
            sessionID = xmlParams.split("<sessionID>").length > 1 ? xmlParams.split("<sessionID>")[1].split("</sessionID>")[0] : "";
        }

        return sessionID;
    }

    public static String generateSessionId() {
        // Milliseconds since the epoch as decimal text, so two calls within the same millisecond
        // return the same ID.
        return String.valueOf(System.currentTimeMillis());
    }

    public static int getNumberOfCameras() {
        int numberOfCameras = 0;

        try {
            numberOfCameras = Camera.getNumberOfCameras();
        } catch (NoSuchMethodError ignore) {
        }

        return numberOfCameras;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Avoids repeating the maker: MANUFACTURER "maker" with MODEL "X1" gives "Maker X1", and
        // MODEL "maker X1" also gives "Maker X1".
        return model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        } else {
            char first = s.charAt(0);

            return Character.isUpperCase(first) ? s : Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static int[] findLowResolution(List<Camera.Size> supportedPreviewSizeList) {
        // Compares only the two ends of the list by width and keeps the narrower one, so it relies
        // on the list being sorted in either direction. Widths 1280, 640, 320 give 320, and so do
        // 320, 640, 1280. An empty list throws.
        Camera.Size previewSize = supportedPreviewSizeList.get(supportedPreviewSizeList.size() - 1);

        if (previewSize.width > supportedPreviewSizeList.get(0).width){
            previewSize = supportedPreviewSizeList.get(0);
        }

        return new int[] {previewSize.width, previewSize.height};
    }

    public static int[] findHighResolution(List<Camera.Size> supportedPreviewSizeList) {
        int widthMax = supportedPreviewSizeList.get(0).width;
        int heightMax = supportedPreviewSizeList.get(0).height;

        for (int i = 0; i < supportedPreviewSizeList.size();i++){
            // An entry replaces the current pick if either of its dimensions is larger, and width
            // and height always come from the same entry: 640x480 followed by 800x400 yields
            // 800x400.
            if (supportedPreviewSizeList.get(i).height > heightMax || supportedPreviewSizeList.get(i).width > widthMax){
                widthMax = supportedPreviewSizeList.get(i).width;
                heightMax = supportedPreviewSizeList.get(i).height;
            }
        }

        return new int[] {widthMax, heightMax};
    }
}
