package com.galvarex;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;

/**
 * Forwards earned points and offerwall close events to the native object whose handle is thiz.
 */
public class SIFTapJoyOfferwall implements TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyViewNotifier
{
	long thiz;

	MabActivity activity;

	public SIFTapJoyOfferwall(long thiz)
	{
		this.thiz=thiz;

		activity = MabActivity.getInstance();
	}

	public void Destroy()
	{
		// The handle is zeroed first, so native callbacks queued after this carry 0. The handler
		// names removed here must match those added in Initialise.
		thiz=0;

		activity.OnResume.remove(this, "onResume");
		activity.OnPause.remove(this, "onPause");

		TapjoyConnect tapjoy=TapjoyConnect.getTapjoyConnectInstance();
		tapjoy.sendShutDownEvent();
	}

	public void Initialise(final String appId, final String appSecret)
	{
		MabLog.msg("TapJoyOfferwall.Initialise("+appId+", ***)");

		activity.runOnUiThread(new Runnable()       // cannot guarantee were on the UI thread
		{
            public void run()
            {
        		// The connect request must come before getTapjoyConnectInstance. The immediate
        		// getTapPoints collects any balance already held at start.
        		TapjoyConnect.requestTapjoyConnect(activity, appId, appSecret);
        		TapjoyConnect tapjoy=TapjoyConnect.getTapjoyConnectInstance();
        		tapjoy.setTapjoyViewNotifier(SIFTapJoyOfferwall.this);

        		tapjoy.getTapPoints(SIFTapJoyOfferwall.this);
            }
		});

		// Registered by name, so these strings must match the onResume and onPause methods.
		activity.OnResume.add(this, "onResume");
		activity.OnPause.add(this, "onPause");
	}

	public void ShowOfferwall()
	{
		activity.runOnUiThread(new Runnable()       // cannot guarantee were on the UI thread
		{
            public void run()
            {
        		TapjoyConnect.getTapjoyConnectInstance().showOffers();
            }
		});
	}

	public void onResume()
	{
		TapjoyConnect.getTapjoyConnectInstance().appResume();
	}
	public void onPause()
	{
		TapjoyConnect.getTapjoyConnectInstance().appPause();
	}

	@Override
	public void viewWillOpen(int arg0)
	{
		
	}

	@Override
	public void viewWillClose(int arg0)
	{
		
	}

	@Override
	public void viewDidOpen(int viewType)
	{
		MabLog.msg("TapJoyOfferwall view opened "+viewType);
	}

	@Override
	public void viewDidClose(int viewType)
	{
		MabLog.msg("TapJoyOfferwall view closed "+viewType);

		// safe to make calls from this method
		if (viewType == 0)
		{
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);

			// we must push Closed event immediately - and hope no points were earned in the process
			// (points will get re-requested on the dispatch thread)
			activity.runOnRenderThread(new Runnable() // cannot guarantee were on the dispatch thread
			{
				public void run() 
				{
					nativeOfferwallClosed(thiz);		// on dispatch thread
				}
			});
		}
	}


	@Override
	public void getUpdatePoints(String currencyName, int pointTotal)
	{
		MabLog.msg("TapJoyOfferwall getPoints = " + pointTotal + " " + currencyName);
		
		final int points = pointTotal;
		
		// A total of zero or less is ignored, so nothing is spent or reported.
		if (points>0)
		{
			// immediately spend the virtual currency - otherwise the user would get it again everytime they view the offerwall
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
			
			activity.runOnRenderThread(new Runnable() // cannot guarantee were on the dispatch thread
			{
				public void run() 
				{
					nativeTapPointsEarned(thiz, points);		// on dispatch thread
				}
			});
		}
	}

	@Override
	public void getUpdatePointsFailed(String error)
	{
		MabLog.msg("TapJoyOfferwall getPoints failed: " + error);
	}

	@Override
	public void getSpendPointsResponse(String arg0, int arg1)
	{
		
	}

	@Override
	public void getSpendPointsResponseFailed(String arg0 )
	{
		
	}

	final native void nativeTapPointsEarned(long thiz, int points ); // on dispatch thread
	final native void nativeOfferwallClosed(long thiz); // on dispatch thread
	
}
