/*
 * Connects cloud-message registration and incoming pushes to a native object identified by thiz.
 * Registration runs on a background task started from the UI thread, retrying with growing delays,
 * and hands the resulting id to native code on the render thread. While the activity is resumed,
 * the instance listens to OnPushRecieved, so pushes reach native code instead of becoming
 * notifications; pausing detaches it. Destroy zeroes the handle and removes every subscription.
 */
package com.galvarex;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class MabPushNotifications {
	String registration_id = null;
	GoogleCloudMessaging gcm = null;
	String sender_id = null;
	private boolean event_attached = false;
	long thiz = 0;

	private void Register() {
		if (sender_id == null)
			return;
		MabActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Void, String, String>() {
					@Override
					protected String doInBackground(Void... params) {

						// Delays double before each sleep and cap at 120 s: 10, 20, 40, 80, then
						// 120 s for each later failure, up to 50 attempts.
						final int max_retries = 50;
						int timeout = 5;
						MabLog.msg("MabPushNotifications::Register sender id: "
								+ sender_id);
						for (int attempt = 0; attempt < max_retries; attempt++) {
							MabLog.msg("MabPushNotifications::Register attempting to register #"
									+ (attempt + 1));
							try {
								if (gcm == null) {
									// The client is created lazily from the application context
									// and reused across retries.
									gcm = GoogleCloudMessaging.getInstance(MabActivity
											.getInstance().getApplication()
											.getApplicationContext());
								}
								return gcm.register(sender_id);
							} catch (Exception e) {
								timeout *= 2; // Exponential timeout up to 120s
								if (timeout > 120)
									timeout = 120;
								MabLog.msg("MabPushNotifications::Register "
										+ e.toString() + ". Retrying in "
										+ timeout + " s");
								try {
									Thread.sleep(timeout * 1000);
								} catch (Exception e1) {
								}
								continue;
							}
						}
						MabLog.msg("MabPushNotifications::Register giving up");
						return null;
					}

					@Override
					protected void onPostExecute(String regid) {
						// A null id means every attempt failed, so nothing is reported.
						if (regid != null) {
							OnDeviceRegistration(regid);
						}
					}
				}.execute(null, null, null);
			}
		});
	}

	final native void nativeOnDeviceRegistration(long lthiz, String registrationId);

	final native void nativeOnPushRecieved(long lthiz, String deep_link);

	/**
	 * Subscribes immediately, so event_attached starts true; OnPause and OnResume then toggle only
	 * the push subscription.
	 */
	public MabPushNotifications(long lthiz, String sid) {
		sender_id = sid;
		thiz = lthiz;
		MabPushNotificationReceiver.OnPushRecieved.add(this, "OnPushRecieved");
		event_attached = true;
		MabActivity.OnPause.add(this, "OnPause");
		MabActivity.OnResume.add(this, "OnResume");

		MabLog.msg("MabPushNotifications::MabPushNotifications " + sid
				+ ", event_attached: " + event_attached);
	}

	public void OnPause() {
		MabLog.msg("MabPushNotifications::OnPause() event_attached:" + event_attached);
		if (event_attached) {
			MabPushNotificationReceiver.OnPushRecieved.remove(this,
					"OnPushRecieved");
			event_attached = false;
		}
	}

	public void OnResume() {
		MabLog.msg("MabPushNotifications::OnResume() event_attached:" + event_attached);		
		if (!event_attached) {
			MabPushNotificationReceiver.OnPushRecieved.add(this,
					"OnPushRecieved");
			event_attached = true;
		}
	}

	public void Destroy() {
		thiz = 0;
		MabPushNotificationReceiver.OnPushRecieved.remove(this, "OnPushRecieved");
		MabActivity.OnPause.remove(this, "OnPause");
		MabActivity.OnResume.remove(this, "OnResume");
	}

	public void OnDeviceRegistration(String regid) {
		registration_id = regid;
		MabLog.msg("MabPushNotifications::OnDeviceRegistration(): "
				+ registration_id);

		// The id is kept in the field and delivered on the render thread, where native code is
		// called with the stored handle.
		MabActivity.getInstance().runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeOnDeviceRegistration(thiz, registration_id);
			}
		});
	}

	public void OnPushRecieved(String deep_link) {
		MabLog.msg("MabPushNotifications::OnPushRecieved(): " + deep_link);
		MabActivity.getInstance().runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeOnPushRecieved(thiz, deep_link);
			}
		});
	}

}
