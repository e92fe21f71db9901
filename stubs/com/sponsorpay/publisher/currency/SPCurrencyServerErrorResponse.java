// Stand-in for the SponsorPay SDK: a failed request for the coins earned.
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
    private final String errorMessage;

    public SPCurrencyServerErrorResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
