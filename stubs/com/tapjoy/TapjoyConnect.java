// Stand-in for the Tapjoy SDK (an offer wall service that can't be had here): the user's points balance
// is kept in the app's preferences, as the server keeps it between connections; the offer wall is a
// plain full-screen dialog whose offer earns 10 points, with Close, and opens and closes through the
// view notifier (view type 0). Resume, pause and shutdown are
// logged, not sent: nothing is sent anywhere.
package com.tapjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class TapjoyConnect {
    private static final String TAG = "TapjoyConnect";
    private static final String CURRENCY = "Points";
    private static final int OFFER_POINTS = 10;
    private static final int OFFER_WALL = 0;
    private static TapjoyConnect instance;

    private final Context context;
    private final SharedPreferences balance;
    private TapjoyViewNotifier viewNotifier;

    private TapjoyConnect(Context context) {
        this.context = context;
        balance = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    private int points() {
        return balance.getInt(CURRENCY, 0);
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(context);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        viewNotifier = notifier;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints(CURRENCY, points());
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount > points()) {
            notifier.getSpendPointsResponseFailed("Balance too low");
        } else {
            balance.edit().putInt(CURRENCY, points() - amount).commit();
            notifier.getSpendPointsResponse(CURRENCY, points());
        }
    }

    public void showOffers() {
        viewNotifier.viewWillOpen(OFFER_WALL);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Offers")
                .setMessage(OFFER_POINTS + " " + CURRENCY)
                .setPositiveButton("Complete offer", null)
                .setNegativeButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        viewNotifier.viewWillClose(OFFER_WALL);
                        viewNotifier.viewDidClose(OFFER_WALL);
                    }
                })
                .show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Completing an offer credits it and leaves the wall open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                balance.edit().putInt(CURRENCY, points() + OFFER_POINTS).commit();
            }
        });
        viewNotifier.viewDidOpen(OFFER_WALL);
    }

    public void appResume() {
        Log.i(TAG, "app resumed");
    }

    public void appPause() {
        Log.i(TAG, "app paused");
    }

    public void sendShutDownEvent() {
        Log.i(TAG, "shutdown event");
    }
}
