// Stand-in for the Apsalar analytics SDK's connection info (under the shrunk name that
// ApsalarAnalyticsProvider calls): the ids a session reports. With no Google Play services here, the
// id is the Android id (type "ANDI").
package com.apsalar.sdk;

import android.content.Context;
import android.provider.Settings;

public final class c {
    static Context context;
    private static c info;

    private Context of;
    /** The id type, the Android id and the advertising id. */
    public String X, Q, R;

    /** The context of the last session started, null before any. */
    public static Context a() {
        return context;
    }

    /** The connection info for the context, made once for it and kept: no id type without a context. */
    public static c a(Context ctx) {
        if (info == null || info.of != ctx) {
            info = new c();
            info.of = ctx;
            if (ctx != null) {
                info.X = "ANDI";
                info.Q = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return info;
    }
}
