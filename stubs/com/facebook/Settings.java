// Stand-in for the Facebook SDK 3: SDK-wide settings.
package com.facebook;

public final class Settings {
    private static boolean platformCompatibilityEnabled = false;

    public static void setPlatformCompatibilityEnabled(boolean enabled) {
        platformCompatibilityEnabled = enabled;
    }
}
