// Stand-in for the SponsorPay SDK: the video offer client. A started session has one offer, a
// placeholder video: the answer to a request comes on the main thread as an intent for
// SPBrandEngageActivity. A finished video asks for its coins, and with no currency server here
// the currency listener hears of an error.
package com.sponsorpay.publisher.mbe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;

public enum SPBrandEngageClient {
    INSTANCE;

    private boolean showRewardsNotification = true;
    private SPCurrencyServerListener currencyListener;

    public void setShowRewardsNotification(boolean show) {
        showRewardsNotification = show;
    }

    public void requestOffers(final Activity activity, final SPBrandEngageRequestListener listener, SPCurrencyServerListener currencyListener) {
        this.currencyListener = currencyListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (SponsorPay.isStarted()) {
                    listener.onSPBrandEngageOffersAvailable(new Intent(activity, SPBrandEngageActivity.class));
                } else {
                    listener.onSPBrandEngageError("SponsorPay is not started");
                }
            }
        });
    }

    void videoFinished(Context context) {
        if (showRewardsNotification) {
            Toast.makeText(context, "Thanks! Your reward will be paid out shortly", Toast.LENGTH_SHORT).show();
        }
        if (currencyListener != null) {
            currencyListener.onSPCurrencyServerError(new SPCurrencyServerErrorResponse("No currency server"));
        }
    }
}
