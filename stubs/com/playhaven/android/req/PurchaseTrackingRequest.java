// Stand-in for the PlayHaven SDK: the request that reports a purchase and its result, kept with
// the SDK's requests.
package com.playhaven.android.req;

import android.content.Context;

import com.playhaven.android.PlayHaven;
import com.playhaven.android.data.Purchase;

public class PurchaseTrackingRequest {
    private final Purchase purchase;

    public PurchaseTrackingRequest(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void send(Context context) {
        PlayHaven.send(this);
    }
}
