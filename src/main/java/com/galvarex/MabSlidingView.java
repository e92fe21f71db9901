/*
 * Base for full-screen views that the activity shows by adding them to its ViewFlipper and hides
 * by removing them, with both steps posted to the UI thread. A back press is handled only by a
 * view that has focus, and only when no other listener has absorbed it first; the view then
 * absorbs it and runs the subclass hook.
 */
package com.galvarex;

import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

public abstract class MabSlidingView extends RelativeLayout
{
	/**
	 * Starts as true before any show call. show and hide change it later on the UI thread, so
	 * isShowing can report the old value right after they return.
	 */
	private boolean is_showing = true;
	
	final synchronized void setIsShowing(boolean showing)
	{
		is_showing = showing;
	}
	
	public void hide()
	{
		MabLog.msg( "SlidingView.hide" );
		
		final MabActivity instance = MabActivity.getInstance();
		
		instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				MabLog.msg( "SlidingView remove" );
				MabActivity.OnBackPressed.remove( this, "onBackPressed" );
				instance.getViewFlipper().removeView( MabSlidingView.this );
				setIsShowing( false );
			}
		});
	}

	public synchronized boolean isShowing()
	{
		return is_showing;
	}
	
	public MabSlidingView()
	{
		super( MabActivity.getInstance() );
	}
	
	protected abstract void onBackPressed();
	
	public void onBackPressed(MabEventMessage<Void> message)
	{	
		if( message.wasAbsorbed() || !hasFocus() )
		{
			return;
		}
		message.absorbMessage();
		
		onBackPressed();
	}
	
	public void show()
	{
		MabLog.msg( "SlidingView.show" );
		
		final MabActivity instance = MabActivity.getInstance();
		
		instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{	
				ViewFlipper viewFlipper = instance.getViewFlipper();
				int index = viewFlipper.indexOfChild( MabSlidingView.this );
				if( index == -1 )
				{
					viewFlipper.addView( MabSlidingView.this );
				}
				
				MabActivity.OnBackPressed.add( this, "onBackPressed" );
				setIsShowing( true );
				viewFlipper.setDisplayedChild( viewFlipper.indexOfChild( MabSlidingView.this ) );
			}
		});
	}
}
