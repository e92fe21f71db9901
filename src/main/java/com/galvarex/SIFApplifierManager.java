package com.galvarex;

import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;

/**
 * Forwards Applifier Impact open, close and completed-video events to native code on the render
 * thread. Setup and show run on the UI thread.
 */
public class SIFApplifierManager implements IApplifierImpactListener
{
	// Our handle to the native side of our Java/C++ bridge
	long nativeHandle;
	
	// The game activity for use by the application manager calls
	MabActivity activity;
	
	/**
	 * Starts false. It tracks the latest fetch result: true after onCampaignsAvailable, false
	 * after onCampaignsFetchFailed.
	 */
	boolean campaignAvailable;
	
	public SIFApplifierManager(long in_nativeHandle)
	{
		nativeHandle = in_nativeHandle;
		
		// Save the activity for use within the Applifier commands
		activity = MabActivity.getInstance();	
	}
	
	public void Destroy()
	{
		// Null out our handle to the native side of our bridge
		nativeHandle = 0;
		MabActivity.onResumeEvent.remove(this, "OnResume");
	}
	
	public void OnResume()
	{
		// Points the shared instance at the activity again on every resume.
		ApplifierImpact.instance.changeActivity(activity);
	}

	public String getDefaultRewardItemKey()
	{
		MabLog.msg("SIFApplifierManager getDefaultRewardItemKey");
		return ApplifierImpact.instance.getDefaultRewardItemKey();
	}
		
	public void Initialise(String appId, boolean testmode)
	{
		MabLog.msg("SIFApplifierManager.Initialise(" + appId + ", " + testmode + ")");
		// Setup Applifier SDK on the UI thread
		activity.runOnUiThread(new ApplifierInitRunnable(this, testmode, appId));
		// Registered on the calling thread right after setup is posted, so the listener exists
		// before setup has run on the UI thread.
		MabActivity.onResumeEvent.add(this, "OnResume");
	}
	
	public boolean IsCampaignAvailable()
	{
		return campaignAvailable;
	}
		
	public void ShowImpact()
	{
		activity.runOnUiThread(new ApplifierShowRunnable(this));
	}
	
	@Override
	public void onImpactOpen() 
	{
		MabLog.msg("SIFApplifierManager onImpactOpen");
		activity.runOnRenderThread(new ApplifierOpenRunnable(this));
	}
	
	@Override
	public void onImpactClose() 
	{
		MabLog.msg("SIFApplifierManager onImpactClose");
		activity.runOnRenderThread(new ApplifierCloseRunnable(this));
	} 

	@Override
	public void onVideoStarted() 
	{
		MabLog.msg("SIFApplifierManager onVideoStarted");
	} 

	@Override
	public void onVideoCompleted(String itemKey, boolean skipped) 
	{
		MabLog.msg("SIFApplifierManager onVideoCompleted");
		// Only videos watched to the end reach native code, with their itemKey. Skipped ones are
		// only logged.
		if (skipped == false)
		{
			activity.runOnRenderThread(new ApplifierVideoCompletedRunnable(this, itemKey));
		}
	}
	
	@Override
	public void onCampaignsAvailable() 
	{	
		MabLog.msg("SIFApplifierManager onCampaignsAvailable");
		
		// Set from the SDK callback and read unguarded by IsCampaignAvailable.
		campaignAvailable = true;
	}
	
	@Override
	public void onCampaignsFetchFailed() 
	{
		MabLog.msg("SIFApplifierManager onCampaignsFetchFailed");
		
		// Set this to false if we errored.
		campaignAvailable = false;
	}
	
	
	// Native calls
	////////////////////////////////////////////////	
	final native void nativeApplifierImpactOpened(long in_nativeHandle);
	final native void nativeApplifierImpactClosed(long in_nativeHandle);
	final native void nativeApplifierImpactVideoCompleted(long in_nativeHandle, String itemKey);
	////////////////////////////////////////////////
}
