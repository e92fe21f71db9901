// Stand-in for the IronSource SDK, under the shrunk name SIFIronSource calls: the SDK's static
// facade. Once started with an app key for its ad units, each ad is a plain placeholder (a dialog
// with a Close button, a banner's grey box); listeners hear on the main thread. The placements
// are the publisher's set-up, which would come from IronSource's server: none here.
package com.ironsource.adcore;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.b.f.m;
import com.ironsource.b.f.s;
import com.ironsource.b.f.y;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the SDK's whole state in static fields shared by every call: the starting call stores the
 * activity, app key and ad units, and the resume and pause calls swap the activity in and out.
 * Each load or show is posted to the main thread, then checks the started units, the placement's
 * cap and that an activity is present before it acts. A show counts against its placement, opens a
 * dialog, and reports opened right away; the dialog's Close button reports the end or close.
 * Interstitial caps use the same placements map as rewarded videos, so one name's count covers
 * both. A banner loads only while not destroyed and only if it has a listener.
 */
public class i {
    public static final HashMap<String, com.ironsource.b.e.k> placements = new HashMap<String, com.ironsource.b.e.k>();
    public static String appKey;
    public static final List<j> units = new ArrayList<j>();

    private static boolean debug = false;
    private static Activity activity;
    private static s offerwallListener;
    private static m interstitialListener;
    private static y videoListener;
    private static boolean interstitialLoaded = false;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static com.ironsource.b.d.b error(String message) {
        if (debug) {
            Log.d("IronSource", message);
        }
        return new com.ironsource.b.d.b(message);
    }

    public static void a(boolean adaptersDebug) {
        debug = adaptersDebug;
    }

    public static void a(s listener) {
        offerwallListener = listener;
    }

    public static void a(m listener) {
        interstitialListener = listener;
    }

    public static void a(y listener) {
        videoListener = listener;
    }

    /** Starts the SDK for the ad units: rewarded videos and the offer wall become available. */
    public static void a(Activity activity, String appKey, j... adUnits) {
        i.activity = activity;
        i.appKey = appKey;
        units.clear();
        units.addAll(Arrays.asList(adUnits));
        post(new Runnable() {
            public void run() {
                if (units.contains(j.REWARDED_VIDEO) && videoListener != null) {
                    videoListener.onRewardedVideoAvailabilityChanged(true);
                }
                if (offerwallListener != null) {
                    offerwallListener.onOfferwallAvailable(true);
                }
            }
        });
    }

    /** The activity resumed: ads show over it. */
    public static void a(Activity activity) {
        i.activity = activity;
    }

    /** The activity paused: no ad shows until it resumes. */
    public static void b(Activity activity) {
        i.activity = null;
    }

    public static com.ironsource.b.e.k a(String placement) {
        return placements.get(placement);
    }

    /** Rewarded video placement capped. */
    public static boolean c(String placement) {
        return placements.containsKey(placement) && placements.get(placement).capped();
    }

    /** Interstitial placement capped. */
    public static boolean e(String placement) {
        return c(placement);
    }

    /** Loads an interstitial. */
    public static void a() {
        post(new Runnable() {
            public void run() {
                interstitialLoaded = units.contains(j.INTERSTITIAL);
                if (interstitialLoaded) {
                    interstitialListener.onInterstitialAdReady();
                } else {
                    interstitialListener.onInterstitialAdLoadFailed(error("Interstitial not started"));
                }
            }
        });
    }

    /** Interstitial ready. */
    public static boolean b() {
        return interstitialLoaded;
    }

    /** Shows the loaded interstitial; it is spent once shown. */
    public static void d(final String placement) {
        post(new Runnable() {
            public void run() {
                if (!interstitialLoaded || e(placement) || activity == null) {
                    interstitialListener.onInterstitialAdShowFailed(error("No interstitial to show for " + placement));
                    return;
                }
                interstitialLoaded = false;
                if (placements.containsKey(placement)) {
                    placements.get(placement).shown();
                }
                show("Interstitial", new Runnable() {
                    public void run() {
                        interstitialListener.onInterstitialAdClosed();
                    }
                });
                interstitialListener.onInterstitialAdOpened();
                interstitialListener.onInterstitialAdShowSucceeded();
            }
        });
    }

    /** Shows a rewarded video: closing it ends it, rewarded with its placement's reward. */
    public static void b(final String placement) {
        post(new Runnable() {
            public void run() {
                final com.ironsource.b.e.k reward = placements.get(placement);
                if (!units.contains(j.REWARDED_VIDEO) || reward == null || reward.capped() || activity == null) {
                    videoListener.onRewardedVideoAdShowFailed(error("No rewarded video to show for " + placement));
                    return;
                }
                reward.shown();
                show("Rewarded video", new Runnable() {
                    public void run() {
                        videoListener.onRewardedVideoAdEnded();
                        if (SupersonicConfig.getConfigObj().getClientSideCallbacks()) {
                            videoListener.onRewardedVideoAdRewarded(reward);
                        }
                        videoListener.onRewardedVideoAdClosed();
                    }
                });
                videoListener.onRewardedVideoAdOpened();
                videoListener.onRewardedVideoAdStarted();
            }
        });
    }

    /** Shows the offer wall. */
    public static void f(final String placement) {
        post(new Runnable() {
            public void run() {
                if (appKey == null || activity == null) {
                    offerwallListener.onOfferwallShowFailed(error("No offer wall to show for " + placement));
                    return;
                }
                show("Offer wall", new Runnable() {
                    public void run() {
                        offerwallListener.onOfferwallClosed();
                    }
                });
                offerwallListener.onOfferwallOpened();
            }
        });
    }

    /** Asks for the offer wall's new credits: the placeholder offer wall completes no offer, so none come. */
    public static void c() {
        post(new Runnable() {
            public void run() {
                if (appKey == null) {
                    offerwallListener.onGetOfferwallCreditsFailed(error("Offer wall not started"));
                }
            }
        });
    }

    public static k a(Activity activity, f_2 size) {
        return new k(activity, size);
    }

    /** Loads a banner into the layout. */
    public static void a(final k banner, final String placement) {
        post(new Runnable() {
            public void run() {
                if (banner.listener == null) {
                    return;
                }
                if (!units.contains(j.BANNER) || banner.destroyed) {
                    banner.listener.onBannerAdLoadFailed(error("No banner to load for " + placement));
                    return;
                }
                banner.showAd();
                banner.listener.onBannerAdLoaded();
            }
        });
    }

    /** Destroys a banner. */
    public static void a(k banner) {
        banner.destroyed = true;
        banner.removeAllViews();
    }

    private static void show(String what, final Runnable closed) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText(what);
        layout.addView(text);
        Button close = new Button(activity);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                closed.run();
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.show();
    }
}
