/*
 * Connects native code to Chartboost interstitial ads. The native side builds the object with its
 * own handle, calls Initialise, and then calls Cache, IsReady and Show for each named slot.
 * Chartboost delegate callbacks are passed back to native hooks on the render thread with that
 * handle. The Chartboost instance cb is set only inside the UI runnable that Initialise posts, so
 * no other call can use it before that runnable has run. The showing flag records whether an ad is
 * on screen, so that a load failure during display is reported as a close followed by a failure.
 */
package com.galvarex;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Chartboost.CBAgeGateConfirmation;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Model.CBError.CBClickError;

public class SIFChartboostInterstitialProvider implements ChartboostDelegate
{
	/**
	 * Native handle passed to every hook. The runnables read this field when they run, so a hook
	 * that was posted before Destroy but runs after it passes 0.
	 */
	private long thiz = 0;
	private MabActivity activity = null;
	private Chartboost cb = null;
	/**
	 * Set true by Show and set false by dismiss, close, click and load failure. Only
	 * didFailToLoadInterstitial reads it.
	 */
	private boolean showing = false;

	@SuppressWarnings("unused")
	public SIFChartboostInterstitialProvider(long in_this)
	{
		thiz = in_this;
		activity = MabActivity.getInstance();
	}

	//
	// HOOK FUNCTIONS
	//
	private native void nativeInterstitialCached(long the_this);
	private native void nativeInterstitialShown(long the_this);
	private native void nativeInterstitialClicked(long the_this);
	private native void nativeInterstitialClosed(long the_this);
	private native void nativeInterstitialFailed(long the_this);

