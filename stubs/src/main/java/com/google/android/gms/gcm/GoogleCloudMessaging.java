// Stand-in for Google's GCM client (com.google.android.gms:play-services-gcm), which is not served here:
// the members that the SDK calls only. A registration token is made from the sender id and the app.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** Registers the app for the pushes of the senders; the same app and senders get the same token. */
    public String register(String... senderIds) throws IOException {
        String registration = String.join(",", senderIds) + "@" + context.getPackageName();
        return UUID.nameUUIDFromBytes(registration.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
