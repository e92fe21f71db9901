package com.galvarex;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Iterator;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Activity that builds the game's view tree, forwards lifecycle, back, result, network and
 * audio-focus changes to the GL view and to listeners, and keeps a static reference to the live
 * instance.
 */
public class MabActivity extends FragmentActivity
{	
	// Events
	public static MabEvent<Bundle, Void, Void, Void> OnCreate 					= new MabEvent<Bundle, Void, Void, Void>();
	public static MabEvent OnStart 					= new MabEvent();
	public static MabEvent OnStop 					= new MabEvent();
	public static MabEvent OnPause 					= new MabEvent();
	public static MabEvent OnResume		 			= new MabEvent();
	public static MabEvent OnDestroy	 			= new MabEvent();
	public static MabEvent<MabEventMessage<Void>, Void, Void, Void> OnBackPressed	 			= new MabEvent<MabEventMessage<Void>, Void, Void, Void>();
	public static MabEvent<Integer, Integer, Intent, Void> OnActivityResult 	= new MabEvent<Integer, Integer, Intent, Void>();
	

	// References to widgets and resources
	//
	// NOTE: The root_view is a ViewFlipper holding the container with the
	// game view, the content layout and the loading wheel.
	protected MabGLSurfaceView mGLView;
	ViewFlipper root_view = null;
	private RelativeLayout content_layout = null;



	// XAPK Handling
	//
	// NOTE: The expansion file paths are stored here and handed to the
	// decompress controller when decompression is enabled.
	protected MabDecompressController decompress_controller		 		= null;
	protected String main_expansion_path 								= "";
	protected String patch_expansion_path 								= "";


	// Loading Wheel
	protected ProgressBar progress_bar 	= null;
	protected RelativeLayout progress_bar_layout 	= null;
	protected PowerManager.WakeLock wake_lock 		= null;
	protected final float PROGRESS_BAR_SCALER 		= 0.10f;

