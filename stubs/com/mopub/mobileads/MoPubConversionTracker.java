// Stand-in for the MoPub SDK's conversion tracker (an ad service that can't be had here): it notes in
// the app's preferences that this install's app open has been reported, and sends nothing anywhere.
package com.mopub.mobileads;

import android.content.Context;

public class MoPubConversionTracker {
    public void reportAppOpen(Context context) {
        context.getSharedPreferences("mopubSettings", Context.MODE_PRIVATE).edit()
                .putBoolean(context.getPackageName() + " tracked", true).apply();
    }
}
