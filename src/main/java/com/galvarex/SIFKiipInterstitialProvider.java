/*
 * Connects a native engine object, identified by the handle in thiz, to the Kiip rewards SDK.
 * Initialise sets up the SDK on the main thread and hooks activity start and stop so a Kiip
 * session runs while the activity is visible. Session and moment callbacks keep only the newest
 * Poptart reward. ShowReward shows that reward through a fragment shared by all instances, which
 * the static onCreate must have created or restored beforehand. Content, show and dismiss events
 * are passed to native methods on the render thread, each with thiz.
 */
package com.galvarex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

public class SIFKiipInterstitialProvider implements Kiip.OnContentListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener
{
	/**
	 * Handle passed back to every native callback; Destroy sets it to zero.
	 */
	long thiz;
	MabActivity activity;
	private Handler handler;
	/**
	 * Holds at most one Poptart, because every callback that stores one first clears the list.
	 */
	LinkedList<Poptart> poptartList;
	private static final String KIIP_TAG = "kiip_fragment_tag";
	/**
	 * Static, so one fragment serves every instance; it is set by onCreate and cleared by Destroy.
	 */
	static KiipFragmentCompat kiipFragment = null;
	
	/**
	 * Captures the native handle and the activity from MabActivity.getInstance(); the handler is
	 * bound to the main looper so SDK initialisation runs on the UI thread.
	 */
	private SIFKiipInterstitialProvider(long a_thiz)
	{
		thiz = a_thiz;		
		this.handler = new Handler(Looper.getMainLooper());
		poptartList = new LinkedList<Poptart>();
		activity = MabActivity.getInstance();	
	}
	
	/**
	 * Unhooks the lifecycle listeners added by Initialise and drops any pending reward;
	 * kiipFragment must be non-null here.
	 */
	public void Destroy()
	{
	    thiz = 0;
	    kiipFragment.setOnDismissListener(null);
	    kiipFragment = null; // will be recreated next time if a bundle is not available
	    
		MabActivity.OnStart.remove(this,"onStart");
		MabActivity.OnStop.remove(this,"onStop");
		poptartList.clear();
	}
	
    /**
     * After a restore, the fragment manager may already hold a fragment under KIIP_TAG, so that
     * one is reused before a new one is created. An exception while adding the fragment is only
     * logged, which leaves kiipFragment set but not attached.
     */
    public static void onCreate(MabActivity a_activity, Bundle a_savedInstanceState)
    {
        MabLog.msg("SIFKiipInterstitialProvider.OnCreate(" + a_savedInstanceState + ") activity=" + a_activity);
        
        //kiip fragment is created here if needed, but may also need to be retrieved from bundle
        if (a_savedInstanceState != null)
        {
            kiipFragment = (KiipFragmentCompat) a_activity.getSupportFragmentManager().findFragmentByTag(KIIP_TAG);
            MabLog.msg("SIFKiipInterstitialProvider Loaded KiipFragment from bundle: " + kiipFragment);
        }
        
        if (kiipFragment == null)
        {
            try
            {
            	kiipFragment = new KiipFragmentCompat();
            	a_activity.getSupportFragmentManager()
                .beginTransaction()
                .add(kiipFragment, KIIP_TAG)
                .commit();
            	MabLog.msg("SIFKiipInterstitialProvider New KiipFragment created: " + kiipFragment);
            } 
            catch (Exception e)
            {
    			MabLog.msg("" + e);
    			e.printStackTrace();
            }
        }
    }
    
