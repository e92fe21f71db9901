/*
 * Timer task that marks rewarded video unavailable for an instance when its timer fires.
 */
package com.ironsource.adcore;

import com.ironsource.adcore.listeners.RewardedVideoListener;

import java.util.TimerTask;

class RewardedVideoTimeoutTask extends TimerTask {
    final AdInstance instance;
    final RewardedVideoListener listener;
    
     RewardedVideoTimeoutTask(AdInstance instance, RewardedVideoListener listener) {
        this.instance = instance;
        this.listener = listener;
    }
    
    public void run() {
        // A timeout reports unavailability through the normal availability callback, not as an
        // error.
        this.listener.onAvailabilityChanged(false, this.instance);
    }
}
