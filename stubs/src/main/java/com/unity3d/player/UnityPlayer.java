// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which only a Unity build has:
// it holds the current activity and keeps the messages that Java sends to the game's C# objects.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent, as "object.method(payload)", in the order sent. */
    public static final List<String> sentMessages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        synchronized (sentMessages) {
            sentMessages.add(gameObject + "." + method + "(" + payload + ")");
        }
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + payload + ")");
    }
}
