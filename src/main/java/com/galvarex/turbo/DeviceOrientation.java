/*
 * Turns acceleration or gravity readings, together with magnetic field readings, into smoothed
 * yaw, pitch and roll values and posts each update to native code on the render thread.
 * onSensorChanged dispatches by sensor type. accel and grav both fill m_lastAccels, and mag runs
 * computeOrientation once an acceleration sample exists. After the first gravity event,
 * m_useGravity stays true and accelerometer events are ignored. registerListeners records the
 * display rotation and subscribes three sensors; pause unregisters, resume re-registers only while
 * enabled, and Destroy detaches from activity events and unregisters.
 */
package com.galvarex.turbo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.galvarex.MabActivity;

public class DeviceOrientation implements SensorEventListener {

	long                  thiz = 0;
	boolean               enabled = false;
	boolean               m_useGravity = false;
	/**
	 * Read only in registerListeners, so a rotation change is picked up only when listeners are
	 * registered again, for example on resume.
	 */
	private int 		  rotation = 0;

	private MabActivity   activity = null;
	SensorManager         m_sensorManager;
	float                 m_lastAccels[];
	float                 m_lastMagFields[];
	/**
	 * Sixteen entries is the 4x4 form that getRotationMatrix and remapCoordinateSystem accept.
	 */
	private float[]       m_rotationMatrix = new float[16];
	private float[]       m_finalRotationMatrix = new float[16];
	private float[]       m_orientation = new float[4];
	/**
	 * Each update moves 20% of the way toward the new reading: with last 0 and input 1, the result
	 * is 0.2.
	 */
	static final float    ALPHA = 0.2f;
	static final float    EPSILON = 0.05f; 

	/**
	 * These hold the filtered values, and the posted runnables read them when they run, not when
	 * they are posted.
	 */
	float m_lastPitch = 0;
	float m_lastYaw =0 ;
	float m_lastRoll = 0;


	public DeviceOrientation(long zthiz)
	{
		thiz=zthiz;
		activity = MabActivity.getInstance();
		m_sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		MabActivity.OnPause.add(this, "onPause");
		MabActivity.OnResume.add(this, "onResume");
		MabActivity.OnDestroy.add(this, "onDestroy");
	}

	private void accel(SensorEvent event)
	{
		if(!m_useGravity)
		{
			if (m_lastAccels == null) {
				m_lastAccels = new float[3];
			}
			// Only the first three values are copied, so longer event arrays are fine.
			System.arraycopy(event.values, 0, m_lastAccels, 0, 3);
		}
	}


	final native void nativeUpdateOrientation(long nativeRef, float yaw, float pitch, float roll);

	private void ori(SensorEvent event)
	{
		// Writes scaled raw readings into the same fields that computeOrientation continues
		// filtering from.
		m_lastYaw = event.values[0]*0.01745328f;
		m_lastPitch = event.values[1]*0.01745328f;
		m_lastRoll = event.values[2]*0.01745328f;
		activity.runOnRenderThread(new Runnable() {
		    public void run() {
		    			nativeUpdateOrientation(thiz, m_lastYaw , m_lastPitch,m_lastRoll);
		    }
		});
	}

	private void grav(SensorEvent event)
	{
		m_useGravity = true;
		if (m_lastAccels == null) {
			m_lastAccels = new float[3];
		}
		System.arraycopy(event.values, 0, m_lastAccels, 0, 3);
	}

	private void mag(SensorEvent event)
	{
		if (m_lastMagFields == null) {
			m_lastMagFields = new float[3];
		}
		System.arraycopy(event.values, 0, m_lastMagFields, 0, 3);
		if (m_lastAccels != null) {
			computeOrientation();
		}
	}

	void Destroy()	
	{
		thiz = 0;
		MabActivity.OnPause.remove(this, "onPause");
		MabActivity.OnResume.remove(this, "onResume");
		MabActivity.OnDestroy.remove(this, "onDestroy");
		unregisterListeners();
	}