	// Network Handling
	//
	// NOTE: Reports whether an active, available and connected network exists.
	public void getNetworkStateAndSignal()
	{
		boolean connected = false;
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network_info = connectivity.getActiveNetworkInfo();
			// Reports connected only when an active network exists and is both available and
			// connected. Any exception leaves it false, and the state is reported either way.
			connected = (network_info != null && network_info.isAvailable() && network_info.isConnected());
		}
		catch (Exception e)
		{
		}
		MabNetworkState.setNetworkState(connected);
	}
	public static String upgradeURL;

	// Asset Manager
	static AssetManager mAssetManager = null;
	
	// SSL context trusting the certificates bundled in the assets.
	private SSLContext https_context;
	private void createCertificateContext()
	{
		try {
			// If any step fails, https_context stays null and getHTTPSContext returns null.
			InputStream cert_stream = new BufferedInputStream(this.getAssets().open("cert.cer"));

			CertificateFactory cert_factory = CertificateFactory.getInstance("X.509");
			Collection certificates;

			try {
				certificates = cert_factory.generateCertificates(cert_stream);
			}
			finally {
				cert_stream.close();
			}

			String key_store_type = KeyStore.getDefaultType();
			String trust_manager_type = TrustManagerFactory.getDefaultAlgorithm();

			// creating key store and adding certificate as trusted
			KeyStore key_store = KeyStore.getInstance(key_store_type);
			// A key store must be loaded before entries can be set; loading null creates it empty.
			key_store.load(null, null);

			int i = 0;
			for (Iterator it = certificates.iterator(); it.hasNext();) {
				Certificate certificate = (Certificate) it.next();
				// Each certificate gets its own alias "0", "1", ..., so every certificate in the
				// asset is kept rather than overwriting an earlier entry.
				key_store.setCertificateEntry(String.valueOf(i++), certificate);
			}

			// creating custom trust manager
			TrustManagerFactory trust_factory = TrustManagerFactory.getInstance(trust_manager_type);
			trust_factory.init(key_store);
			TrustManager[] trust_managers = trust_factory.getTrustManagers();

			// initializing ssl context with trust manager array
			https_context = SSLContext.getInstance("TLS");
			// Null key managers means no client certificate is offered; only the trust side is
			// customised.
			https_context.init(null, trust_managers, null);
		}
		catch(Exception e) {
			MabLog.msg("Certificate Error: No SSL PCubed Java communication possible - " + e.toString());
		}
	}
	public SSLContext getHTTPSContext()
	{
		return https_context;
	}

	// Audio Focus
	//
	// NOTE: Focus changes are forwarded to native code on the render thread.
	private static android.media.AudioManager.OnAudioFocusChangeListener audio_listener = 
		new android.media.AudioManager.OnAudioFocusChangeListener() 
	{
		@Override
		public void onAudioFocusChange(final int focusChange) 
		{
			final MabActivity activity = MabActivity.getInstance();

			if (activity != null) 
			{
				activity.runOnRenderThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						// The instance is checked again on the render thread because the activity
						// may be destroyed between queuing and running. If there is no GL view,
						// nothing is queued and the change is dropped.
						if (focusChange == android.media.AudioManager.AUDIOFOCUS_GAIN)
						{
							if (getInstance() != null)
								getInstance().AudioFocusChangeGain();
						}
						else if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS
						    ||   focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
						    ||   focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) 
						{
							if (getInstance() != null)
								getInstance().AudioFocusChangeLoss();
						}
					}
				});
			}
		}
	};
	
	// Singleton
	private static MabActivity sInstance = null;
	
	// State
	private boolean validated = true;
	private boolean waitingOnServer = true;
	private boolean initialsied = false;
	boolean progress_bar_visible = false;
	boolean immersive_mode_enabled = true;
	int system_ui_visibility = 0;
	private boolean paused = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Make sure AsyncTask is loaded on the main thread
		try
		{
			// Loading the class here runs its static setup on the main thread rather than on
			// whichever thread touches it first.
			Class.forName("android.os.AsyncTask");
		}
		catch ( ClassNotFoundException e )
		{
		}
		
		super.onCreate(savedInstanceState);

		// Set the global instance as this
		sInstance = this;
		
		MabLog.msg("MabActivity.onCreate()");
		
		createCertificateContext();
		
		// Broadcast the event
		OnCreate.trigger(savedInstanceState);

		// Get the asset manager pointer, and have it available for decompression
		mAssetManager = this.getAssets();
		
		if (MabAPKXDownloaderClient.isAPKXEnabled(this))
			new MabAPKXDownloaderClient(this);
		else
			Decompress();
	}
	
	public void Decompress ()
	{
		// Decompress the data files if required, otherwise start straight away
		if(MabDecompressController.enabled(this) == true)
		{
			decompress_controller = new MabDecompressController(main_expansion_path, this);
			decompress_controller.decompress();
		}
		else 
		{
			StartApplication();
		}
	}
	
	// Decompressor callback
	//
	// NOTE: On success, nullify the decompression pointer and proceed normally
	public void onDecompressComplete()
	{
		decompress_controller = null;
		StartApplication();
	}
	
	// Decompressor failure
	//
	// NOTE: On failure, just close out
	public void onDecompressFailed()
	{
		MabLog.msg("Failed to decompress data files; can't continue");
		quitApp();
	}	
	
	public static MabActivity getInstance()
	{
		return sInstance;
	}

	public int GetScreenDPI() 
	{
		DisplayMetrics metrics = MabActivity.getInstance().getResources().getDisplayMetrics();
		// For example, density 2.0 gives 160 * 2.0 = 320. The cast truncates, so 1.33 gives 212.
		return (int) (DisplayMetrics.DENSITY_DEFAULT  * metrics.density);
	}

	protected void StartApplication()
	{
		// Native setup runs before any view exists, with three null arguments.
		initApplication(new String[3]);
		
		root_view = new ViewFlipper(this);
		RelativeLayout container = new RelativeLayout(this); 
		container.setGravity(Gravity.FILL);

		// Loading wheel
		progress_bar_layout = new RelativeLayout(this);
		progress_bar = new ProgressBar(this);
		progress_bar.setIndeterminate(true);
		progress_bar.setFocusable(false);
		progress_bar.setVisibility(View.GONE);
		// The wheel is square with a side of 10% of the display height. For example, 1080 gives
		// 108 px.
		int progress_bar_size = (int)(PROGRESS_BAR_SCALER * ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight());
		RelativeLayout.LayoutParams progress_bar_params = new RelativeLayout.LayoutParams(progress_bar_size,progress_bar_size);
		progress_bar_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		progress_bar_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		RelativeLayout.LayoutParams progress_bar_container_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		progress_bar_layout.addView(progress_bar,progress_bar_params);

		// The GL Surface is created and added as the first view in the container...
		mGLView = new MabGLSurfaceView(this);
		container.addView(mGLView);

		// The empty controls container is added next.
		content_layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams root_view_params 	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		container.addView(content_layout,root_view_params);
		
		// The loading wheel layout is inserted at index 1
		container.addView(progress_bar_layout,1,progress_bar_container_params);
		

		root_view.addView(container);
		setContentView(root_view);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			// Store the user-set visibility and set the application to Immersive Sticky initially.
			system_ui_visibility = root_view.getSystemUiVisibility();
			setFullscreenImmersiveMode(immersive_mode_enabled);
		}

		MabLog.msg ("Setcontent view " + container);
	}
	
	// Lifecycle events
    @Override
	protected void onStart()
	{
		MabLog.msg("onStart()");
		super.onStart();
		OnStart.trigger();
	}
    
    // On-resume of the app
    @Override
	protected void onResume()
	{
		MabLog.msg("onResume()");
		// Cleared before listeners run so network changes are delivered again from here on.
		paused = false;
		super.onResume();
        
        if(mGLView != null)
            mGLView.onResume();
        
        MabLog.msg("GL Vie wresumed.");
        
        // Inform any listeners as required
        OnResume.trigger();
	}

    // On-pause of the app
	@Override
	protected void onPause() 
	{
		MabLog.msg("onPause()");
		// Set before OnPause listeners run, so network changes are suppressed from the start of
		// pausing.
		paused = true;
		
		OnPause.trigger();

		if(mGLView != null)
			mGLView.onPause();

		super.onPause();
	}
	
	// On-restart of the app
	@Override
    protected void onRestart()
    {
		MabLog.msg("onRestart()");
		super.onRestart();
        
		if (mGLView != null)
        {
			mGLView.onRestarted();
        }
    }
    
    // On-destroy of the app.
    // 
    // NOTE: Cleanup
	@Override
	protected void onDestroy()
	{
		MabLog.msg("onDestroy()");
		OnDestroy.trigger();
		
		if (mGLView != null)
		{
			mGLView.CleanUp();
		}

		// When finishing, onStop has usually already cleaned up and nulled the view, so CleanUp is
		// not repeated.
		mGLView = null;
		if (wake_lock != null && wake_lock.isHeld())
			wake_lock.release();
		wake_lock = null;

		// Reset global reference
		sInstance = null;

		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		MabLog.msg("onStop()");
		OnStop.trigger();
		if (mGLView != null)
		{
			mGLView.onStopped();

			// When finishing, the GL view is released here instead of waiting for onDestroy.
			if(isFinishing())
			{
				mGLView.CleanUp();
				mGLView = null;
			}

		}
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Re-apply immersive mode when focus returns
		if (hasFocus && immersive_mode_enabled)
		{
			setFullscreenImmersiveMode(immersive_mode_enabled);
		}
	}

	protected void setGLViewValidated(boolean valid)
	{
		if (mGLView!= null)
		{
			mGLView.validated = valid;
		}
	}
	
	// Back button
	//
	// NOTE: A sliding view on top is hidden; otherwise the event is broadcast
	// and, if nobody absorbs it, passed on to the GL view.
	@Override
	public void onBackPressed()
	{
	    // A sliding view on top consumes the press; listeners are not told.
	    if (root_view!= null && root_view.getCurrentView() instanceof MabSlidingView)
	    {
		    ((MabSlidingView)root_view.getCurrentView()).hide();
	    }
	    else
	    {
	    	MabEventMessage<Void> message = new MabEventMessage<Void>();
	    	
	    	// Trigger the event 	   
	    	OnBackPressed.trigger(message);
	    	
	    	// Anything not handled gets routed to the GL surface handler
	        if(!message.wasAbsorbed() && (mGLView != null) )
	        {
				mGLView.onBackPressed();
	        }
	    }
	}
	
	// Activity result, broadcast to listeners
	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) 
	{
		MabLog.msg("MABACTIVITY::onActivityResult");
		super.onActivityResult( requestCode, resultCode, data);
	    OnActivityResult.trigger(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		MabLog.msg("onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}
	
	// Wake lock
	//
	// NOTE: Enables / disables the lock.
	public void keepScreenOn(boolean keep)
	{
		if (wake_lock==null)
		{
			PowerManager power = (PowerManager)getSystemService(POWER_SERVICE);
			// Created once and reused for every later call.
			wake_lock = power.newWakeLock (PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Mab Wake Lock");
			// One disable undoes any number of enables.
			wake_lock.setReferenceCounted(false);
		}

		if(keep == true)
		{
			MabLog.msg("Activating Wake Lcok");
			wake_lock.acquire();
		}
		else
		{
			
			MabLog.msg("Disabling Wake Lock");
			// Checking isHeld keeps a disable without an earlier enable from throwing.
			if (wake_lock.isHeld())
				wake_lock.release();
		}
	}

	// Network state change
	public void onNetworkStateChanged(boolean connected)
	{
		// Do not inform of any network changes until the activity is unpaused
		if ((mGLView != null) && (paused != true))
		{
			mGLView.onNetworkStateChanged(connected);
		}
	}

	// Expansion downloaded
	//
	// NOTE: Set the patch and main paths, then run the app
	public void onExpansionDownloadComplete(String main, String patch) 
	{
		// Cache path.
		this.main_expansion_path = main;
		this.patch_expansion_path = patch;
		Decompress();
	}
	
	// Failed download
	//
	// NOTE: Quit
	public void onExpansionDownloadFailed() 
	{		
		MabLog.msg("Failed to download expansion files; can't continue");
		quitApp();
	}
	
	// Cache path, always ending in a separator.
	public String getCachePath()
	{
		String path = getCacheDir().getAbsolutePath();

		if (path.endsWith(File.separator)==false)
			path += File.separator;

		return path;
	}

	// Files path, always ending in a separator.
	public String getFilePath()
	{
		String path = getFilesDir().getAbsolutePath();

		if (path.endsWith(File.separator)==false)
			path += File.separator;

		return path;
	}

	public ViewFlipper getViewFlipper()
	{
		return root_view;
	}

	public RelativeLayout getContentLayout()
	{
		return content_layout;
	}

	// Expansion Paths
	public String getExpansionMainPath() {
		return main_expansion_path;
	}
	public String getExpansionPatchPath() {
		return patch_expansion_path;
	}
    
    public String getExternalFilesPath() {
        String path = getExternalFilesDir(null).getAbsolutePath();
        
        if (path.endsWith(File.separator)==false) {
            path += File.separator;
        }
        
        return path;
    }
	
	/**
	 * Shows a loading wheel
	 * @param visible		when set to visible, the wheel is animated and shown
	 * @param yOffset		the vertical position of the wheel, as a fraction of the layout height from the top
	 */
	public void displayLoadingWheel(final boolean visible, final float yOffset) 
	{
		// fail gracefully if loading wheel didn't instantiate properly 
		if (progress_bar == null)
			return;
		// View changes must happen on the UI thread; the null check above runs on the caller's
		// thread.
		runOnUiThread ( new Runnable() 
		{
			@Override
			public void run() {

				progress_bar_visible = visible;
				if (visible) 
				{
					
					// The screen stays on for as long as the wheel is shown.
					getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					// Bottom padding places the wheel's centre at yOffset from the top, provided
					// the layout spans the display height. For example, height 1000 and yOffset
					// 0.5 give 1000 * 0.45 = 450, so the wheel spans 450–550 from the bottom and
					// is centred at 500. Before layout the height is 0, so padding is 0.
					int padding = (int)(progress_bar_layout.getHeight() * (1.0f-yOffset-PROGRESS_BAR_SCALER/2));
					progress_bar_layout.setPadding(0, 0, 0, padding);
					progress_bar.setVisibility(View.VISIBLE);
				}
				else
				{
					getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					progress_bar.setVisibility(View.GONE);
				}
				
			}

		});
	
	}

	public boolean isLoadingWheelVisible()
	{
		return progress_bar_visible;
	}
	
	public void setFullscreenImmersiveMode(final boolean enabled)
	{
		this.runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				// The flag is stored even when it cannot be applied yet; onWindowFocusChanged
				// re-applies it later.
				immersive_mode_enabled = enabled;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && root_view != null)
				{
					if(enabled)
					{
						// Sticky mode lets the bars reappear briefly on a swipe and then hide
						// again by themselves.
						root_view.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_FULLSCREEN
										| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					}
					else
					{
						// Reset to the original user-set values.
						root_view.setSystemUiVisibility(system_ui_visibility);
					}
				}
			}
		});
	}

	/**
	 * Forwards a generic message to the GL view
	 * 
	 * @param which		
	 *              the name of the generic message
	 * @param params
	 * 				generic value you can use as you like
	 */
	public synchronized void genericMessage(final String which, int params)
	{
		// fail gracefully if the GL view didn't instantiate properly. Read once, as onStop may clear it.
		MabGLSurfaceView view = mGLView;
		if (view == null)
			return;
		
		view.genericMessage(which, params);
	}


	/**
	 * Top level quit method
	 *
	 */
	public synchronized void quitApp()
	{
		finish();
	}
	
	/**
	 * Queues the runnable onto the surface view's render thread.
	 * @param runnable
	 * 				the runnable to run
	 * @return
	 * 			true if was queued, otherwise false.
	 */
	public  synchronized boolean runOnRenderThread(Runnable runnable)
	{
		// Returns false before StartApplication has created the view, or after cleanup.
		if (mGLView == null)
			return false;
		
		return mGLView.runOnRenderThread(runnable);
	}
	
	public static native String getEncodedPublicKey();
	
	public static native byte[] getSALT();
	
	public boolean requestAudioFocus()
	{
		android.media.AudioManager audioManager = (android.media.AudioManager)MabActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);

		// The single static listener is also passed to abandonAudioFocus, so both calls refer to
		// the same registration.
		int result = audioManager.requestAudioFocus(MabActivity.audio_listener, android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN);
		return (result == android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}

	public void abandonAudioFocus()
	{
		android.media.AudioManager audioManager = (android.media.AudioManager)MabActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);

		audioManager.abandonAudioFocus(MabActivity.audio_listener);
	}

	public native void AudioFocusChangeGain();
	public native void AudioFocusChangeLoss();

	public native void initApplication (String[] args);

    public void takeScreenshot (Rect region, MabRenderer.ScreenshotListener listener) {
        if (mGLView != null) {
            mGLView.takeScreenshot(region, listener);
        }
    }
}
