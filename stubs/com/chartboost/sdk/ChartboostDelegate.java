// Stand-in for the Chartboost SDK's delegate (see Chartboost), which the SDK asks before it requests or
// shows an interstitial and tells what became of it.
package com.chartboost.sdk;

import com.chartboost.sdk.Chartboost.CBAgeGateConfirmation;
import com.chartboost.sdk.Model.CBError.CBClickError;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

public interface ChartboostDelegate {
    boolean shouldRequestInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    boolean shouldDisplayInterstitial(String location);

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location, CBImpressionError error);

    void didShowInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    boolean shouldPauseClickForConfirmation(CBAgeGateConfirmation confirmation);

    void didFailToRecordClick(String location, CBClickError error);

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    boolean shouldDisplayLoadingViewForMoreApps();

    void didCacheMoreApps();

    void didFailToLoadMoreApps(CBImpressionError error);

    void didShowMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();

    void didClickMoreApps();
}
