/*
 * Schedules and cancels one-shot local notifications through AlarmManager. Callers fill the fields
 * with the setters, then Submit builds a broadcast intent to MabPushNotificationReceiver that
 * carries a JSON payload, and sets an alarm for it. Cancel rebuilds an intent with the same data
 * URI so that the matching pending intent can be found. Both do their work on the UI thread
 * through the activity instance.
 */
package com.galvarex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class MabLocalPushNotification {

	/**
	 * Absolute wall-clock time in milliseconds, set by SetTime; it stays 0 until SetTime is
	 * called.
	 */
	long time = 0;
	int badge_number = 0;
	String title = null;
	String message = null;
	String sound_path = null;
	int notificationId = 0;
	
	private static final String NOTIFICATION_DATA_URI = "galvarex://notify?notificationId=";
	
	public static void Cancel(final int notificationId)
	{
		MabActivity.getInstance().runOnUiThread(new Runnable()
		{
			public void run() {
				Context applicationContext = MabActivity.getInstance().getApplication().getApplicationContext();

				Intent myIntent = new Intent( applicationContext, MabPushNotificationReceiver.class );
				// The id in the data URI gives each notification id its own PendingIntent, because
				// extras are ignored when intents are matched.
				myIntent.setData(Uri.parse(NOTIFICATION_DATA_URI + notificationId));
				
				// Flags of 0 look up the pending intent that matches this id's intent, and cancel
				// then removes any alarm set with it.
				PendingIntent orig_pending_intent = PendingIntent.getBroadcast( applicationContext, 0, myIntent, 0 );
				if( orig_pending_intent != null ) {
					AlarmManager alarmManager = (AlarmManager)applicationContext.getSystemService( Context.ALARM_SERVICE );
					alarmManager.cancel( orig_pending_intent );
					MabLog.msg("Cancelled Notification: " + notificationId);
				}
			}
		});
	}
	
	public void Cancel()
	{
		MabLocalPushNotification.Cancel(notificationId);
	}
	
	public void SetBadgeNumber(int badgeNumber)
	{
		badge_number = badgeNumber;
	}
	
	public void SetContent(String title, String message, int notificationId)
	{
		this.title = title;
		this.message = message;
		this.notificationId = notificationId;
	}
	
	public void SetIdentifier(int notificationId)
	{
		this.notificationId = notificationId;
	}

	public void SetSoundPath(String soundPath)
	{
		this.sound_path = soundPath;
	}
	
	public void SetTime(long time)
	{
		// Turns a delay into an absolute time: a delay of 5000 taken at now = 1,000,000 ms gives
		// 1,005,000.
		this.time = Calendar.getInstance().getTimeInMillis() + time;
	}
	
	public void Submit()
	{
		MabActivity.getInstance().runOnUiThread(new Runnable()
		{
			public void run() {
				try {
					Context applicationContext = MabActivity.getInstance().getApplication().getApplicationContext();

					Intent myIntent = new Intent( applicationContext, MabPushNotificationReceiver.class );
					myIntent.setData(Uri.parse(NOTIFICATION_DATA_URI + notificationId));
					
					JSONObject payload = new JSONObject();
					payload.put( "title", title );
					payload.put( "message", message );
					payload.put( "notification_id", notificationId );
					payload.put( "badge_number", badge_number );
					// The sound key is left out for a null or empty path.
					if ( (sound_path != null) && !sound_path.isEmpty() )
						payload.put( "sound", sound_path );
					
					myIntent.putExtra("msg", payload.toString());
					myIntent.putExtra("local_notification", true);
					// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent for
					// the same id, so submitting again updates the payload.
					PendingIntent pending_intent = PendingIntent.getBroadcast( applicationContext, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT );
					AlarmManager am = (AlarmManager)applicationContext.getSystemService(Context.ALARM_SERVICE);
					// RTC alarms do not wake the device; a sleeping device gets the alarm when it
					// next wakes.
					am.set( AlarmManager.RTC, time, pending_intent );
					
					MabLog.msg( "Creating alarm notification, title: " + title + ", message: " + message + ", time: " + Long.toString( time ) + ", Id:" + notificationId );
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(Exception e) {
					MabLog.err( "Failed to create alarm notification: " + e );
				}
			}
		});
	}

}
