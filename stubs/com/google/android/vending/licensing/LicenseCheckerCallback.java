// Stand-in for the Google Play licensing library (a licence server that can't be had here): what a
// licence check answers. The stand-in only ever refuses.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void dontAllow();
}
