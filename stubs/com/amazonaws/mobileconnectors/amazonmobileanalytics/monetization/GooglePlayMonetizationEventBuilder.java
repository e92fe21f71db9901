// Stand-in for Amazon Mobile Analytics: a purchase in Google Play, with its transaction id and quantity.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class GooglePlayMonetizationEventBuilder extends MonetizationEventBuilder<GooglePlayMonetizationEventBuilder> {
    private GooglePlayMonetizationEventBuilder(EventClient client) {
        super(client, "Google Play");
    }

    public static GooglePlayMonetizationEventBuilder create(EventClient client) {
        return new GooglePlayMonetizationEventBuilder(client);
    }

    @Override
    public GooglePlayMonetizationEventBuilder withTransactionId(String transactionId) {
        return super.withTransactionId(transactionId);
    }

    @Override
    public GooglePlayMonetizationEventBuilder withQuantity(Double quantity) {
        return super.withQuantity(quantity);
    }
}
