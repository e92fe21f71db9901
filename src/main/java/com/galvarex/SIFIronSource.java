package com.galvarex;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.b.f.b;
import com.ironsource.b.f.m;
import com.ironsource.b.f.s;
import com.ironsource.b.f.y;
import com.ironsource.adcore.f_2;
import com.ironsource.adcore.i;
import com.ironsource.adcore.j;
import com.ironsource.adcore.k;

import java.util.concurrent.Semaphore;

/**
 * Bridges the ad SDK and a native object: SDK callbacks are forwarded to native code on the render
 * thread, and banner views are built on the UI thread.
 */
public class SIFIronSource
{
	MabActivity activity;								// Activity we are created from

	private String app_id;
	private boolean testing = false;
	/**
	 * A value of 0 means Destroy has run. Tasks already posted read this field when they run, so
	 * any that run after Destroy pass 0 to native code.
	 */
	long thiz;													// Storage for the pointer of the native object that created us

    k banner_layout = null;
    LinearLayout linear_layout = null;
    boolean tablet = false;

    /**
     * Returns false when no MabActivity exists yet. Otherwise the screen must be at least the
     * large size class and denser than DENSITY_LOW.
     */
    private boolean IsTablet()
    {
		boolean tablet = true;
        if( MabActivity.getInstance() != null )
        {
			// The comparison uses >=, so size classes above large also count as tablets.
			int deviceSize = (MabActivity.getInstance().getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK);
			MabLog.msg("SIFIronSource - IsTablet() - deviceSize: "+deviceSize+" Configuration.SCREENLAYOUT_SIZE_LARGE: "+Configuration.SCREENLAYOUT_SIZE_LARGE);
			tablet = (deviceSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
			if( tablet )
			{
				DisplayMetrics metrics = MabActivity.getInstance().getResources().getDisplayMetrics();
				MabLog.msg("SIFIronSource - IsTablet() - DisplayMetrics.densityDpi: "+metrics.densityDpi);
				tablet = metrics.densityDpi > DisplayMetrics.DENSITY_LOW;
			}
			MabLog.msg("SIFIronSource - IsTablet() - isTablet: "+tablet);
		}
		else
		{
			MabLog.msg("SIFIronSource - IsTablet() - called before MabActivity instanciated");
			tablet = false;
		}
        return tablet;
    } 
	
	/**
	 * Rounds to the nearest pixel. For example, 320 dp at density 2.0 gives 640 px, and 50 dp at
	 * density 1.5 gives 75 px.
	 */
	final int convertToPixels(int dp)
	{
        final float SCALE = activity.getResources().getDisplayMetrics().density;
        return Math.round(dp * SCALE);
    }

	
	// Java calls into native layers.
	// Note this must *always* be made via the rendering thread on the native side to avoid synchronisation
	// and race condition issues.
	static native void nativeRewardReceived(long thiz, String name, int amount);
	static native void nativeVideoReady(long thiz, boolean isReady);
	static native void nativeInterstitialReady(long thiz, boolean isReady);
    static native void nativeOnBannerAdLoaded(long thiz, boolean bannerLoaded);
	static native void nativeOfferwallAvailable(long thiz, boolean isAvailable);
	static native void nativeOfferwallRewardReceived(long thiz, int amount);
	static native void nativeVideoClosed(long thiz);
	static native void nativeInterstitialClosed(long thiz);
	static native void nativeOfferwallClosed(long thiz);
	
	/**
	 * These three flags are static, so every instance shares them. The constructor resets
	 * offerwallAvailable for all instances.
	 */
	static boolean videoReady = false;
	static boolean interstitialReady = false;
	static boolean offerwallAvailable = false;
	String latest_reward_name;
	int latest_reward_amount = 0;
	
	// Java wrappers for callbacks from SDK -> call into native layers:
	public void OnRewardReceived( final String name, final int amount )
	{
		latest_reward_name = name;
		latest_reward_amount = amount;

		// The task reports the reward it was posted for, even when a later one is stored first.
		activity.runOnRenderThread(new Runnable() {
            public void run() {
                MabLog.msg( "SIFIronSource - OnRewardReceived" );
				SIFIronSource.nativeRewardReceived( thiz, name, amount );
			}
		});
	}
	
	public void OnOfferwallRewardReceived( int amount )
	{
			activity.runOnRenderThread(new Runnable() {
				public void run() {
				   SIFIronSource.nativeOfferwallRewardReceived( thiz, amount );
			   }
		});

	}
	
	public void OnVideoReady( boolean isVideoReady )
	{
		videoReady = isVideoReady;
		activity.runOnRenderThread(new Runnable()
		{
			public void run() {
				SIFIronSource.nativeVideoReady( thiz, videoReady );
			}
		});

	}
	
	public void OnVideoClosed( )
	{
		activity.runOnRenderThread(new Runnable() {
			public void run() {
				SIFIronSource.nativeVideoClosed( thiz );
			}
		});
	}
	
	public void OnInterstitialReady( boolean isInterstitialReady )
	{
		interstitialReady = isInterstitialReady;
		activity.runOnRenderThread(new Runnable() {
			public void run() {
				SIFIronSource.nativeInterstitialReady( thiz, interstitialReady );
			}
		});

	}
	
	public void OnInterstitialClosed()
	{
		activity.runOnRenderThread(new Runnable() {
			public void run() {
				SIFIronSource.nativeInterstitialClosed( thiz );
			}
		});

	}
	
	public void OnOfferWallClosed()
	{
		activity.runOnRenderThread(new Runnable() {
			public void run() {
				SIFIronSource.nativeOfferwallClosed( thiz );
			}
		});
	}
	
	public void OnOfferwallAvailable( boolean isOfferWallAvailable )
	{
		offerwallAvailable = isOfferWallAvailable;
		
			activity.runOnRenderThread(new Runnable() {
				public void run() {
					SIFIronSource.nativeOfferwallAvailable( thiz, offerwallAvailable );
				}
		});
	}

    public void OnBannerAdLoaded( boolean isBannerLoaded )
    {
		// linear_layout is created by the UI task posted in Initialise, so Initialise must have
		// been called before any banner callback arrives.
		activity.runOnUiThread(new Runnable() {
            public void run() {
                linear_layout.requestLayout();
            }
        });

		// Execute on rendering thread
		// But write results as member of this object to avoid race conditions and copying overhead.
		banner_available = isBannerLoaded;
		activity.runOnRenderThread(new Runnable() {
            public void run() {
				SIFIronSource.nativeOnBannerAdLoaded( thiz, banner_available );
            }
        });
    }
	
	boolean video_available;
	boolean interstitial_available;
	boolean banner_available;

    /**
     * thisPtr is handed back unchanged to every native callback until Destroy clears it.
     */
    public SIFIronSource(long thisPtr)
	{
        MabLog.msg( "SIFIronSource - Created" );

		thiz = thisPtr;

		activity = MabActivity.getInstance();

		video_available = false;
		interstitial_available = false;
		offerwallAvailable = false;
		banner_available = false;
	}

	// Initialise the SDK, based on parameters passed from native code
	public void Initialise( final String app_id, boolean testing )
	{
		MabLog.msg("SIFIronSource - Initialised");

		this.app_id = app_id;
		this.testing = testing;
		tablet = IsTablet();

		// A RuntimeException from SDK setup is only logged. The banner container below is still
		// added, so later UI work has a parent view.
		try
		{
			// Runs only when testing was requested, and before the SDK init call.
			if( this.testing )
			{
				i.a( true );
			}

			SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

			i.a(offerwallListener);
			i.a(interstitialListener);
			i.a(rewardedVideoListener);


			// Init the SDK
			i.a(activity, app_id, j.INTERSTITIAL, j.REWARDED_VIDEO, j.BANNER);

			// Runs only when testing was requested, and after the SDK init call.
			if (this.testing) {
				com.ironsource.b.c.b.a(activity);
			}

		}
		catch( RuntimeException e )
		{
			MabLog.msg("SIFIronSource - Constructor, Exception thrown: " + e.getLocalizedMessage() );
		}

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                linear_layout = new LinearLayout( activity );
                // The container fills the window and keeps its children at the top, centred
                // horizontally.
                linear_layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                activity.getWindow().addContentView( linear_layout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
			}
		});
	}
	
	public void StartSession()
	{
		i.a(activity);
	}
	
	public void EndSession()
	{
		i.b(activity);
	}
	
	public void Destroy()
	{
		thiz = 0;
	}
		
	public String GetRewardForVideo( String tag )
	{
		return i.a(tag).c();
	}

	public void GetUpdatedPoints()
	{
		i.c();
	}
	
	public void PreloadInterstitial()
	{
		i.a();
	}
	
	/**
	 * Always returns true, whatever the outcome of the show request. The outcome arrives later
	 * through interstitialListener.
	 */
	public boolean ShowInterstitial( String tag )
	{
		i.d(tag);
		return true;
	}
	
	public boolean ShowVideo( String placementId )
	{
		i.b(placementId);
		return true;
	}
	
	public boolean ShowOfferwall( String placementId )
	{
		i.f(placementId);
		return true;
	}

	// THESE ONLY ACTUALLY SURFACE CACHED STATE, which is inherently not threadsafe:
	public boolean IsVideoReady( String tag )
	{
		MabLog.msg("SIFIronSource.java - IsVideoReady : " + video_available);
		return video_available && !i.c( tag );
	}
		
	/**
	 * The result is true only when the cached flag is set and i.e(tag) returns false.
	 */
	public boolean IsInterstitialReady( String tag )
	{
		MabLog.msg("SIFIronSource.java - IsInterstitialReady : " + interstitial_available);
		return interstitial_available && !i.e( tag );
	}
	
	public boolean IsOfferwallAvailable( String tag )
	{
		return offerwallAvailable;
	}

	public boolean IsBannerAdAvailable( )
	{
		return banner_available;
	}

    /**
     * Returns false until AddBannerToView has created banner_layout, and again after
     * RemoveBannerFromView has cleared it.
     */
    public boolean LoadBanner( String tag )
    {
		boolean return_value = false;
        if (banner_layout != null)
        {
            i.a(banner_layout, tag);
            MabLog.msg( "SIFIronSource - LoadBanner" );

			return_value = true;
		}

		return return_value;
    }
	
	private m interstitialListener = new m() {

		/**
		 * Invoked when the Interstitial has loaded and is ready to be shown.
		 */
		@Override
		public void onInterstitialAdReady() {
			interstitial_available = true;
			OnInterstitialReady( true );
		}
		
		/**
		 * Invoked when the Interstitial Ad Unit has opened. This is the impression indication. 
		 */
		@Override
		public void onInterstitialAdOpened(){}
		
		/**
		 * Invoked when the Interstitial failed to load.
		 */
		@Override
		public void onInterstitialAdLoadFailed(com.ironsource.b.d.b error){
			interstitial_available = false;
			OnInterstitialReady( false );
		}
		
		/**
		 * Invoked when the user has clicked in the interstitial ad.
		 */
		@Override
		public void onInterstitialAdClicked(){}
		
		/**
		 * Invoked when the ad fails to show. 
		 * @param error - describes what went wrong with the Interstitial playback.
		 */
		@Override
		public void onInterstitialAdShowFailed(com.ironsource.b.d.b error){
			// Availability is read again from i.b() instead of being kept, because a failed show
			// still ends the ad the same way a close does.
			interstitial_available = i.b();			
			OnInterstitialClosed();
		}
		
		/**
		 * Invoked when the Interstitial Ad Unit is shown.
		 */
		@Override
		public void onInterstitialAdShowSucceeded(){}
		
		/**
		 * Invoked when the Interstitial Ad Unit has closed, and control has returned to the application.
		 */		
		@Override
		public void onInterstitialAdClosed(){
			interstitial_available = i.b();			
			OnInterstitialClosed();
		}
	};


	private y rewardedVideoListener = new y() {

		/**
		 * Invoked when the RewardedVideo ad view has opened.
		 * Your activity will lose focus. Please avoid performing heavy 
		 * tasks till the video ad will be closed.
		 */
		@Override
		public void onRewardedVideoAdOpened(){}

		/**
		 * Invoked when the RewardedVideo ad view is about to be closed.
		 * Your activity will now regain its focus.
		 */
		@Override
		public void onRewardedVideoAdClosed(){
			OnVideoClosed();
		}
		
		/**
		 * Invoked when there is a change in the ad availability status.
		 * @param - available - value will change to YES when rewarded videos are available. 
		 * You can then show the video by calling showRewardedVideo().
		 * Value will change to NO when no videos are available.
		 */
		@Override
		public void onRewardedVideoAvailabilityChanged(boolean available){
			video_available = available;
			OnVideoReady( video_available );
		}
		
		/**
		 * Invoked when the video ad starts playing. 
		 */
		@Override
		public void onRewardedVideoAdStarted(){}
		
		/**
		 * Invoked when the video ad finishes playing. 
		 */
		@Override
		public void onRewardedVideoAdEnded(){}
		
		/**
		 * Invoked when the user completed the video and should be rewarded. 
		 * 
		 * @param - placement - the Placement the user completed a video from.
		 */
		@Override
		public void onRewardedVideoAdRewarded(com.ironsource.b.e.k placement){
			OnRewardReceived( placement.c(), placement.d() );
		}

		/**
		 * Invoked when the video ad fails to show.
		 */
		@Override
		public void onRewardedVideoAdShowFailed(com.ironsource.b.d.b error) {
			// A show failure is reported to native code as a close, so native code sees the same
			// end event either way.
			OnVideoClosed();
		}


	};
	

	private s offerwallListener = new s() {
		
			
		@Override
		public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
			// Only the credits for this event are forwarded. totalCredits and totalCreditsFlag are
			// not used.
			OnOfferwallRewardReceived( credits );
			return true;
		}

		@Override
		public void onGetOfferwallCreditsFailed(com.ironsource.b.d.b error){
			
		}
		
		@Override
		public void onOfferwallAvailable(boolean isAvailable) {
			OnOfferwallAvailable(isAvailable);
		}
		
		@Override
		public void onOfferwallOpened() {
		
		}
		
		@Override
		public void onOfferwallShowFailed(com.ironsource.b.d.b error) {					
			OnOfferWallClosed();			
		}

		@Override
		public void onOfferwallClosed() {
			OnOfferWallClosed();
		}
	};

	b bannerListener = new b()
	{
		@Override
		public void onBannerAdLoaded()
		{
			MabLog.msg( "SIFIronSource - Banner Ad Loaded" );
			OnBannerAdLoaded( true );
		}
												
		@Override
		public void onBannerAdLoadFailed(com.ironsource.b.d.b error)
		{
			MabLog.msg("SIFIronSource banner error: " + error.b());
			OnBannerAdLoaded( false );
		}

		@Override
		public void onBannerAdClicked() {}

		@Override
		public void onBannerAdScreenPresented() {}

		@Override
		public void onBannerAdScreenDismissed() {}

		@Override
		public void onBannerAdLeftApplication() {}
	};

	public void AddBannerToView()
	{
        // Lock the thread as we are preparing to manipulate the UI in the UI thread. The banner will be created once this event has been processed
		// by the UI thread. 
        final Semaphore setup_lock = new Semaphore( 1 );
        try
        {
            setup_lock.acquire();
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
            return;
        }
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				f_2 iron_size = f_2.BANNER;

				int width = convertToPixels( 320 );
				int height = convertToPixels( 50 ); 

				DisplayMetrics metrics = MabActivity.getInstance().getResources().getDisplayMetrics();
				// Tablets use the full screen width and a 90 dp height. Other devices use a fixed
				// 320 x 50 dp.
				if( tablet )
				{
					width = metrics.widthPixels;
					height = convertToPixels( 90 );
					iron_size = f_2.TABLET;
				}

				banner_layout = i.a(activity, iron_size);
				// The listener is attached before the view joins the layout.
				banner_layout.setBannerListener(bannerListener);
                banner_layout.setVisibility(View.VISIBLE);

				FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(width, height);

				banner_layout.setLayoutParams(adParams);

				// Index 0 places the banner first in the top-aligned container.
				linear_layout.addView(banner_layout, 0, adParams);
				linear_layout.requestLayout();

				// The permit is released only after the banner is in the view hierarchy, so the
				// caller resumes with banner_layout set.
				setup_lock.release();

				MabLog.msg("SIFIronSource - Ad view created");
			}
        } );
		
		// Wait until both the banner and view have been setup
        try
        {
            setup_lock.acquire();
            setup_lock.release();
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
            return;
        }
		
		MabLog.msg("SIFIronSource - AddBannerToView");
	}
	
	public void RemoveBannerFromView()
	{
        // This uses the same handshake as AddBannerToView: the caller blocks until the UI task has
        // removed the banner.
        final Semaphore lock = new Semaphore( 1 );
        try
        {
            lock.acquire();
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
            return;
        }
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
        	    if( banner_layout != null )
        	    {
					linear_layout.removeView(banner_layout);
					i.a(banner_layout);
					banner_layout = null;
				}

                lock.release();
			}
		});
		
		// Wait until the UI has been updated before continuing
        try
        {
            lock.acquire();
            lock.release();
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
            return;
        }
		
		MabLog.msg("SIFIronSource - RemoveBannerFromView");
	}

}
