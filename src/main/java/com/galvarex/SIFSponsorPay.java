/*
 * Connects a native object, identified by the handle thiz, to the SponsorPay video-offer SDK.
 * Initialise stores the credentials and registers for activity results, and StartSession then
 * starts the SDK with them. PreloadVideo requests an offer intent, whose outcome arrives in
 * requestListener, which stores it and reports readiness through OnVideoReady. ShowVideo launches
 * the stored intent, and OnActivityResult clears it, reports a reward on a finished view, then
 * reports the close. SDK calls are posted to the UI thread and native callbacks to the render
 * thread.
 */
package com.galvarex;

import android.content.Intent;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.utils.SponsorPayLogger;

public class SIFSponsorPay
{
	boolean testing = false;

	String app_id;
	String security_token;
	
	private MabActivity activity;

	/**
	 * Handle passed back on every native callback; the runnables read this field when they run, so
	 * any posted before Destroy pass 0.
	 */
	long thiz;

	/**
	 * Offer intent from the last successful request; offers_available is true exactly while a
	 * listener has stored one and it is not yet spent.
	 */
	Intent intent;
	boolean offers_available;
	/**
	 * Guards against overlapping preload requests; set in PreloadVideo and cleared only in
	 * OnVideoReady, which each requestListener callback calls.
	 */
	private boolean request_in_progress;

	public SIFSponsorPay(long thiz)
	{
		this.thiz=thiz;

		activity = MabActivity.getInstance();

		// initialise state
		intent=null;
		offers_available=false;
		request_in_progress = false;
	}

	public void Initialise(String app_id, String security_token, final boolean testing)
	{
		this.app_id=app_id;
		this.security_token=security_token;
		this.testing=testing;

		activity.OnActivityResult.add(this, "OnActivityResult");
		
		activity.runOnUiThread(new Runnable()       // cannot guarantee were on the UI thread
		{
            public void run()
            {
            	// override the default behavior for successful coin requests
            	SponsorPayLogger.enableLogging(testing);
            	SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
            	
            	try
            	{
            		// hide the coins notification
            		SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
            	}
            	catch(final RuntimeException e)
            	{
            		MabLog.msg("SIFSponsorPay.java - Constructor, Exception thrown: " + e.getLocalizedMessage());
            	}
            }
		});
	}

	public void Destroy()
	{
		thiz=0;
	}
	
	public void StartSession()
	{
		activity.runOnUiThread(new Runnable()       // cannot guarantee were on the UI thread
		{
            public void run()
            {
            	try
            	{
        			MabLog.msg("SIFSponsorPay.java - StartSession");
            	
	            	SponsorPay.start(app_id, null, security_token, MabActivity.getInstance());
            	}
            	catch(final RuntimeException e)
            	{
            		MabLog.msg("SIFSponsorPay.java - StartSession() Exception thrown: " + e.getLocalizedMessage());
            	}
            }
		});
	}

	public void PreloadVideo()
	{
		if (request_in_progress)
		{
			MabLog.msg("SIFSponsorPay.java - PreloadVideo - request already in progress");
			return;
		}
		// Set before posting, so a second call made before the UI runnable runs still returns
		// early.
		request_in_progress = true;

		activity.runOnUiThread(new Runnable()
		{
            public void run()
            {
            	// initiate a request for available video
    			MabLog.msg("SIFSponsorPay.java - PreloadVideo");
    			
    			// The outcome arrives in requestListener; virtualCurrencyListener only logs.
    			SponsorPayPublisher.getIntentForMBEActivity(MabActivity.getInstance(), requestListener, virtualCurrencyListener);
            }
		});
	}

	public boolean IsVideoReady()
	{
		MabLog.msg("SIFSponsorPay.java - IsVideoReady="+offers_available);
		// Returns the cached flag, not the outcome of the request it may start, so the first call
		// returns false and a later call sees the result.
		if (!offers_available && !request_in_progress)
			PreloadVideo();
		return offers_available;
	}

