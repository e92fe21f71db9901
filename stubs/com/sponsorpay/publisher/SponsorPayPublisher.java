// Stand-in for the SponsorPay SDK: the publisher's entry points, asking for video offers and
// setting the notice shown when coins arrive.
package com.sponsorpay.publisher;

import android.app.Activity;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayPublisher {
    private static boolean coinNotification = true;

    public static void displayNotificationForSuccessfullCoinRequest(boolean display) {
        coinNotification = display;
    }

    public static void getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener, SPCurrencyServerListener currencyListener) {
        SPBrandEngageClient.INSTANCE.requestOffers(activity, listener, currencyListener);
    }
}