	private float lowPass( float input, float last ) 
	{
		return last + ALPHA * (input - last);
	}

	private void computeOrientation() 
	{
		// getRotationMatrix returns false when it cannot build a matrix from the two samples;
		// nothing is posted then.
		if (SensorManager.getRotationMatrix(m_rotationMatrix, null, m_lastAccels, m_lastMagFields)) 
		{
			//remap the coordinate systems so that we can get correct pitch, yaw and roll
			switch(rotation)
			{
			// Axes are remapped to match the screen rotation, so the angles follow the displayed
			// orientation.
			case Surface.ROTATION_90:
				SensorManager.remapCoordinateSystem(m_rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, m_finalRotationMatrix);
				SensorManager.getOrientation(m_finalRotationMatrix, m_orientation);

				// grab z for usage in eye space
				m_orientation[2] = m_finalRotationMatrix[8];
				break;
			case Surface.ROTATION_180:
				SensorManager.remapCoordinateSystem(m_rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, m_finalRotationMatrix);
				SensorManager.getOrientation(m_finalRotationMatrix, m_orientation);

				// grab z for usage in eye space
				m_orientation[2] = m_finalRotationMatrix[8];
				break;
			case Surface.ROTATION_270:
				SensorManager.remapCoordinateSystem(m_rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, m_finalRotationMatrix);
				SensorManager.getOrientation(m_finalRotationMatrix, m_orientation);

				// grab z for usage in eye space
				m_orientation[2] = m_finalRotationMatrix[8];
				break;
			default:
				SensorManager.getOrientation(m_rotationMatrix, m_orientation);

				// grab z for usage in eye space
				m_orientation[2] = m_rotationMatrix[8];
				break;
			}

			// The previous values are copied first because the three assignments below overwrite
			// the fields.
			float oldyaw = m_lastYaw;
			float oldpitch = m_lastPitch;
			float oldroll = m_lastRoll;

			// Yaw wraps at plus and minus pi: it is filtered the shorter way round, then kept in that range.
			float yaw = oldyaw + (float)Math.IEEEremainder(m_orientation[0] - oldyaw, 2 * Math.PI);
			// Example: with an old yaw of 3.1 and a new reading of -3.1, the difference wraps to
			// about 0.083, giving yaw 3.183. The filtered value is about 3.117, which stays inside
			// plus or minus pi, instead of swinging by almost 2 pi.
			m_lastYaw=(float)Math.IEEEremainder(lowPass(yaw,oldyaw), 2 * Math.PI);
			m_lastPitch=lowPass(m_orientation[1],oldpitch);
			// Index 2 holds the matrix element stored above, and it is filtered the same way as
			// the angles.
			m_lastRoll=lowPass(m_orientation[2],oldroll);

			activity.runOnRenderThread(new Runnable() {
				public void run() {
					nativeUpdateOrientation(thiz, m_lastYaw , m_lastPitch,m_lastRoll);
				}
			});
		}
	}	

	public void registerListeners() 
	{
		enabled = true;
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Snapshot of the current rotation, used by every later computeOrientation call.
		rotation = display.getRotation();
		m_sensorManager.registerListener(this, m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
		m_sensorManager.registerListener(this, m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		// On a device without a gravity sensor no grav events arrive, and accelerometer samples
		// keep feeding m_lastAccels.
		m_sensorManager.registerListener(this, m_sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_GAME);
	}

	public void unregisterListeners() 
	{
		m_sensorManager.unregisterListener(this);
		enabled = false;
	}

	public void onPause() 
	{
		// enabled is left set here, so onResume can register again.
		m_sensorManager.unregisterListener(this);
	}

	public void onResume() 
	{
		if (enabled) {
			registerListeners();
		}
	}

	public void onDestroy() 
	{
		m_sensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) 
	{
		// Each event type matches at most one branch.
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			accel(event);
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) 
			mag(event);
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) 
			ori(event);
		if (event.sensor.getType() == Sensor.TYPE_GRAVITY)
			grav(event);

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}


}
