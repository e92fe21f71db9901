// Stand-in for MoPub's Chartboost interstitial adapter (an ad service that can't be had here): its shared
// Chartboost delegate, which hands Chartboost's news to the MoPub interstitials that load through
// Chartboost. None does here, so it allows what Chartboost asks and drops the news.
package com.mopub.mobileads;

import com.chartboost.sdk.ChartboostDelegate;

public class ChartboostInterstitial {
    private static final ChartboostDelegate delegate = new ChartboostDelegate() {
    };

    public static ChartboostDelegate getDelegate() {
        return delegate;
    }
}
