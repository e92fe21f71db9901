// Stand-in for the Chartboost SDK's delegate (see Chartboost), which the SDK asks before it requests or
// shows an interstitial and tells what became of it. By default it allows everything and ignores the news.
package com.chartboost.sdk;

import com.chartboost.sdk.Chartboost.CBAgeGateConfirmation;
import com.chartboost.sdk.Model.CBError.CBClickError;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

public interface ChartboostDelegate {
    default boolean shouldRequestInterstitial(String location) {
        return true;
    }

    default boolean shouldRequestInterstitialsInFirstSession() {
        return true;
    }

    default boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    default void didCacheInterstitial(String location) {
    }

    default void didFailToLoadInterstitial(String location, CBImpressionError error) {
    }

    default void didShowInterstitial(String location) {
    }

    default void didDismissInterstitial(String location) {
    }

    default void didCloseInterstitial(String location) {
    }

    default void didClickInterstitial(String location) {
    }

    default boolean shouldPauseClickForConfirmation(CBAgeGateConfirmation confirmation) {
        return false;
    }

    default void didFailToRecordClick(String location, CBClickError error) {
    }

    default boolean shouldRequestMoreApps() {
        return true;
    }

    default boolean shouldDisplayMoreApps() {
        return true;
    }

    default boolean shouldDisplayLoadingViewForMoreApps() {
        return true;
    }

    default void didCacheMoreApps() {
    }

    default void didFailToLoadMoreApps(CBImpressionError error) {
    }

    default void didShowMoreApps() {
    }

    default void didDismissMoreApps() {
    }

    default void didCloseMoreApps() {
    }

    default void didClickMoreApps() {
    }
}
