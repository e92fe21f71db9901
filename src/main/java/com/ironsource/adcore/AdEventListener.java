/*
 * Callbacks through which an ad instance reports banner lifecycle events: loading, reloading, load
 * failure, clicks, and its full-screen view opening and closing.
 */
package com.ironsource.adcore;

import com.ironsource.adcore.logging.AdError;

public interface AdEventListener {
    void onBannerScreenDismissed(final AdInstance instance);

    void onBannerReloaded(final AdInstance instance);

    void onBannerLoadFailed(final AdError error, final AdInstance instance);

    void onBannerLoaded(final AdInstance instance);

    void onBannerClicked(final AdInstance instance);

    void onBannerScreenPresented(final AdInstance instance);
}
