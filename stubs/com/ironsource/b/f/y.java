// Stand-in for the IronSource SDK, under the shrunk name SIFIronSource calls: the rewarded video
// listener.
package com.ironsource.b.f;

public interface y {
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdRewarded(com.ironsource.b.e.k placement);

    void onRewardedVideoAdShowFailed(com.ironsource.b.d.b error);
}