	/**
	 * Initialisation is posted, so Kiip.getInstance() may still be null for a short time after
	 * this returns, and calls made then are skipped.
	 */
	public void Initialise(final String a_token, final String a_secret)
	{
		MabLog.msg("SIFKiipInterstitialProvider.Initialise(" + a_token + ", ***)");
		handler.post(new Runnable()
	    {
	        public void run()
	        {
	    		Kiip kiip = Kiip.init(activity.getApplication(), a_token, a_secret);
	    		Kiip.setInstance(kiip);   
	    		kiip.setOnContentListener(SIFKiipInterstitialProvider.this);
	    		// This system property is process-wide and turns off HTTP connection reuse for
	    		// HttpURLConnection.
	    		System.setProperty("http.keepAlive", "false");
	    		startSession(0);
	        }
	    });		
		// Registers onStart and onStop by method name, so renaming either method breaks this hook.
		MabActivity.OnStart.add(this,"onStart");
		MabActivity.OnStop.add(this,"onStop");
	}
	
	public void AddMoment(final String a_eventName, final int a_value)
	{
		MabLog.msg("SIFKiipInterstitialProvider.AddMoment( " + a_eventName + ", " + a_value + " )");
		addMomentInternal(a_eventName, a_value, 0);
	}
	
	/**
	 * Retries only on EOFException. For example, attempts 0, 1 and 2 each fail with EOF, the call
	 * with attempts 3 logs and returns, so saveMoment runs at most three times. Other exceptions
	 * are printed and not retried. If the SDK instance is null, the moment is dropped without a
	 * log.
	 */
	final void addMomentInternal(final String a_eventName, final int a_value, final int attempts)
	{
		if(attempts >= 3)
		{
			MabLog.msg("SIFKiipInterstitialProvider.AddMoment failed - max attempts reached");
			return;
		}
		
		if(Kiip.getInstance() != null)
		{
			activity.runOnUiThread(new Runnable(){
	            @Override
	            public void run(){
	            	
	            	Kiip.getInstance().saveMoment(a_eventName, a_value, new Kiip.Callback()
					{						
						@Override
						public void onFinished(Kiip kiip, Poptart poptart)
						{
							MabLog.msg("SIFKiipInterstitialProvider.MomentCallback.onFinished");
							if(poptart != null)
							{
								// Replaces any older reward, so only the latest one can be shown.
								poptartList.clear();
								poptartList.addFirst(poptart);
							}
							else
							{
								MabLog.msg("SSIFKiipInterstitialProvider.startSessionCallback.onFinished - no poptart");
							}
							
						}
						
						@Override
						public void onFailed(Kiip kiip, Exception e)
						{
							MabLog.msg("SIFKiipInterstitialProvider.MomentCallback.onFailed");
							if(e instanceof java.io.EOFException)
							{
								// Re-enters through addMomentInternal, which posts another
								// UI-thread task.
								addMomentInternal(a_eventName, a_value, attempts + 1);	
							}
							else
							{
								e.printStackTrace();
							}
						}
					});
	            }
	        });			
		}
	}
	
	public void onStart()
	{
		MabLog.msg("SIFKiipInterstitialProvider.OnStart");
		startSession(0);
	}
	
	/**
	 * Follows the same three-attempt EOF retry rule as addMomentInternal, but calls the SDK from
	 * the current thread.
	 */
	final void startSession(final int attempts)
	{
		if(attempts >= 3)
		{
			MabLog.msg("SIFKiipInterstitialProvider.startSession failed - max attempts reached");
			return;
		}
		
		if(Kiip.getInstance() != null)
		{
			Kiip.getInstance().startSession(new Kiip.Callback()
			{
				
				@Override
				public void onFinished(Kiip kiip, Poptart poptart)
				{
					MabLog.msg("SIFKiipInterstitialProvider.startSessionCallback.onFinished");
					if(poptart != null)
					{
						poptartList.clear();
						poptartList.addFirst(poptart);
					}
				}
				
				@Override
				public void onFailed(Kiip kiip, Exception e)
				{
					MabLog.msg("SIFKiipInterstitialProvider.startSessionCallback.onFailed " + attempts);
					if(e instanceof java.io.EOFException)
					{
						startSession(attempts + 1);
					}
					else
					{
						e.printStackTrace();
					}
				}
			});			
		}
	}
		
