// Stand-in for the IronSource SDK, under the shrunk name SIFIronSource calls: the integration
// check, which logs what the SDK was set up with.
package com.ironsource.b.c;

import android.app.Activity;
import android.util.Log;

import com.ironsource.adcore.i;

public class b {
    public static void a(Activity activity) {
        Log.i("IronSource", "Integration: app key " + (i.appKey == null ? "missing" : "set") + ", ad units " + i.units);
    }
}