	//Shows the video to the user
	public boolean ShowVideo()
	{
		// Decided on the calling thread; the runnable checks again because a requestListener
		// callback or OnActivityResult may clear intent before it runs.
		final boolean result = intent!=null;
		
		if (result)
		{
			// if we have a valid intent, display the offers, otherwise issue an error
			activity.runOnUiThread(new Runnable()
			{
	            public void run()
	            {
	    			MabLog.msg("SIFSponsorPay.java - ShowVideo");
	            			
					if (intent!=null)
					{
		             	MabActivity activity = MabActivity.getInstance();
						// SP_REQUEST_CODE is what routes this activity's result to the matching
						// case in OnActivityResult.
						activity.startActivityForResult(intent, SP_REQUEST_CODE);
					}
	            }
			});
		}
		else
		{
			MabLog.msg("SIFSponsorPay.java - ShowVideo - no video available");
			PreloadVideo();
		}
		return result;
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other request code falls through with no effect.
		switch (requestCode)
		{
			case SP_REQUEST_CODE:
			{
				String status = null;
				if (data!=null)
				{
					status = data.getStringExtra("ENGAGEMENT_STATUS");
					MabLog.msg("SIFSponsorPay - activity result, status="+status);
				}

				// For example, a status of "CLOSE_FINISHED" posts a reward and then a close; a
				// missing data intent, a null status or any other status posts only the close.
				boolean user_finished_video = status!=null && status.equals("CLOSE_FINISHED");

				// the intent is now spent
				intent=null;
				// With the intent spent, the next IsVideoReady or ShowVideo call starts a new
				// preload.
				offers_available=false;

				if (user_finished_video)
				{
					OnRewardReceived();
				}
				
				OnVideoClosed();
			}
			break;
		}			
	}

	private static final int SP_REQUEST_CODE = 59021;

	public void OnRewardReceived() // from any thread
	{
		activity.runOnRenderThread(new Runnable()       // cannot guarantee were on the render thread
		{
            public void run()
            {
            	nativeRewardReceived(thiz);
            }
		});
	}

	public void OnVideoClosed() // from any thread
	{
		activity.runOnRenderThread(new Runnable()       // cannot guarantee were on the render thread
		{
            public void run()
            {
            	nativeVideoClosed(thiz);
            }
		});
	}
	
	public void OnVideoReady(final boolean vid_ready) // from any thread
	{
		// Cleared on the calling thread before posting, so a PreloadVideo issued from the native
		// callback is not refused.
		request_in_progress = false;
		
		activity.runOnRenderThread(new Runnable()       // cannot guarantee were on the render thread
		{
            public void run()
            {
            	nativeVideoReady(thiz, vid_ready);
            }
		});
	}

	static native void nativeRewardReceived(long thiz);		// on render thread
	static native void nativeVideoClosed(long thiz);		// on render thread
	static native void nativeVideoReady(long thiz, boolean vid_ready);		// on render thread

	/**
	 * Only logs; coin deltas change no state here.
	 */
	SPCurrencyServerListener virtualCurrencyListener = new SPCurrencyServerListener()
	{
		@Override
		public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response)
		{
    		MabLog.msg("SIFSponsorPay - onSPCurrencyDeltaReceived() - VCS coins received: " + response.getDeltaOfCoins());
		}

		@Override
		public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response)
		{
    		MabLog.msg("SIFSponsorPay - onSPCurrencyServerError() error: " + response.getErrorMessage());
		}
	};
	
	SPBrandEngageRequestListener requestListener = new SPBrandEngageRequestListener()
	{
		@Override
		public void onSPBrandEngageOffersAvailable(Intent mbeIntent)
		{
    		MabLog.msg("SIFSponsorPay - onSPBrandEngageOffersAvailable() - intent available");
    		intent = mbeIntent;
    		offers_available = true;
    		
			OnVideoReady(offers_available);
		}
		
		@Override
		public void onSPBrandEngageOffersNotAvailable()
		{
    		MabLog.msg("SIFSponsorPay - onSPBrandEngageOffersNotAvailable() - no offers for the moment");
    		intent=null;
    		offers_available=false;
    		
			OnVideoReady(offers_available);
		}
		
		@Override
		public void onSPBrandEngageError(String errorMessage)
		{
    		MabLog.msg("SIFSponsorPay - onSPBrandEngageError() - an error occurred: " + errorMessage);
    		intent=null;
    		offers_available=false;
    		
			OnVideoReady(offers_available);
		}
	};
}