	@SuppressWarnings("unused")
	public void Cache(final String slot)
	{
		MabLog.msg("SIFChartboostInterstitialProvider.Cache( " + slot + " )");

		// Queued on the UI thread behind any runnable that Initialise posted earlier, so cb has
		// been set by then when Initialise was called first.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				cb.cacheInterstitial(slot);
			}
		});
	}

	@SuppressWarnings("unused")
	public void Destroy()
	{
		thiz = 0;

		// Removes the same three method-name pairs that Initialise registers. These names must
		// stay matched with onStart, onStop and onBackPressed below.
		activity.OnStart.remove(this, "onStart");
		activity.OnStop.remove(this, "onStop");
		activity.OnBackPressed.remove(this, "onBackPressed");
	}

	@SuppressWarnings("unused")
	public void Initialise(final String app_id, final String app_signature)
	{
		MabLog.msg("SIFChartboostInterstitialProvider.Initialise");

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// This must run before onStart and StartSession, because both use cb.
				cb = Chartboost.sharedChartboost();

				//Initialize the singleton (best done on the Activity's onCreate)
				cb.onCreate(activity, app_id, app_signature, SIFChartboostInterstitialProvider.this);

				// Call the mandatory onStart() methods
				onStart();
				StartSession();
			}
		});

		// Registered after the runnable is posted. An OnStart event that arrives before cb is set
		// is ignored by the null check in onStart.
		activity.OnStart.add(this, "onStart");
		activity.OnStop.add(this, "onStop");
		activity.OnBackPressed.add(this, "onBackPressed");
	}

	@SuppressWarnings("unused")
	public boolean IsReady(final String slot)
	{
		// Runs on the calling thread, not the UI thread. It requires Initialise's runnable to have
		// already set cb.
		boolean ready = cb.hasCachedInterstitial(slot);
		MabLog.msg("SIFChartboostInterstitialProvider.IsReady( " + slot + " ) = " + ready);
		return ready;
	}

	@SuppressWarnings("unused")
	public boolean Show(final String slot)
	{
		boolean result = false;

		if (IsReady(slot))
		{
			MabLog.msg("SIFChartboostInterstitialProvider.Show( " + slot + " )");
			// True means the show was queued, not that the ad appeared. Native learns the outcome
			// from the shown, closed or failed hooks.
			result = true;

			// Set before the UI runnable shows the ad, so a load failure reported during display
			// still sees it.
			showing = true;

			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					cb.showInterstitial(slot);
				}
			});
		}

		return result;
	}

	public void StartSession()
	{
		MabLog.msg("SIFChartboostInterstitialProvider.StartSession");
		cb.startSession();
	}

	//
	// ChartboostDelegate IMPLEMENTATION
	//
	@Override
	public boolean shouldDisplayInterstitial(String arg0)
	{
		// Allows every interstitial location. The More Apps callbacks below return false, which
		// turns that feature off.
		return true;
	}

	@Override
	public boolean shouldDisplayLoadingViewForMoreApps()
	{
		return false;
	}

	@Override
	public boolean shouldDisplayMoreApps()
	{
		return false;
	}

	@Override
	public boolean shouldRequestMoreApps()
	{
		return false;
	}

	@Override
	public boolean shouldRequestInterstitialsInFirstSession()
	{
		MabLog.msg("ChartboostDelegate.shouldRequestInterstitialsInFirstSession");
		return true;
	}

	@Override
	public void didCacheInterstitial(String arg0)
	{
		MabLog.msg("ChartboostDelegate.didCacheInterstitial");
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeInterstitialCached(thiz);
			}
		});
	}

	@Override
	public void didCacheMoreApps()
	{
	}

	@Override
	public void didDismissInterstitial(String arg0)
	{
		MabLog.msg("ChartboostDelegate.didDismissInterstitial");
		showing = false;
	}

	@Override
	public void didDismissMoreApps()
	{
	}

	@Override
	public void didCloseInterstitial(String arg0)
	{
		MabLog.msg("ChartboostDelegate.didCloseInterstitial");
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeInterstitialClosed(thiz);
			}
		});
		// Reset after the close hook is posted. The hook does not read the flag, so this order has
		// no effect on it.
		showing = false;
	}

	@Override
	public void didCloseMoreApps()
	{
	}

	@Override
	public void didClickInterstitial(String arg0)
	{
		MabLog.msg("ChartboostDelegate.didClickInterstitial");
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeInterstitialClicked(thiz);
			}
		});
		// A click also ends the display, so a later load failure is not turned into a second
		// close.
		showing = false;
	}

	public void didFailToLoadUrl(String arg0)
	{
		MabLog.msg("ChartboostDelegate.didFailToLoadUrl");
	}

	@Override
	public void didClickMoreApps()
	{
	}

	@Override
	public void didShowInterstitial(String arg0)
	{
		MabLog.msg("ChartboostDelegate.didShowInterstitial");
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeInterstitialShown(thiz);
			}
		});
	}

	@Override
	public void didShowMoreApps()
	{
	}

	@Override
	public void didFailToRecordClick(String arg0, CBClickError arg1)
	{	
	}

	@Override
	public boolean shouldPauseClickForConfirmation(
			CBAgeGateConfirmation arg0)
	{
		// Clicks go through without being paused for age-gate confirmation.
		return false;
	}

	@Override
	public boolean shouldRequestInterstitial(String arg0)
	{
		MabLog.msg("ChartboostDelegate.shouldRequestInterstitial");

		return true;
	}

	@Override
	public void didFailToLoadInterstitial(final String location, CBError.CBImpressionError error)
	{
		// Example: when the load fails while showing is true, native receives closed and then
		// failed, in the order they were posted. When showing is false, it receives only failed.
		MabLog.msg("ChartboostDelegate.didFailToLoadInterstitial: " + error.name());

        // If it showed then we use close as a fail has stopped the show
        if (showing)
        {
    		activity.runOnRenderThread(new Runnable()
            {
                    public void run()
                    {
                        nativeInterstitialClosed(thiz);
                    }
            });
        }

        showing = false;

		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeInterstitialFailed(thiz);
			}
		});
	}

	@Override
	public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
	}	

	//
	// ACTIVITY EVENTS
	//
	public void onStart()
	{
		MabLog.msg("SIFChartboostInterstitialProvider.onStart");

		// Guards against activity events that arrive before Initialise's UI runnable has created
		// cb.
		if ( cb != null )
		{
			cb.onStart(activity);
		}
	}

	public void onStop()
	{
		MabLog.msg("SIFChartboostInterstitialProvider.onStop");

		if ( cb != null )
		{
			cb.onStop(activity);
		}
	}

	public void onBackPressed(MabEventMessage<Void> message)
	{
		MabLog.msg("SIFChartboostInterstitialProvider.onBackPressed");

		if ( cb != null )
		{
			if ( cb.onBackPressed() )
			{
				// Marks the back event as absorbed only when Chartboost reports that it handled
				// the press.
				message.absorbMessage();
			}
		}
	}
}
