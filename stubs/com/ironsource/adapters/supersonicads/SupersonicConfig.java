// Stand-in for the IronSource SDK: the Supersonic ads settings. With client-side callbacks the
// SDK reports rewards to the app; without, to the publisher's server alone.
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig config = new SupersonicConfig();
    private boolean clientSideCallbacks = false;

    public static SupersonicConfig getConfigObj() {
        return config;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }

    public boolean getClientSideCallbacks() {
        return clientSideCallbacks;
    }
}
