package com.galvarex;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class MabGesture implements ScaleGestureDetector.OnScaleGestureListener {

	long object = 0;
	private ScaleGestureDetector scale_detector = null;
	private float start_pinch_value = 0.1f;
	private final int	GESTURE_PINCH = 0;
	private final int	GESTURE_STATE_BEGAN = 0;
	private final int	GESTURE_STATE_CHANGED = 1;
	private final int	GESTURE_STATE_ENDED = 2;

	// Takes a pointer to the native object we want to associate
	// with this object.
	MabGesture( long object )
	{
		// Save object reference so we can tie a native class up with the Java one
		this.object = object;
			
		// Create scale detector
		scale_detector = new ScaleGestureDetector( MabActivity.getInstance(), this);

		// Add onTouchEvent listener to pass through touch events to
		// our scale detector
		MabInput.OnTouchEvent.add( this, "onTouchEvent" );
	};
	
	public native static void nativeGesture( long object, int type, int state, float t_x, float t_y, float scale );
	
	void Destroy() {
		
		// Stop listening to touch events
		MabInput.OnTouchEvent.remove( this, "onTouchEvent" );
		
		// Clear the native object reference
		object = 0;
	}
	
	public void onGesture( 
		final int type, 
		final int state, 
		final float t_x, 
		final float t_y, 
		final float scale )
	{
		// The runnable reads object when it runs, so gestures queued after Destroy pass 0.
		MabActivity.getInstance().runOnRenderThread(new Runnable() {
			public void run() {
				nativeGesture( object, type, state, t_x, t_y, scale );
			}
		});
	}
	
	public boolean onScale( ScaleGestureDetector detector ) {
		
		// Scale is relative to the span at the start. A 200px start span that reaches 300px gives
		// 1.5.
		onGesture( GESTURE_PINCH, GESTURE_STATE_CHANGED, detector.getFocusX(), detector.getFocusY(), detector.getCurrentSpan() / start_pinch_value );
		
		return true;
	}

	public boolean onScaleBegin( ScaleGestureDetector detector ) {
		
		start_pinch_value = detector.getCurrentSpan();
		
		// The floor keeps the later division away from zero.
		if ( start_pinch_value < 0.1f )
			start_pinch_value = 0.1f;
		
		onGesture( GESTURE_PINCH, GESTURE_STATE_BEGAN, detector.getFocusX(), detector.getFocusY(), 1.0f );
		
		return true;
	}

	public void onScaleEnd( ScaleGestureDetector detector ) {
		
		onGesture( GESTURE_PINCH, GESTURE_STATE_ENDED, detector.getFocusX(), detector.getFocusY(), detector.getCurrentSpan() / start_pinch_value );
	}

	public void onTouchEvent( MotionEvent event ) {
		
		scale_detector.onTouchEvent( event );
	}
	
}
