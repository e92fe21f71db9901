// Stand-in for Amazon Mobile Analytics: builds a purchase event for a store, or none without a product
// id and a price.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public abstract class MonetizationEventBuilder<B extends MonetizationEventBuilder<B>> {
    private final EventClient client;
    private final String store;
    private String productId, price, transactionId;
    private Double quantity;

    MonetizationEventBuilder(EventClient client, String store) {
        this.client = client;
        this.store = store;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B withProductId(String productId) {
        this.productId = productId;
        return self();
    }

    public B withFormattedItemPrice(String price) {
        this.price = price;
        return self();
    }

    B withTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return self();
    }

    B withQuantity(Double quantity) {
        this.quantity = quantity;
        return self();
    }

    public AnalyticsEvent build() {
        if (productId == null || price == null) {
            return null;
        }
        AnalyticsEvent event = client.createEvent("purchase")
                .withAttribute("store", store)
                .withAttribute("productId", productId)
                .withAttribute("formattedItemPrice", price);
        if (transactionId != null) {
            event.addAttribute("transactionId", transactionId);
        }
        if (quantity != null) {
            event.addMetric("quantity", quantity);
        }
        return event;
    }
}
