// Stand-in for the SponsorPay SDK: the answer to a request for the coins earned.
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
    void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response);

    void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);
}