	public void onStop()
	{
		MabLog.msg("SIFKiipInterstitialProvider.OnStop");
		endSession(0);
	}
		
	final void endSession(final int attempts)
	{
		if(attempts >= 3)
		{
			MabLog.msg("SIFKiipInterstitialProvider.endSession failed - max attempts reached");
			return;
		}
		
		if(Kiip.getInstance() != null)
		{
			Kiip.getInstance().endSession(new Kiip.Callback()
			{
				@Override
				public void onFinished(Kiip kiip, Poptart poptart)
				{
					MabLog.msg("SIFKiipInterstitialProvider.endSessionCallback.onFinished");
					if(poptart != null)
					{
						poptartList.clear();
						poptartList.addFirst(poptart);
					}
				} 
				
				@Override
				public void onFailed(Kiip kiip, Exception e)
				{
					MabLog.msg("SIFKiipInterstitialProvider.endSessionCallback.onFailed " + attempts);
					if(e instanceof java.io.EOFException)
					{
						endSession(attempts + 1);
					}
					else
					{
						e.printStackTrace();
					}					
				}
			});
		}
	}
	
	/**
	 * Returns false when the fragment is missing or there is no stored reward. The reward is
	 * removed before the UI task runs, so a second call right after finds nothing to show.
	 */
	public boolean ShowReward()
	{
		boolean poptartShown = false;

		if (kiipFragment != null)
		{
	        // Set on every call so dismiss events reach this instance even after another instance
	        // has used the shared fragment.
	        kiipFragment.setOnDismissListener(this);	
	        if(HasReward())
	        {
	            final Poptart poptart = poptartList.removeLast();
				poptartList.clear();
				MabLog.msg("SIFKiipInterstitialProvider.ShowReward poptart=" + poptart);
				activity.runOnUiThread(new Runnable(){
		            @Override
		            public void run(){
		                // Clears the notification on the poptart before the fragment shows it.
		                poptart.setNotification(null);
		                kiipFragment.showPoptart(poptart);
		                
		            }
		        });
				
				// Native code is told the reward is presented right away, without waiting for the
				// fragment to show it.
				activity.runOnRenderThread(new Runnable(){
		            @Override
		            public void run(){
		                nativeKiipPresented(thiz);
		            }
		        });

		        poptartShown = true;
	        }
	    }		
		return poptartShown;
	}
	
	public boolean HasReward()
	{
		boolean has = poptartList.size() > 0;
		MabLog.msg("SIFKiipInterstitialProvider.HasReward = " + has);
		return has;
	}
	
	@Override
	public void onContent(Kiip a_kiip, String a_userReward, int a_quantity, String a_id, String a_sig)
	{
		MabLog.msg("SIFKiipInterstitialProvider.onContent content=" + a_userReward + " quantity=" + a_quantity + " transactionId=" + a_id + " signature=" + a_sig);
		activity.runOnRenderThread(new Runnable(){
            @Override
            public void run(){
                nativeKiipContentAwarded(thiz, a_userReward, a_quantity);
            }
        });
	}

	@Override
	public void onDismiss(DialogInterface a_di)
	{
		MabLog.msg("SIFKiipInterstitialProvider.onDismiss");
		activity.runOnRenderThread(new Runnable(){
            @Override
            public void run(){
                nativeKiipDismissed(thiz);
            }
        });
	}
	
	@Override
	public void onShow(DialogInterface a_di)
	{
		MabLog.msg("SIFKiipInterstitialProvider.onShow");
		activity.runOnRenderThread(new Runnable(){
            @Override
            public void run(){
                nativeKiipPresented(thiz);
            }
        });
		
	}
	
	final native void nativeKiipDismissed(long thiz);
	final native void nativeKiipPresented(long thiz);
	final native void nativeKiipContentAwarded(long thiz, String content, int quantity);
}
