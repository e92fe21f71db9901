// Stand-in for Google Cloud Messaging's client (Play services), the members that MabPushNotifications
// and MabPushNotificationReceiver call. A push service can't be had: registering makes an id from the
// sender id and this device and sends nothing; messages are the intents broadcast to the receiver.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    /** The action a push message arrives with. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** This device's registration id for the sender. */
    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty())
            throw new IOException("INVALID_SENDER");
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String key = senderId + "/" + context.getPackageName() + "/" + device;
        return UUID.nameUUIDFromBytes(key.getBytes()).toString();
    }

    /** "gcm" for a push message, null for any other intent. */
    public String getMessageType(Intent intent) {
        return ACTION_RECEIVE.equals(intent.getAction()) ? "gcm" : null;
    }
}
