/*
 * Shared state and helpers for ad adapters: the current instance, load and ready flags, session
 * and ad identifiers, settings, activity and logger. It also copies user targeting values onto an
 * instance.
 */
package com.ironsource.adcore;

import android.app.Activity;

import com.ironsource.adcore.logging.LogType;
import com.ironsource.adcore.logging.Logger;
import com.ironsource.adcore.utils.AdSettings;

abstract class BaseAdAdapter {

    protected AdInstance currentInstance;
    protected boolean isLoaded;
    final String reasonKey = "reason";
    final String statusKey = "status";
    final String placementKey = "placement";
    final String rewardNameKey = "rewardName";
    final String rewardAmountKey = "rewardAmount";
    final String providerPriorityKey = "providerPriority";
    boolean isReady = false;
    String sessionId;
    String adId;
    AdSettings settings;
    Activity activity;
    protected boolean enabled = true;
    Logger logger = Logger.getInstance();

    /**
     * Reads and writes of enabled are synchronized so a disable on one thread is seen by callers
     * on others.
     */
    protected synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Nothing in this class turns enabled back on once disabled.
     */
    protected synchronized void disable() {
        this.enabled = false;
    }

    /**
     * Instances match by provider name only, so two distinct instances from the same provider
     * count as the same, and a null on either side gives false.
     */
    protected boolean isSameInstance(AdInstance adInstance) {
        return currentInstance != null && adInstance != null && (adInstance.getProviderName().equals(currentInstance.getProviderName()));

    }

    /**
     * Copies age, gender and mediation segment from UserSettings, skipping any that are null.
     * Values set before a failure stay applied.
     */
    protected void applyCustomParams(AdInstance currentInstance){
        try {
            Integer userAge = UserSettings.getInstance().getAge();
            if (userAge != null) {
                currentInstance.setAge(userAge);
            }

            String userGender = UserSettings.getInstance().getGender();
            if (userGender != null) {
                currentInstance.setGender(userGender);
            }

            String mediationSegment = UserSettings.getInstance().getMediationSegment();
            if (mediationSegment != null) {
                currentInstance.setMediationSegment(mediationSegment);
            }
        } catch (Exception e) {
            logger.log(LogType.INTERNAL, currentInstance.getProviderName() + ":setCustomParams():" + e.toString(), 3);
        }
    }
}
