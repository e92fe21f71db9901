// Stand-in for the MoPub SDK's interstitial (an ad service that can't be had here): an ad unit's
// interstitial loads at once unless its ad unit id is empty, and shows once as a plain full-screen dialog
// with the ad (Open, a click) and Close. Its listener is told as the SDK would. Nothing is sent anywhere.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready = false;
    private AlertDialog shown;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (adUnitId == null || adUnitId.length() == 0) {
            listener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
        } else {
            ready = true;
            listener.onInterstitialLoaded(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        shown = new AlertDialog.Builder(activity)
                .setMessage("Ad: " + adUnitId)
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onInterstitialClicked(MoPubInterstitial.this);
                    }
                })
                .setNegativeButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (shown != null) {
                            shown = null;
                            listener.onInterstitialDismissed(MoPubInterstitial.this);
                        }
                    }
                })
                .show();
        shown.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onInterstitialShown(this);
    }

    public void destroy() {
        ready = false;
        if (shown != null) {
            AlertDialog dialog = shown;
            shown = null;
            dialog.dismiss();
        }
    }
}
