package com.galvarex;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

/**
 * Bridges Chartboost interstitial events to the native side named by nativeHandle. SDK calls are
 * posted to the main thread, and results are forwarded to native code on the render thread.
 */
public class ChartboostInterstitialProvider implements ChartboostDelegate
{
	// Our handle to the native side of our Java/C++ bridge
	long nativeHandle;
	
	// Instance of Chartboost
	Chartboost chartboost;

	MabActivity activity;
	
	/**
	 * Set when a show is posted. Cleared on dismiss, close, click or load failure. It decides
	 * whether a load failure also counts as a failed show.
	 */
	private boolean interstitialShowing = false;
	
	// A handler we use to hop onto the main thread so the Chartboost SDK call the UI from the correct thread
	private Handler mainHandler;
	
	public ChartboostInterstitialProvider(long in_at_nativeHandle)
	{
		// Save the native handle
		nativeHandle = in_at_nativeHandle;
		// Bound to the main looper whatever thread builds this object, so every post runs on the
		// UI thread.
		mainHandler = new Handler(Looper.getMainLooper());
		
		// Grab the current activity instance.
		activity = MabActivity.getInstance();
	}
	
	/**
	 * The listener names removed here must match the ones added in Initialise, or the events keep
	 * calling this object.
	 */
	public void Destroy()
	{
		// Clear our native handle
		nativeHandle = 0;
		
		// Remove us from the lifecycle listeners
		MabActivity.onStartEvent.remove(this, "onStart");
		MabActivity.onStopEvent.remove(this, "onStop");
		MabActivity.onBackPressedEvent.remove(this, "onBackPressed");
	}
	
	/**
	 * chartboost is assigned here on the calling thread, while the SDK setup itself runs later on
	 * the main thread.
	 */
	public void Initialise(String appId, String appSignature)
	{
		MabLog.msg("ChartboostIntertitialProvider.Initialise");

		chartboost = Chartboost.sharedChartboost();

		// Run the initialisation back on the main thread
		mainHandler.post(new ChartboostInitRunnable(this, appId, appSignature));			
		
		// Add all the life cycle events we want to catch
		MabActivity.onStartEvent.add(this, "onStart");
		MabActivity.onStopEvent.add(this, "onStop");
		MabActivity.onBackPressedEvent.add(this, "onBackPressed");
	}
	
	/**
	 * Must follow Initialise, because chartboost is assigned only there.
	 */
	public void StartSession()
	{
		MabLog.msg("ChartboostInterstitialProvider.StartSession");
		
		// Log the start of session.
		chartboost.startSession();
	}

	public void onStart()
	{
		MabLog.msg("ChartboostInterstitialProvider.onStart");
		
		if(chartboost != null)
		{
			// Notify Chartboost whenever the activity starts.
			chartboost.onStart(activity);
		}
	}

	public void onStop()
	{
		MabLog.msg("ChartboostInterstitialProvider.onStop");
		
		if(chartboost != null)
		{
			// Notify Chartboost whenever the activity stops.
			chartboost.onStop(activity);
		}
	}

	public void onBackPressed(MabEventMessage<Void> inout_eventMessage)
	{
		MabLog.msg("ChartboostInterstitialProvider.onBackPressed");
		
		// Send back-button presses to Chartboost so it can manage it's backstack
		if(chartboost != null && chartboost.onBackPressed() == true)
		{
			// The message is absorbed only when Chartboost reports a true result. Otherwise it
			// passes on unchanged.
			inout_eventMessage.absorbMessage();
		}
	}

	public void Cache(String location)
	{
		MabLog.msg("ChartboostInterstitialProvider.Cache( " + location + " )");
		
		// Run the cache request back on the main thread
		mainHandler.post(new ChartboostCacheRunnable(this, location));
	}
	
