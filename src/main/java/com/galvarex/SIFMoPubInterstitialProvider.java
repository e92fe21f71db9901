/*
 * Drives one MoPub interstitial at a time for a native owner identified by a long handle.
 * PreloadAd creates and loads the interstitial on the UI thread, and ShowAd queues its display
 * there. The listener callbacks report ready, shown, clicked, closed or no-fill to native code on
 * the render thread. Dismissal and failure destroy the interstitial and set it to null, so the
 * next PreloadAd or IsAdReady starts a fresh request. The attempting_to_show flag makes a failure
 * during display count as a close rather than a no-fill.
 */
package com.galvarex;

import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class SIFMoPubInterstitialProvider implements MoPubInterstitial.InterstitialAdListener {

    // =========================================================================
    // Members:

    MabActivity activity;
    /**
     * Handle of the native owner, passed to every native callback; Destroy sets it to zero.
     */
    long thiz;
    MoPubInterstitial interstitialAd = null;
    String publisher_id;
    /**
     * Set on the UI thread just before show(); read and cleared on the render thread by the
     * dismiss, failure and click callbacks.
     */
    boolean attempting_to_show;

    // =========================================================================
    // Construction:

    public SIFMoPubInterstitialProvider(long in_thiz, String publisher_id, boolean testing) {
        thiz = in_thiz;
        this.publisher_id = publisher_id;
        activity = MabActivity.getInstance();
        attempting_to_show = false;

        // Reports an app open each time a provider is constructed.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                MoPubConversionTracker tracker = new MoPubConversionTracker();
                tracker.reportAppOpen(activity);
            }
        });
    }

    // =========================================================================
    // Public methods:

    synchronized public void Destroy() {
        // Cleanup is queued on the UI thread, where interstitialAd is created, while thiz is
        // cleared at once.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cleanUpInterstitial();
            }
        });
        thiz = 0;
    }

    final void cleanUpInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Creates an interstitial only if none exists, but posts nativeInterstitialRequested on every
     * call, even when a load is already under way or finished.
     */
    synchronized public void PreloadAd() {
        MabLog.msg("MoPubInterstitialProvider.PreloadAd");
        final MoPubInterstitial.InterstitialAdListener callback_target = this;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (interstitialAd == null) {
                    interstitialAd = new MoPubInterstitial(activity, publisher_id);
                    interstitialAd.setInterstitialAdListener(callback_target);
                    interstitialAd.load();
                }
            }
        });

        activity.runOnRenderThread(new Runnable() { public void run() { nativeInterstitialRequested(thiz); } });
    }

    synchronized public boolean ShowAd() {
        MabLog.msg("MoPubInterstitialProvider.ShowAd");
        // Returns true whenever an interstitial exists, which means a show was queued, not that it
        // appeared; onInterstitialShown or onInterstitialFailed report the outcome.
        if (interstitialAd == null) return false;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                MabLog.msg("MoPub Showing Ad");
                // A failure or dismissal queued before this may have cleaned the interstitial up.
                if (interstitialAd == null) return;
                attempting_to_show = true;
                interstitialAd.show();
            }
        });

        return true;     //Attempted show
    }

    /**
     * With no interstitial, this starts a preload and returns false. Repeated calls before the UI
     * thread creates it each post a preload, and only the first of those creates one.
     */
    synchronized public boolean IsAdReady() {
        if (interstitialAd == null) { //If no ad request has been triggered
            PreloadAd();                //Preload
            return false;               //Not ready yet
        }

        return (interstitialAd.isReady());
    }

    // =========================================================================
    // MoPubInterstitial.InterstitialAdListener:

    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cleanUpInterstitial();
            }
        });
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                // Cleared before the owner hears of the close, so a later load failure is reported
                // as a no-fill.
                attempting_to_show = false;
                nativeInterstitialClosed(thiz);
            }
        });
    }

    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        MabLog.msg("MoPubInterstitialProvider.onInterstitialFailed " + errorCode);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cleanUpInterstitial();
            }
        });
        activity.runOnRenderThread(new Runnable() {
            public void run() {

                // A failure after show() was tried is reported as a close; a failure while loading
                // is reported as a no-fill.
                if(attempting_to_show) {
                    attempting_to_show = false;
                    nativeInterstitialClosed(thiz);
                }
                else {
                    nativeInterstitialNoFill(thiz);
                }
            }
        });
    }

    public void onInterstitialShown(MoPubInterstitial interstitial) {
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                MabLog.msg("MoPubInterstitialProvider.ShowAd");
                nativeInterstitialShown(thiz);
            }
        });
    }

    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        MabLog.msg("MoPubInterstitialProvider.onInterstitialLoaded");
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                nativeInterstitialReady(thiz);
            }
        });
    }

    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        MabLog.msg("MoPubInterstitialProvider.onInterstitialClicked");
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                nativeInterstitialClicked(thiz);
                // After a click, a later failure is reported as a no-fill, not a close.
                attempting_to_show = false;
            }
        });
    }

    // =========================================================================
    // Native methods:

    static native void nativeInterstitialRequested(long provider);
    static native void nativeInterstitialReady(long provider);
    static native void nativeInterstitialClicked(long provider);
    static native void nativeInterstitialShown(long provider);
    static native void nativeInterstitialClosed(long provider);
    static native void nativeInterstitialNoFill(long provider);
    private static native void nativeInterstitialError(long provider, int state);
}
