// Stand-in for the IronSource SDK, under the shrunk name SIFIronSource calls: the banner listener.
package com.ironsource.b.f;

public interface b {
    void onBannerAdLoaded();

    void onBannerAdLoadFailed(com.ironsource.b.d.b error);

    void onBannerAdClicked();

    void onBannerAdScreenPresented();

    void onBannerAdScreenDismissed();

    void onBannerAdLeftApplication();
}
