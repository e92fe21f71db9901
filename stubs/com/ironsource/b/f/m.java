// Stand-in for the IronSource SDK, under the shrunk name SIFIronSource calls: the interstitial
// listener.
package com.ironsource.b.f;

public interface m {
    void onInterstitialAdReady();

    void onInterstitialAdLoadFailed(com.ironsource.b.d.b error);

    void onInterstitialAdOpened();

    void onInterstitialAdClosed();

    void onInterstitialAdShowSucceeded();

    void onInterstitialAdShowFailed(com.ironsource.b.d.b error);

    void onInterstitialAdClicked();
}
