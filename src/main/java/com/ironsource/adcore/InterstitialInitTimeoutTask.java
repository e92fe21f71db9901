/*
 * Timer task that reports an interstitial init timeout as an init-failed error built from
 * "Timeout" and "Interstitial". The listener is called without a null check.
 */
package com.ironsource.adcore;

import com.ironsource.adcore.listeners.InterstitialListener;
import com.ironsource.adcore.utils.ErrorFactory;

import java.util.TimerTask;

class InterstitialInitTimeoutTask extends TimerTask {
    final AdInstance instance;
    final InterstitialListener listener;
    
     InterstitialInitTimeoutTask(AdInstance instance, InterstitialListener listener) {
        this.instance = instance;
        this.listener = listener;
    }
    
    public void run() {
        this.listener.onInterstitialInitFailed(ErrorFactory.buildInitFailedError("Timeout", "Interstitial"), this.instance);
    }
}
