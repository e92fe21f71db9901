// Stand-in for the Chartboost SDK's errors (see Chartboost): why an impression or a click failed.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        SESSION_NOT_STARTED, NO_AD_FOUND, NO_HOST_ACTIVITY, IMPRESSION_ALREADY_VISIBLE
    }

    public enum CBClickError {
    }
}