	/**
	 * Returns false and posts nothing when no interstitial is cached for location. True only means
	 * the show was posted, not that it appeared.
	 */
	public boolean Show(String location)
	{
		if(IsReady(location) == true)
		{
			MabLog.msg("ChartboostInterstitialProvider.Show( " + location + " )");
			// Run the show request back on the main thread
			Runnable r = new ChartboostShowRunnable(this, location);
			// Set before posting, so a load failure that arrives while the main thread runs the
			// show is reported as a failed show.
			interstitialShowing = true;
			mainHandler.post(r);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Must follow Initialise. Each call queries the SDK afresh and logs the result.
	 */
	public boolean IsReady(String location)
	{
		boolean ready = chartboost.hasCachedInterstitial(location);
		MabLog.msg("ChartboostInterstitialProvider.IsReady( " + location + " ) = " + ready);
		return ready;
	}
	
	/**
	 * Always true, so requests are allowed at every location.
	 */
	@Override
	public boolean shouldRequestInterstitial(String location)
	{
		MabLog.msg("ChartboostDelegate.shouldRequestInterstitial");
		return true;
	}
	
	@Override
	public boolean shouldDisplayInterstitial(String location)
	{
		return true;
	}
	
	@Override
	public void didShowInterstitial(String location)
	{
		MabLog.msg("ChartboostDelegate.didShowInterstitial");
		// Hop over to render thread to call the native code
		activity.runOnRenderThread(new ChartboostShownRunnable(this));
	}
	
	@Override
	public void didDismissInterstitial(String location)
	{
		MabLog.msg("ChartboostDelegate.didDismissInterstitial");
		// Dismiss only clears the flag. Native code hears about close, click, cache, show and
		// failure, but not dismiss.
		interstitialShowing = false;
	}
	
	@Override
	public void didFailToLoadInterstitial(String location)
	{
		MabLog.msg("ChartboostDelegate.didFailToLoadInterstitial");

		// A failure while a show is pending queues a failed-show notice first and then the plain
		// failure. Otherwise only the plain failure is sent.
		if (interstitialShowing)
		{
			activity.runOnRenderThread(new ChartboostFailedShowRunnable(this));
		}
		interstitialShowing = false;
		// Hop over to render thread to call the native code
		activity.runOnRenderThread(new ChartboostFailedRunnable(this));
	}
	
	@Override
	public void didCloseInterstitial(String location)
	{
		MabLog.msg("ChartboostDelegate.didCloseInterstitial");
		
		// Hop over to render thread to call the native code
		activity.runOnRenderThread(new ChartboostCloseRunnable(this));	
		
		interstitialShowing = false;
	}
	
	@Override
	public void didClickInterstitial(String location)
	{
		MabLog.msg("ChartboostDelegate.didClickInterstitial");
		
		// Hop over to render thread to call the native code
		activity.runOnRenderThread(new ChartboostClickRunnable(this));
		
		// A click also ends the showing state, the same as close and dismiss.
		interstitialShowing = false;
	}
	
	@Override
	public boolean shouldRequestInterstitialsInFirstSession()
	{
		MabLog.msg("ChartboostDelegate.shouldRequestInterstitialsInFirstSession");
		return true;
	}
	
	@Override
	public void didCacheInterstitial(String location)
	{
		MabLog.msg("ChartboostDelegate.didCacheInterstitial");

		// Hop over to render thread to call the native code
		activity.runOnRenderThread(new ChartboostCachedRunnable(this));	
	}

	// Unused Chartboost callbacks
	/////////////////////////////////////////////////	
	@Override
	public void didCacheMoreApps()
	{
	}
	@Override
	public void didShowMoreApps()
	{
	}
	@Override
	public void didClickMoreApps()
	{
	}
	@Override
	public void didCloseMoreApps()
	{
	}
	@Override
	public void didDismissMoreApps()
	{
	}
	@Override
	public void didFailToLoadMoreApps()
	{
	}
	/**
	 * More Apps is not used, so every request and display of it is declined.
	 */
	@Override
	public boolean shouldRequestMoreApps()
	{
		return false;
	}
	@Override
	public boolean shouldDisplayMoreApps()
	{
		return false;
	}
	@Override
	public boolean shouldDisplayLoadingViewForMoreApps()
	{
		return false;
	}
	////////////////////////////////////////////////
	
	// Native calls
	////////////////////////////////////////////////	
	final native void nativeInterstitialCached(long in_nativeHandle);
	final native void nativeInterstitialShown(long in_nativeHandle);
	final native void nativeInterstitialClosed(long in_nativeHandle);
	final native void nativeInterstitialClicked(long in_nativeHandle);
	final native void nativeInterstitialFailed(long in_nativeHandle);
}
