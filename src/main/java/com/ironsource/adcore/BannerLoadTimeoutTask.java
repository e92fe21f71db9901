/*
 * Timer task that fails a pending banner load when its timer fires, first detaching the banner
 * views and then reporting a timeout error.
 */
package com.ironsource.adcore;

import com.ironsource.adcore.logging.AdError;
import com.ironsource.adcore.utils.ErrorFactory;

import java.util.TimerTask;

class BannerLoadTimeoutTask extends TimerTask {
    final AdInstance instance;
    final AdEventListener listener;
    
     BannerLoadTimeoutTask(AdInstance instance, AdEventListener listener) {
        this.instance = instance;
        this.listener = listener;
    }
    
    public void run() {
        AdError localAdError = ErrorFactory.buildLoadFailedError("Banner Load Fail, " + this.instance.getProviderName() + " - " + "Timeout");
        // Views are removed before the callback, so a listener reacting to the failure sees the
        // instance already cleared.
        this.instance.removeBannerViews();
        this.listener.onBannerLoadFailed(localAdError, this.instance);
    }
}
