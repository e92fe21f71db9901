// Stand-in for the SponsorPay SDK (an ad service that can't be had here): the session, started
// with the app's id and security token.
package com.sponsorpay;

import android.app.Activity;

import com.sponsorpay.utils.SponsorPayLogger;

public class SponsorPay {
    private static String appId;

    public static void start(String appId, String userId, String securityToken, Activity activity) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("SponsorPay needs an app id");
        }
        SponsorPay.appId = appId;
        SponsorPayLogger.log("Started for app " + appId);
    }

    public static boolean isStarted() {
        return appId != null;
    }
}
