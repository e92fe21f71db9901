// Stand-in for Amazon Mobile Analytics: a purchase in the Amazon Appstore.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class AmazonMonetizationEventBuilder extends MonetizationEventBuilder<AmazonMonetizationEventBuilder> {
    private AmazonMonetizationEventBuilder(EventClient client) {
        super(client, "Amazon");
    }

    public static AmazonMonetizationEventBuilder create(EventClient client) {
        return new AmazonMonetizationEventBuilder(client);
    }
}
