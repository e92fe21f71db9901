// Stand-in for the Google Play licensing library (a licence server that can't be had here): a licence
// check for the app. No server answers for it, so every check is refused, as an unlicensed app's is;
// nothing is sent anywhere.
package com.google.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final String mPublicKey;
    private final byte[] mSalt;

    /** publicKey checks the server's signed answer; salt obfuscates the answer kept on the device. */
    public LicenseChecker(String publicKey, byte[] salt) {
        mPublicKey = publicKey;
        mSalt = salt;
    }

    /** Refuses, later on the main thread, as the answer of a server would come. */
    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.dontAllow();
            }
        });
    }
}
