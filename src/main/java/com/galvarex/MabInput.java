package com.galvarex;

import android.view.MotionEvent;

/**
 * Touch input of the GL view: each touch is broadcast to OnTouchEvent's listeners (MabGesture) and
 * handed to the engine on the render thread.
 */
public class MabInput
{
	public static MabEvent<MotionEvent, Void, Void, Void> OnTouchEvent = new MabEvent<MotionEvent, Void, Void, Void>();

	public static native void nativeTouchEvent( int action, int[] ids, float[] xs, float[] ys );

	public boolean onTouchEvent( MotionEvent e )
	{
		OnTouchEvent.trigger( e );

		// The event is recycled once this returns, so its pointers are copied now. The action keeps
		// the index of the pointer that went down or up.
		final int action = e.getAction();
		final int count = e.getPointerCount();
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for ( int i = 0; i < count; i++ )
		{
			ids[i] = e.getPointerId( i );
			xs[i] = e.getX( i );
			ys[i] = e.getY( i );
		}

		MabActivity.getInstance().runOnRenderThread( new Runnable() {
			public void run() {
				nativeTouchEvent( action, ids, xs, ys );
			}
		});
		return true;
	}
}
