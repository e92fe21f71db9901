package com.galvarex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import v2.com.playhaven.model.PHContent;
import v2.com.playhaven.model.PHPurchase;

/**
 * Keeps one PlayHaven request per campaignJSON key. SDK calls are posted to the main thread, and
 * callbacks are forwarded to native code on the render thread.
 */
public class PlayHavenInterstitialProvider implements v2.com.playhaven.d.a_2, v2.com.playhaven.d.d
{
	// Our handle to the native side of our Java/C++ bridge
	long nativeHandle;
	
	// The game activity for use by the PlayHaven calls
	MabActivity activity;
	
	// A handler we use to hop onto the main thread so the PlayHaven SDK calls the UI from the correct thread
	private Handler mainHandler;
		
	// Bitmap for the custom close button
	Bitmap closeButtonImage = null;
	
	// Holds each unique request based on placement name
	HashMap<String, v2.com.playhaven.e.b.a_2> requests;
	
	/*
	 * A purchase object provided by the Playhaven callback interface.
	 */
	PHPurchase purchase = null;
	
	/*
	 * Paused state flag checked on resume.
	 */
	boolean paused = false;
	
	public PlayHavenInterstitialProvider(long in_nativeHandle)
	{
		nativeHandle = in_nativeHandle;
		
		// Save the activity for use within the PlayHaven commands
		activity = MabActivity.getInstance();	
		mainHandler = new Handler(Looper.getMainLooper());	
		
		// Create a hashmap for holding our requests
		requests = new HashMap<String, v2.com.playhaven.e.b.a_2>();
	}
	
	/**
	 * Entries stay in the map. Only TrackIAPPurchaseSuccess clears it.
	 */
	public void Destroy()
	{
		// Null out our handle to the native side of our bridge
		nativeHandle = 0;
		
		// Loop through the requests and clear them off
		for (v2.com.playhaven.e.b.a_2 request : requests.values())
		{
			// Requests already Done are skipped, and e() is called on the rest.
			if (request.f() != v2.com.playhaven.e.b.d.Done)
			{
				request.e();
			}
		}
		
		// Remove us from the lifecycle listeners
		MabActivity.onResumeEvent.remove(this, "onResume");
		MabActivity.onPauseEvent.remove(this, "onPause");
	}
	
	public void Initialise(String appId, String secret)
	{
		MabLog.msg("PlayHavenInterstitialProvider.Initialise");
		
		// The same appId and secret go both to the v2 SDK call and to the static fields below, all
		// before the init runnable is posted.
		new v2.com.playhaven.b.a_2().a(activity, appId, secret);
		com.playhaven.src.a.a_2.a = appId;
		com.playhaven.src.a.a_2.b = secret;
		
		// Process the initialise on the main thread
		mainHandler.post(new PlayHavenInitRunnable(this));
	}
	
	public void onResume()
	{
		if (paused == false)
		{
			// When this static check passes, the resume is logged as returning from an
			// interstitial and is not reported to PlayHaven as an app resume.
			if (v2.com.playhaven.e.b.a_2.a(2000L))
			{
				MabLog.msg("PlayHavenInterstitialProvider.OnResume - dismissed interstitial");
			}
			else
			{
				MabLog.msg("PlayHavenInterstitialProvider.OnResume - app resume");
				
				// Send this back to PlayHaven to track our resumption
				v2.com.playhaven.e.d.c.a(activity);
			    new v2.com.playhaven.e.d.a_2().b(activity);		
			}
		}
	}
	
	public void onPause()
	{
		MabLog.msg("PlayHavenInterstitialProvider.OnPause");
		v2.com.playhaven.e.d.c.b(activity);
		paused = false;
	}
	
	/**
	 * With no entry for the key, a new request is always posted. An existing entry is kept unless
	 * it is Done or Initialized, in which case it is dropped and replaced.
	 */
	public void Cache(String campaignJSON)
	{
		MabLog.msg("PlayHavenInterstitialProvider.Cache( " + campaignJSON + " )");
		
		// Did we find a cached request for this placement?
		v2.com.playhaven.e.b.a_2 request = requests.get(campaignJSON);
		if (request != null)
		{
			// Is this request neither done nor just initialized?
			if(request.f() != v2.com.playhaven.e.b.d.Done && request.f() != v2.com.playhaven.e.b.d.Initialized)
			{
				// Do nothing since this request is still valid
				MabLog.msg("PlayHavenInterstitialProvider - Request already exists");
				return;
			}
			
			// Clear out the previous request
			requests.remove(campaignJSON);
		}
		
		MabLog.msg("PlayHavenInterstitialProvider - Making new Request");
		
		// If we make it here then this is a new request or a non active request.
		mainHandler.post(new PlayHavenCacheRunnable(this, campaignJSON));
	}
		
