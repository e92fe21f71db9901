package com.galvarex;

/**
 * Tapjoy offerwall wrapper that forwards closing and earned points to native code on the render
 * thread.
 */
public class TapJoyOfferwall implements com.tapjoy.M, com.tapjoy.x, com.tapjoy.y
{
	// Our handle to the native side of our Java/C++ bridge
	long nativeHandle;
	
	// The game activity for use by the Tapjoy calls
	MabActivity activity;
	
	/**
	 * The constructor is private, so no other class can create an instance with new.
	 */
	private TapJoyOfferwall(long in_nativeHandle)
	{
		nativeHandle = in_nativeHandle;
		activity = MabActivity.getInstance();
	}
	
	/**
	 * nativeHandle is zeroed before the SDK cleanup calls run.
	 */
	public void Destroy()
	{
		nativeHandle = 0;
		
		// Clean up resources used by the Tapjoy SDK.
		com.tapjoy.f.a();
		com.tapjoy.f.c();
	}
	
	public void Initialise(String in_appid, String in_appsecret)
	{
		MabLog.msg("TapJoyOfferwall.Initialise(" + in_appid + ")");
		
		// Run the initialisation back on the main thread
		activity.runOnUiThread(new TapJoyInitRunnable(this, in_appid, in_appsecret));			
	}
	
	public void ShowOfferwall()
	{
		activity.runOnUiThread(new TapJoyShowRunnable(this));
	}

	@Override
	public void viewWillOpen(int viewType)
	{
	}
	
	// Called when a view is about to dismiss.
	@Override
	public void viewWillClose(int viewType)
	{
	}
	
	// Called when a view has opened.
	@Override
	public void viewDidOpen(int viewType)
	{
		MabLog.msg("TapJoyOfferwall view opened " + viewType);
	}
	
	// Called when a view has closed.
	@Override
	public void viewDidClose(int viewType)
	{
		MabLog.msg("TapJoyOfferwall view closed " + viewType);

		// Only view type 0 triggers the SDK calls and the closed notice to native code. Other
		// types are only logged.
		if (viewType == 0)
		{
			com.tapjoy.f.a();
			com.tapjoy.f.a((com.tapjoy.x)this);
			activity.runOnRenderThread(new TapJoyClosedRunnable(this));
		}
	}
	
	// called when we are an offer is complete and we pay out some amount of credit
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal)
	{
		MabLog.msg("TapJoyOfferwall getPoints = " + pointTotal + " " + currencyName);
		// A total of 0 is ignored. A non-zero total goes both to com.tapjoy.f.a with this as
		// listener and to native code as the earned amount.
		if (pointTotal != 0)
		{
			com.tapjoy.f.a();
			com.tapjoy.f.a(pointTotal, this);
			activity.runOnRenderThread(new TapJoyPointsRunnable(this, pointTotal));
		}
	}
	@Override
	public void getUpdatePointsFailed(String error)
	{
		MabLog.msg("TapJoyOfferwall getPoints failed: " + error);
	}
	@Override
	public void getSpendPointsResponseFailed(String error)
	{
	}
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal)
	{
	}
	
	// Native calls
	////////////////////////////////////////////////	
	final native void nativeOfferwallClosed(long in_nativeHandle);
	final native void nativeTapPointsEarned(long in_nativeHandle, int amount);
	////////////////////////////////////////////////
}
