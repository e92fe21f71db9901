/*
 * Timer task that fails a pending interstitial load with a timeout error when its timer fires.
 * Unlike the banner timeout, it removes no views.
 */
package com.ironsource.adcore;

import com.ironsource.adcore.listeners.InterstitialListener;
import com.ironsource.adcore.logging.AdError;
import com.ironsource.adcore.utils.ErrorFactory;

import java.util.TimerTask;

class InterstitialLoadTimeoutTask extends TimerTask {
    final AdInstance instance;
    final InterstitialListener listener;
    
     InterstitialLoadTimeoutTask(AdInstance instance, InterstitialListener listener) {
        this.instance = instance;
        this.listener = listener;
    }
    
    public void run() {
        // For provider "X" the message reads "Interstitial Load Fail, X - Timeout".
        AdError localAdError = ErrorFactory.buildLoadFailedError("Interstitial Load Fail, " + this.instance.getProviderName() + " - " + "Timeout");
        this.listener.onInterstitialLoadFailed(localAdError, this.instance);
    }
}
