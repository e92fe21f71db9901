/*
 * Turns accelerometer or gravity readings plus magnetic-field readings into a device orientation
 * quaternion and hands it to native code on the render thread. Start registers the sensor
 * listeners and Stop removes them. The activity's pause and destroy events detach the listeners
 * and its resume event reattaches them, but only while enabled is set. Each sensor event updates
 * the shared gravity and magnetic vectors, builds a rotation matrix, remaps it for the current
 * display rotation and sends a copy of the resulting (w, x, y, z) values together with thiz.
 */
package com.galvarex;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class MabSensors implements SensorEventListener 
{
	/**
	 * Handle passed back to native code with each update. The render-thread runnable reads it when
	 * it runs, not when it is queued, so updates still queued after Destroy clears it pass 0.
	 */
	long thiz;
	private boolean enabled = false;

	private SensorManager sensor_manager;

	float[] R = new float[16];
	float[] I = new float[16];
	/**
	 * Display-adjusted copy of R. Its diagonal is at 0, 5 and 10, and the mirrored off-diagonal
	 * pairs are 1/4, 2/8 and 6/9.
	 */
	private float[] rotation = new float[16];
	float[] orientation = new float[4];

	private float[] magnetic = new float[3];
	private float[] gravity = new float[3];

	/**
	 * Set once the gravity sensor reports and never cleared. From then on the accelerometer is
	 * unregistered, its readings are ignored and Attach no longer registers it.
	 */
	private boolean use_gravity = false;
	
	
	private Display display = null;
	
	public MabSensors(long context)
	{
		thiz = context;

		// Needs an existing activity instance. The display is captured once here, and its rotation
		// is read on each event that yields a matrix.
		sensor_manager = (SensorManager) MabActivity.getInstance().getSystemService( Context.SENSOR_SERVICE );
		display = ((WindowManager) MabActivity.getInstance().getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();

		// Registers this object's methods of these names with the activity's lifecycle events.
		// Destroy removes the same entries.
		MabActivity.OnPause.add		(this, "onPause"	);
		MabActivity.OnResume.add	(this, "onResume"	);
		MabActivity.OnDestroy.add	(this, "onDestroy"	);
	}
	
    private void Attach() 
    {
		// After a gravity reading has arrived, a resume re-registers only the magnetic and gravity
		// sensors.
		if( !use_gravity )
		{
			sensor_manager.registerListener(this, sensor_manager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), SensorManager.SENSOR_DELAY_GAME);
		}
		sensor_manager.registerListener(this, sensor_manager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD ), SensorManager.SENSOR_DELAY_GAME);
		sensor_manager.registerListener(this, sensor_manager.getDefaultSensor( Sensor.TYPE_GRAVITY ), SensorManager.SENSOR_DELAY_GAME);
	}

    private void Detach() 
    {
        sensor_manager.unregisterListener( this );
    }
	
	void Destroy()
	{
		thiz = 0;
		
		MabActivity.OnPause.remove		(this, "onPause"	);
		MabActivity.OnResume.remove		(this, "onResume"	);
		MabActivity.OnDestroy.remove	(this, "onDestroy"	);
		
		// Stop detaches the listeners and clears enabled, so later lifecycle events find nothing
		// to do.
		Stop();
	}
	
	public void SetMotionUpdateFrequency(float Hertz)
    {

    }

    public void Start() 
    {
		enabled = true;
		Attach();
	}
		
	public void Stop() 
	{
		Detach();
		enabled = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{

	}

    @Override
    public void onSensorChanged(SensorEvent event) 
    {
		// Each event carries one sensor's vector. Only its first three values are copied, and the
		// other vector keeps its last reading.
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        {
			System.arraycopy( event.values, 0, magnetic, 0, 3 );
		}

		if (event.sensor.getType() == Sensor.TYPE_GRAVITY)
        {
			if( !use_gravity )
			{
				use_gravity = true;
				sensor_manager.unregisterListener(this, sensor_manager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ));
			}
			
			System.arraycopy( event.values, 0, gravity, 0, 3 );
		}
		
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			if( !use_gravity ) 
			{
				System.arraycopy( event.values, 0, gravity, 0, 3 );
			}
		}

		// getRotationMatrix returns false when it cannot build a matrix from the current vectors,
		// for example in free fall or before both sensors have given nonzero readings. No update
		// is sent in that case.
		if( !SensorManager.getRotationMatrix( R, I, gravity, magnetic ) )
		{
			return;
		}

		// Maps device axes to screen axes so the orientation follows the display rotation. For
		// ROTATION_90 the new X axis is the device Y axis and the new Y axis is the device's
		// negative X.
		switch( display.getRotation() )
		{
			case Surface.ROTATION_90 :
			{
				SensorManager.remapCoordinateSystem( R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, rotation );
				break;
			}
			case Surface.ROTATION_180 :
			{
				SensorManager.remapCoordinateSystem( R, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, rotation );
				break;
			}
			case Surface.ROTATION_270 :
			{
				SensorManager.remapCoordinateSystem( R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotation );
				break;
			}
			case Surface.ROTATION_0 :
			default :
			{
				SensorManager.remapCoordinateSystem( R, SensorManager.AXIS_X, SensorManager.AXIS_Y, rotation );
				break;
			}
		}
		
		// Convert the remapped rotation matrix into a quaternion (w, x, y, z).
		orientation[ 0 ] = ( rotation[  0 ] + rotation[  5 ] + rotation[ 10 ] + 1.0F ) * 0.25F;
		// Each line gives a squared component from the diagonal terms. For example, w squared is
		// (1 + r0 + r5 + r10) / 4.
		orientation[ 1 ] = ( rotation[  0 ] - rotation[  5 ] - rotation[ 10 ] + 1.0F ) * 0.25F;
		orientation[ 2 ] = ( -rotation[  0 ] + rotation[  5 ] - rotation[ 10 ] + 1.0F ) * 0.25F;
		orientation[ 3 ] = ( -rotation[  0 ] - rotation[  5 ] + rotation[ 10 ] + 1.0F ) * 0.25F;

		// Rounding can push these sums slightly below zero, so they are clamped before the square
		// roots.
		if( orientation[ 0 ] < 0.0F )
		{
			orientation[ 0 ] = 0.0F;
		}
		if( orientation[ 1 ] < 0.0F )
		{
			orientation[ 1 ] = 0.0F;
		}
		if( orientation[ 2 ] < 0.0F )
		{
			orientation[ 2 ] = 0.0F;
		}
		if( orientation[ 3 ] < 0.0F )
		{
			orientation[ 3 ] = 0.0F;
		}

		orientation[ 0 ] = (float) Math.sqrt( orientation[ 0 ] );
		orientation[ 1 ] = (float) Math.sqrt( orientation[ 1 ] );
		orientation[ 2 ] = (float) Math.sqrt( orientation[ 2 ] );
		orientation[ 3 ] = (float) Math.sqrt( orientation[ 3 ] );
		
		// The square roots lose the signs. The largest component is kept positive, and the others
		// take their signs from off-diagonal sums or differences. For the identity matrix, w is 1
		// and x, y and z are 0, so the first branch runs and sign(0) gives +1, leaving (1, 0, 0,
		// 0).
		if( ( orientation[ 0 ] >= orientation[ 1 ] ) &&
			( orientation[ 0 ] >= orientation[ 2 ] ) &&
			( orientation[ 0 ] >= orientation[ 3 ] ) ) 
		{
			orientation[ 1 ] *= sign( rotation[  9 ] - rotation[  6 ] );
			orientation[ 2 ] *= sign( rotation[  2 ] - rotation[  8 ] );
			orientation[ 3 ] *= sign( rotation[  4 ] - rotation[  1 ] );
		}
		else if( ( orientation[ 1 ] >= orientation[ 0 ] ) &&
				 ( orientation[ 1 ] >= orientation[ 2 ] ) &&
				 ( orientation[ 1 ] >= orientation[ 3 ] ) ) 
		{
			orientation[ 0 ] *= sign( rotation[  9 ] - rotation[  6 ] );
			orientation[ 2 ] *= sign( rotation[  4 ] + rotation[  1 ] );
			orientation[ 3 ] *= sign( rotation[  2 ] + rotation[  8 ] );
		}
		else if( ( orientation[ 2 ] >= orientation[ 0 ] ) &&
				 ( orientation[ 2 ] >= orientation[ 1 ] ) &&
				 ( orientation[ 2 ] >= orientation[ 3 ] ) ) 
		{
			orientation[ 0 ] *= sign( rotation[  2 ] - rotation[  8 ] );
			orientation[ 1 ] *= sign( rotation[  4 ] + rotation[  1 ] );
			orientation[ 3 ] *= sign( rotation[  9 ] + rotation[  6 ] );
		}
		else if( ( orientation[ 3 ] >= orientation[ 0 ] ) &&
				 ( orientation[ 3 ] >= orientation[ 1 ] ) &&
				 ( orientation[ 3 ] >= orientation[ 2 ] ) ) 
		{
			orientation[ 0 ] *= sign( rotation[  4 ] - rotation[  1 ] );
			orientation[ 1 ] *= sign( rotation[  8 ] + rotation[  2 ] );
			orientation[ 2 ] *= sign( rotation[  9 ] + rotation[  6 ] );
		}		

		// orientation is a shared field that the next event rewrites, so the runnable sends a copy.
		final float[] sent = orientation.clone();
		MabActivity.getInstance().runOnRenderThread(new Runnable() 
		{
			public void run() 
			{
				nativeUpdateOrientation( thiz, sent[ 0 ], sent[ 1 ], sent[ 2 ], sent[ 3 ] );
			}   
        });
	}
    
    /**
     * Zero counts as positive, so a zero difference leaves a component's sign unchanged.
     */
    private float sign(float f) 
    {
        return f < 0 ? -1.0f : 1.0f;
    }
    
    /**
     * Pause and destroy detach without clearing enabled, so a later resume reattaches listeners
     * only for an object that was started.
     */
    public void onPause() 
    {
        if (enabled) 
        {
            Detach();
        }
    }

    public void onResume() 
    {
        if (enabled) 
        {
            Attach();
        }
    }
    
    public void onDestroy() 
    {
        if (enabled) 
        {
            Detach();
        }
    }   
    
    final native void nativeUpdateOrientation(long thiz, float w, float x, float y, float z);
}
