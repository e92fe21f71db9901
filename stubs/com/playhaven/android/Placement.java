// Stand-in for the PlayHaven SDK: a placement (an ad slot named by its tag). Preloading loads a
// placeholder content once the SDK is configured; the loaded content of each tag is kept for the
// full-screen view.
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Placement {
    static final HashMap<String, Placement> loaded = new HashMap<String, Placement>();

    private final String tag;
    private PlacementListener listener;
    private boolean isLoaded = false;

    public Placement(String tag) {
        this.tag = tag;
    }

    public static Placement getLoaded(String tag) {
        return loaded.get(tag);
    }

    public String getPlacementTag() {
        return tag;
    }

    public PlacementListener getListener() {
        return listener;
    }

    public void setListener(PlacementListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isDisplayable() {
        return isLoaded;
    }

    /** Loads the content in the background: the listener hears on the main thread. */
    public void preload(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!PlayHaven.isConfigured()) {
                    if (listener != null) {
                        listener.contentFailed(Placement.this, new PlayHavenException("PlayHaven is not configured"));
                    }
                    return;
                }
                isLoaded = true;
                loaded.put(tag, Placement.this);
                if (listener != null) {
                    listener.contentLoaded(Placement.this);
                }
            }
        });
    }
}
