// Stand-in for the Chartboost SDK (an ad service that can't be had here): the shared instance keeps
// its delegate, the session, the started activity and the cached interstitials. An interstitial caches
// at once and shows as a plain full-screen view over the started activity, with the ad and a Close
// button; back closes it. The delegate is asked and told as the SDK would. Nothing is sent anywhere.
package com.chartboost.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    public interface CBAgeGateConfirmation {
    }

    private static Chartboost shared;

    private ChartboostDelegate delegate;
    private boolean session = false;
    private Activity started;
    private final Set<String> cached = new HashSet<String>();
    private View shown;
    private String shownLocation;

    public static Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    /**
     * The activity, app id and signature are ignored here and only the delegate is kept; nothing
     * is checked with the Chartboost service.
     */
    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.delegate = delegate;
    }

    public void onStart(Activity activity) {
        started = activity;
    }

    public void onStop(Activity activity) {
        if (started == activity) {
            started = null;
        }
    }

    public void startSession() {
        session = true;
    }

    public void cacheInterstitial(String location) {
        // The delegate's shouldRequestInterstitialsInFirstSession is never asked here, unlike the
        // SDK, which can refuse interstitials during the first session.
        if (!session) {
            delegate.didFailToLoadInterstitial(location, CBImpressionError.SESSION_NOT_STARTED);
        } else if (delegate.shouldRequestInterstitial(location)) {
            cached.add(location);
            delegate.didCacheInterstitial(location);
        }
    }

    public boolean hasCachedInterstitial(String location) {
        return cached.contains(location);
    }

    public void showInterstitial(final String location) {
        if (!cached.contains(location)) {
            delegate.didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND);
        } else if (started == null) {
            delegate.didFailToLoadInterstitial(location, CBImpressionError.NO_HOST_ACTIVITY);
        } else if (shown != null) {
            delegate.didFailToLoadInterstitial(location, CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
        } else if (delegate.shouldDisplayInterstitial(location)) {
            cached.remove(location);
            LinearLayout view = new LinearLayout(started);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setBackgroundColor(0xFF37474F);
            view.setClickable(true);
            Button ad = new Button(started);
            ad.setText("Ad: " + location);
            ad.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    close(true);
                }
            });
            view.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            Button close = new Button(started);
            close.setText("Close");
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    close(false);
                }
            });
            view.addView(close);
            started.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            shown = view;
            shownLocation = location;
            delegate.didShowInterstitial(location);
        }
    }

    /** Closes a shown interstitial; true when there was one. */
    public boolean onBackPressed() {
        if (shown == null) {
            return false;
        }
        close(false);
        return true;
    }

    private void close(boolean clicked) {
        ((ViewGroup) shown.getParent()).removeView(shown);
        shown = null;
        delegate.didDismissInterstitial(shownLocation);
        if (clicked) {
            delegate.didClickInterstitial(shownLocation);
        } else {
            delegate.didCloseInterstitial(shownLocation);
        }
    }
}
