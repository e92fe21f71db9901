/*
 * Static entry points that post the setup and purchase-tracking work onto the activity's UI
 * thread.
 */
package com.galvarex;

public class SIFFiksu
{
	public static void Init()
	{
		MabActivity activity = MabActivity.getInstance();
		activity.runOnUiThread(new FiksuInitRunnable());
	}
	public static void TrackPurchase(double amount, String currency)
	{
		MabActivity activity = MabActivity.getInstance();
		activity.runOnUiThread(new FiksuPurchaseRunnable(amount, currency));
	}
}
