package com.galvarex;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

// Wrapper for GLSurface View. Will catch some common errors to avoid crashes
class MabGLSurfaceView extends GLSurfaceView
{
    public boolean	validated = true;	// set to false to disable input if calling something falls over

    MabInput		mInput;
    MabRenderer		mRenderer;
	
	public MabGLSurfaceView(Context context)
	{
		super(context);
	    
		// Set OpenGL ES to use version 2
	    setEGLContextClientVersion(2);
	    
	    // Set the choose config to ensure we've got a nice depth buffer
	    setEGLConfigChooser(new MabGLConfigChooser(this));
	    
	    // Must be called before setting the renderer. Looked up by reflection
	    // as it may not be available
	    try {
	    	Method preserveEGLContextOnPause = null;
	    	// getMethods includes public inherited methods. Any failure here is ignored, leaving
	    	// the default context handling.
	    	for ( Method m : getClass().getMethods() )
	    	{
	    		if ( m.getName().equals("setPreserveEGLContextOnPause") )
	    		{
	    			preserveEGLContextOnPause = m;
	    			break;
	    		}
	    	}
			if (preserveEGLContextOnPause != null)
			{
				preserveEGLContextOnPause.invoke(this, true);
			}
		} catch(Exception e)
		{
		}

		// create the renderer here just so it's ready and can be used elsewhere
		mRenderer = new MabRenderer( context );
		setRenderer( mRenderer );
	    
	    mInput = new MabInput();
	}

	// Cleanly shutdown renderer and wait until it has finished
	public void CleanUp() {
		if ( mRenderer != null ) {
			
			// Set once the renderer has been cleaned up, so a notify sent before
			// the wait starts is not missed
			final boolean[] done = { false };
			// Inside run, "this" is the Runnable itself, so it locks and notifies the same monitor
			// the caller waits on.
			Runnable waiter = new Runnable() {

				public void run() {
					mRenderer.cleanUp();
					
					synchronized ( this ) {
						done[0] = true;
						notifyAll();
					}
				}
			};
			queueEvent( waiter );
			try {
				MabLog.msg( "Starting wait" );
				synchronized ( waiter ) {
					// Looping on the flag also covers spurious wakeups. This blocks the calling
					// thread until the render thread has run the cleanup.
					while ( !done[0] )
						waiter.wait();
				}
				MabLog.msg( "Ending wait" );
			} catch (InterruptedException e) {
				// Returns without knowing whether the renderer finished cleaning up.
				MabLog.err( "Cleanup interrupted before finishing");
			}
		}
	}
	
