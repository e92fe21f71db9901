// Stand-in for the Splunk MINT crash reporter (under the shrunk name that Splunk calls). Keeps the
// library's start, its sessions, the user, extra data and breadcrumbs; flushing sends nothing.
package com.splunk.mint;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class w {
    public static String apiKey, user;
    /** Set by b() before the library starts. */
    public static boolean prepared;
    public static boolean sessionOpen;
    public static int sessionsStarted, flushes;
    public static final Map<String, String> extraData = new HashMap<String, String>();
    public static final List<String> breadcrumbs = new ArrayList<String>();

    /** Called before the library starts. */
    public static void b() {
        prepared = true;
    }

    /** Starts the library with the app's API key, and a session. */
    public static void a(Context context, String key) {
        apiKey = key;
        a(context);
    }

    /** Starts a session. */
    public static void a(Context context) {
        sessionOpen = true;
        sessionsStarted++;
    }

    /** Closes the session. */
    public static void b(Context context) {
        sessionOpen = false;
    }

    /** Flushes what the library holds: here nothing is sent anywhere. */
    public static void a() {
        flushes++;
    }

    public static void b(String userIdentifier) {
        user = userIdentifier;
    }

    public static void a(String key, String value) {
        extraData.put(key, value);
    }

    public static void a(String breadcrumb) {
        breadcrumbs.add(breadcrumb);
    }
}
