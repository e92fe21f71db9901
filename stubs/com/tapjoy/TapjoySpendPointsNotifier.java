// Stand-in for the Tapjoy SDK's spend notifier (see TapjoyConnect): told the balance left after a spend.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