	public void genericMessage( final String name, final int value ) {
		if ( mRenderer != null ) {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.genericMessage(name, value);
				}
			});
		}
	}
	
	public void onBackPressed() {
		if ( mRenderer != null ) {
			
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.onBackPressed();
				}
			});
		}
	}
	
	public void onNetworkStateChanged( final boolean isConnected ) {
		if ( mRenderer != null ) {
			
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.onNetworkStateChanged(isConnected);
				}
			});
		}
	}
	
	@Override
	public void onPause() {	
		// Ensue that resources were not deleted meanwhile by CleanUp method
		if ( mRenderer != null ) {

			// The renderer's pause is queued before the view pauses. Neither happens when there is
			// no renderer.
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.onPause();
				}
			});
			
		    super.onPause();		
		}
	}
	
	public void onRestarted() {
		if ( mRenderer != null ) {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.onRestarted();
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		// Ensue that resources were not deleted meanwhile by CleanUp method
		if ( mRenderer != null ) {

			queueEvent(new Runnable() {
				public void run() {
					mRenderer.onResume();
				}
			});
			
			MabLog.msg( "What the what" );
		    super.onResume();		
		}
	}
	
	public void onStopped() {
		if ( mRenderer != null ) {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.onStopped();
				}
			});
		}
	}

    // ----------------------------------------------------------------
    // Input management
    // ----------------------------------------------------------------

    // Handle touch events by passing them to mInput
    @Override
    public boolean onTouchEvent( final MotionEvent e ) {
    	
    	if ( !validated || mRenderer == null )
    		return false;
    	
    	return mInput.onTouchEvent(e);
    }

	// -------------------------------------------------------
	// Renderer forwarding
	// -------------------------------------------------------
	
	// Pass window focus changes on to the renderer
	@Override
	public void onWindowFocusChanged( final boolean hasFocus ) 
	{
		super.onWindowFocusChanged( hasFocus );
		if ( mRenderer != null )
		{
			MabLog.msg("onWindowFocusChanged(" + hasFocus + ")");
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.onWindowFocusChanged( hasFocus );
				}
			});
		}
	}
	
	/**
	 * Returns false and drops the action when there is no renderer.
	 */
	public boolean runOnRenderThread( final Runnable action ) {
		boolean success = false;
		if ( mRenderer != null ) {
			queueEvent( action );
			success = true;
		}
		return success;
	}
	
	public void takeScreenshot( final Rect region, final MabRenderer.ScreenshotListener listener )
	{
		if ( mRenderer != null ) {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.takeScreenshot( region, listener );
				}
			});
		}
	}
	
	// ----------------------------------------------------------------
	// EGLConfigChooser class
	// ----------------------------------------------------------------
	static class MabGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
		
		final MabGLSurfaceView view;
		
		public MabGLConfigChooser( MabGLSurfaceView view ) {
			this.view = view;
		}
		
	    public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display ) {
	        
	    	// Sizes are minimums for eglChooseConfig, so configs with more colour bits also match.
	    	// The exact check below filters them.
	    	int configSpec[] = {
	    		EGL10.EGL_RED_SIZE, RED_BITS, 
	            EGL10.EGL_GREEN_SIZE, GREEN_BITS, 
	            EGL10.EGL_BLUE_SIZE, BLUE_BITS,
	            EGL10.EGL_ALPHA_SIZE, ALPHA_BITS,
	            EGL10.EGL_DEPTH_SIZE, DEPTH_BITS,
	            EGL10.EGL_STENCIL_SIZE, STENCIL_BITS,
	            EGL10.EGL_RENDERABLE_TYPE, 4, // Open GLES2 bit, copied from EGL14.EGL_OPENGL_ES2_BIT
	            EGL10.EGL_NONE 
	    	};
	    	
	        // Get config count
	    	int[] num_config = new int[1];
	        // First pass only counts matches; the second fills an array of that size.
	        if ( !egl.eglChooseConfig( display, configSpec, null, 0, num_config ) )
	            throw new IllegalArgumentException( "eglChooseConfig failed" );
	 
	        // Get actual configs
	        int numConfigs = num_config[0];
	        if ( numConfigs <= 0)
	            throw new IllegalArgumentException( "No configs match configSpec" );
	 
	        // Allocate then read the array of configs
	        EGLConfig[] configs = new EGLConfig[numConfigs];
	        if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config))
	            throw new IllegalArgumentException("eglChooseConfig#2 failed");
	        
	        EGLConfig mabConfig = null;
	        EGLConfig fallbackConfig = null;
	        // Preference order: exact 5/6/5/0 colour with nonlinear depth, then any exact-colour
	        // config, then the first meeting depth and stencil. For example, an 8/8/8/8 config
	        // with 24-bit depth can only become the fallback.
	        for ( EGLConfig c : configs ) {
	        	
	        	int d = findConfigAttrib( egl, display, c, EGL10.EGL_DEPTH_SIZE, 0 );
	        	int s = findConfigAttrib( egl, display, c, EGL10.EGL_STENCIL_SIZE, 0 );
	        	
	        	if ( d >= DEPTH_BITS && s >= STENCIL_BITS ) {
			          
	        		if ( fallbackConfig == null )
			          fallbackConfig = c;
			        
	        		int r = findConfigAttrib( egl, display, c, EGL10.EGL_RED_SIZE, 0);
	        		int g = findConfigAttrib( egl, display, c, EGL10.EGL_GREEN_SIZE, 0);
	        		int b = findConfigAttrib( egl, display, c, EGL10.EGL_BLUE_SIZE, 0);
	        		int a = findConfigAttrib( egl, display, c, EGL10.EGL_ALPHA_SIZE, 0);
	        		
	        		if( r == RED_BITS && g == GREEN_BITS && b == BLUE_BITS && a == ALPHA_BITS ) {

	        			int depth_encoding =  findConfigAttrib( egl, display, c, EGL_DEPTH_ENCODING_NV, 0);
	        			if ( depth_encoding == EGL_DEPTH_ENCODING_NONLINEAR_NV ) {
	        				MabLog.msg( "Using nVidia EGL_DEPTH_ENCODING_NV" );
	        				mabConfig = c;
	        				break;
	        			}
	        			if ( mabConfig == null )
				            mabConfig = c;
	        		}
	        	}
	        }

	        return mabConfig != null?mabConfig:fallbackConfig;
	    }
	    
	    private int findConfigAttrib( EGL10 egl, EGLDisplay display , EGLConfig config, int attribute, int defaultValue )
	    {
	        // mValue is a shared one-element out parameter, read right after each call.
	        if ( egl.eglGetConfigAttrib( display, config, attribute, mValue ) )
	            return mValue[0];

	        return defaultValue;
	    }
	    
        private final int EGL_DEPTH_ENCODING_NV = 0x30E2;
        private final int EGL_DEPTH_ENCODING_NONLINEAR_NV = 0x30E3; 
	    
	    private final int RED_BITS = 5;
	    private final int GREEN_BITS = 6;
	    private final int BLUE_BITS = 5;
	    private final int ALPHA_BITS = 0;
	    private final int DEPTH_BITS = 16;
	    private final int STENCIL_BITS = 8;
	    
	    private int[] 		mValue = new int[1];
	}
}
