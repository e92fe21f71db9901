// Stand-in for the Tapjoy SDK's points notifier (see TapjoyConnect): told the balance.
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
