/*
 * Reports the mobile carrier's name through the TelephonyManager of the context given to the most
 * recent constructor call, falling back to the SIM operator's name.
 */
package com.galvarex;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIFCarrierDetect
{
    private Context main_context;
    /**
     * Overwritten by every construction; GetCarrierString dereferences it without a check, so a
     * constructor must have run first.
     */
    public static SIFCarrierDetect instance;

    public SIFCarrierDetect(Context context)
    {
        main_context = context;
        instance     = this;
    }

    public static SIFCarrierDetect GetInstance()
    {
        return instance;
    }

    public static String GetCarrierString()
    {
        MabLog.msg("SIFCarrierDetect.java()");
        TelephonyManager tm = ((TelephonyManager)instance.main_context.getSystemService(Context.TELEPHONY_SERVICE));

        String network_name = tm.getNetworkOperatorName();
        MabLog.msg("Carrier = " +network_name);

        //
        // If the network name is missing, empty or roaming then use the SIM operator name instead
        //
        if ( network_name==null || network_name.isEmpty() || "Roaming".equals(network_name))
        {
            // The SIM name is returned as given, so the result can still be empty.
            network_name = tm.getSimOperatorName();
        }

        return network_name;
    }
}