	/**
	 * Only a Preloaded request is shown, and true means the show was posted. The entry stays
	 * mapped until a callback removes it.
	 */
	public boolean Show(String campaignJSON)
	{
		// Log show request
		MabLog.msg("PlayHavenInterstitialProvider.Show( " + campaignJSON + " )");
		
		boolean results = false;
		v2.com.playhaven.e.b.a_2 request = requests.get(campaignJSON);
		
		// Is the request good and the content preloaded?
		if(request != null && request.f() == v2.com.playhaven.e.b.d.Preloaded)
		{
			// Show the current content
			mainHandler.post(new PlayHavenShowRunnable(this, request));
			results = true;
		}
		return results;
	}
	
	/**
	 * For an unknown key this also starts caching, so the first call for any key returns false.
	 */
	public boolean IsReady(String campaignJSON)
	{
		boolean results = false;
		
		// Make sure we have a created a request
		v2.com.playhaven.e.b.a_2 request = requests.get(campaignJSON);
		if(request != null)
		{
			MabLog.msg("PlayHavenInterstitialProvider.IsReady( " + campaignJSON + " ) = " + request.f());
			results = request.f() == v2.com.playhaven.e.b.d.Preloaded;
		}
		else
		{
			// If we haven't registered the request then do it here
			Cache(campaignJSON);
			
			MabLog.msg("PlayHavenInterstitialProvider.IsReady( " + campaignJSON + " ) = no content");
			results = false;
		}
		
		// Return out results
		return results;
	}
	
	// Clear the current request so we don't try to reuse it
	public void Clear(String campaignJSON)
	{
		// Removes the entry without calling e() on it, unlike Destroy and TrackIAPPurchaseSuccess.
		v2.com.playhaven.e.b.a_2 request = requests.get(campaignJSON);
		if(request != null)
		{
			MabLog.msg("PlayHavenInterstitialProvider.Clear( " + campaignJSON + " )");
			requests.remove(campaignJSON);
		}
		else
		{
			MabLog.msg("PlayHavenInterstitialProvider.Clear( " + campaignJSON + " ) = no request");
		}
	}
	
	/**
	 * A successful purchase calls e() on every request that is not Done and then empties the map.
	 * Every placement must be cached again before it can show.
	 */
	public void TrackIAPPurchaseSuccess(String l_productID)
	{
		MabLog.msg("PlayHavenInterstitialProvider.TrackIAPPurchaseSuccess(" + l_productID + ")");
		
		// Loop through the requests and clear them off
		for (v2.com.playhaven.e.b.a_2 request : requests.values())
		{
			if (request.f() != v2.com.playhaven.e.b.d.Done)
			{
				request.e();
			}
		}
		// After this, IsReady on any key starts a fresh Cache.
		requests.clear();
		
		// Fire off our success call
		mainHandler.post(new PlayHavenIAPSuccessRunnable(this, l_productID));
	}
	
	public void TrackIAPPurchaseFailure(String l_productID)
	{
		MabLog.msg("PlayHavenInterstitialProvider.TrackIAPPurchaseFailure(" + l_productID + ")");	
		
		// Fire off our failure call
		mainHandler.post(new PlayHavenIAPFailureRunnable(this, l_productID));
	}
	
	public void TrackIAPPurchaseCancelled(String l_productID)
	{
		MabLog.msg("PlayHavenInterstitialProvider.TrackIAPPurchaseCancelled(" + l_productID + ")");
		
		// Fire off our cancelled call
		mainHandler.post(new PlayHavenIAPCancelRunnable(this, l_productID));
	}
	
	public void SetCloseBtnImg()
	{
		try
		{	
			// On failure this only logs, and closeButtonImage keeps its previous value.
			closeButtonImage = BitmapFactory.decodeResource(activity.getResources(), 0);
		}
		catch(Exception e)
		{
			MabLog.msg("PlayHavenInterstitialProvider Unable to load close button image");
			e.printStackTrace();
		}
	}
	
