// Stand-in for the MoPub SDK's error codes (see MoPubInterstitial): why an ad failed to load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
