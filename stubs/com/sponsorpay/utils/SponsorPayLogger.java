// Stand-in for the SponsorPay SDK: its log, on only when enabled.
package com.sponsorpay.utils;

import android.util.Log;

public class SponsorPayLogger {
    private static boolean enabled = false;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }

    public static void log(String message) {
        if (enabled) {
            Log.d("SponsorPay", message);
        }
    }
}
