// Stand-in for the Apsalar analytics SDK (its session and event calls, under the shrunk name that
// ApsalarAnalyticsProvider calls). Keeps the session and the events it is given; sends nothing.
package com.apsalar.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class d {
    /** The app key and secret of the last session started. */
    public static String key, secret;
    public static boolean sessionActive, registered;
    /** The events recorded, in order: names, and their attributes (null for an event without). */
    public static final List<String> events = new ArrayList<String>();
    public static final List<JSONObject> attributes = new ArrayList<JSONObject>();

    /** Starts a session for the app's key and secret. */
    public static void a(Context context, String appKey, String appSecret) {
        c.context = context;
        key = appKey;
        secret = appSecret;
        sessionActive = true;
        registered = true;
    }

    /** Ends the session. */
    public static void a() {
        sessionActive = false;
    }

    /** Unregisters the SDK's receiver. */
    public static void b() {
        registered = false;
    }

    /** Records an event. */
    public static void a(String name) {
        b(name, null);
    }

    /** Records an event with its attributes. */
    public static void b(String name, JSONObject attrs) {
        events.add(name);
        attributes.add(attrs);
    }
}
