// Stand-in for the PlayHaven SDK (an ad service that can't be had here): the SDK's configuration
// (a failed one leaves it unconfigured), and the requests it would send, kept here in order and sent nowhere.
package com.playhaven.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PlayHaven {
    static String token;
    public static final List<Object> requests = new ArrayList<Object>();

    public static void configure(Context context, String token, String secret, String publisherId) throws PlayHavenException {
        boolean valid = token != null && !token.isEmpty() && secret != null && !secret.isEmpty();
        PlayHaven.token = valid ? token : null;
        if (!valid) {
            throw new PlayHavenException("PlayHaven needs a token and a secret");
        }
    }

    public static boolean isConfigured() {
        return token != null;
    }

    /** Keeps a request that a configured SDK would send. */
    public static void send(Object request) {
        if (isConfigured()) {
            requests.add(request);
        } else {
            Log.w("PlayHaven", "Not configured: " + request.getClass().getSimpleName() + " dropped");
        }
    }
}