	// Callback Hooks
	///////////////////////////////////////////
	@Override
	public void onSentContentRequest(v2.com.playhaven.e.b.a_2 in_request)
	{
		MabLog.msg("PlayHavenInterstitialProvider.onSentContentRequest");
		
		// Hop over to render thread to call the native code
		activity.runOnRenderThread(new PlayHavenRequestedRunnable(this));
	}
	
	@Override
	public void onReceivedContent(v2.com.playhaven.e.b.a_2 in_request, PHContent in_content)
	{
		MabLog.msg("PlayHavenInterstitialProvider.onReceivedContent");
		
		// Hop over to render thread to call the native code
		activity.runOnRenderThread(new PlayHavenReceivedRunnable(this));
	}
	
	@Override
	public void onWillDisplayContent(v2.com.playhaven.e.b.a_2 in_request, PHContent in_content)
	{
		MabLog.msg("PlayHavenInterstitialProvider.onWillDisplayContent");
	}
	
	@Override
	public void onDisplayedContent(v2.com.playhaven.e.b.a_2 in_request, PHContent in_content)
	{
		MabLog.msg("PlayHavenInterstitialProvider.onDisplayedContent");
		
		// Hop over to render thread to call the native code
		activity.runOnRenderThread(new PlayHavenDisplayedRunnable(this));
	}
	
	@Override
	public void onDismissedContent(v2.com.playhaven.e.b.a_2 in_request, v2.com.playhaven.e.b.c in_dismissType)
	{
		MabLog.msg("PlayHavenInterstitialProvider.onDismissedContent");
		
		// The dismiss of the content in which a purchase was made is not sent to native code, and
		// the purchase is then cleared. An AdSelfDismiss below is sent regardless, so native code
		// can get both notices for one dismissal.
		if(purchase == null)
		{
			// Hop over to render thread to call the native code
			activity.runOnRenderThread(new PlayHavenDismissRunnable(this));
		}
		purchase = null;
		
		// deal with ad_self_dismiss cases
		if (in_dismissType == v2.com.playhaven.e.b.c.AdSelfDismiss)
		{
			// Hop over to render thread to call the native code
			activity.runOnRenderThread(new PlayHavenSelfDismissRunnable(this));
		}
		// Removed after the notices are queued, so the next Cache for this key makes a fresh
		// request.
		requests.remove(in_request.b);
	}
	
	@Override
	public void onFailedToDisplayContent(v2.com.playhaven.e.b.a_2 in_request, v2.com.playhaven.model.c in_error)
	{
		MabLog.msg("PlayHavenInterstitialProvider.onFailedToDisplayContent");
		
		// The error code is passed to native code unchanged.
		int errorCode = in_error.a();
		
		// Hop over to render thread to call the native code
		activity.runOnRenderThread(new PlayHavenFailedRunnable(this, errorCode));
		requests.remove(in_request.b);
	}
	
	@Override
	public void onNoContent(v2.com.playhaven.e.b.a_2 in_request)
	{
		MabLog.msg("PlayHavenInterstitialProvider.onNoContent");
		
		// Hop over to render thread to call the native code
		activity.runOnRenderThread(new PlayHavenNoContentRunnable(this));
		// With the entry gone, the next IsReady for this key starts caching again.
		requests.remove(in_request.b);
	}
	
	@Override
	public void onMadePurchase(v2.com.playhaven.e.b.a_2 in_request, PHPurchase in_purchase)
	{
		// Keep this purchase so the dismiss callback is skipped
		purchase = in_purchase;
		
		MabLog.msg("PlayHavenInterstitialProvider.onMadePurchase");
		
		// Hop over to render thread to call the native code
		activity.runOnRenderThread(new PlayHavenPurchaseRunnable(this));
	}
	///////////////////////////////////////////
	
	// Native calls
	////////////////////////////////////////////////	
	final native void nativePlayHavenContentRequested(long in_nativeHandle);
	final native void nativePlayHavenContentReceived(long in_nativeHandle);
	final native void nativePlayHavenNoContent(long in_nativeHandle);
	final native void nativePlayHavenStarted(long in_nativeHandle);
	final native void nativePlayHavenClicked(long in_nativeHandle);
	final native void nativePlayHavenDismissed(long in_nativeHandle);
	final native void nativePlayHavenFailed(long in_nativeHandle, int error);
	final native void nativePlayHavenIAPRequest(long in_nativeHandle, String productID);
	////////////////////////////////////////////////
}
