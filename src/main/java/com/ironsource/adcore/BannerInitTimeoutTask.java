/*
 * Timer task that reports a banner init timeout to the banner listener as an init-failed error
 * built from the reasons "Timeout" and "Banner".
 */
package com.ironsource.adcore;

import com.ironsource.adcore.listeners.BannerListener;
import com.ironsource.adcore.utils.ErrorFactory;

import java.util.TimerTask;

class BannerInitTimeoutTask extends TimerTask {
    final AdInstance instance;
    final BannerListener listener;
    
     BannerInitTimeoutTask(AdInstance instance, BannerListener listener) {
        this.instance = instance;
        this.listener = listener;
    }
    
    public void run() {
        // The listener may be null, and then the timeout passes silently with nothing reported.
        if(this.listener != null) {
            this.listener.onBannerInitFailed(ErrorFactory.buildInitFailedError("Timeout", "Banner"), this.instance);
        }
    }
}
