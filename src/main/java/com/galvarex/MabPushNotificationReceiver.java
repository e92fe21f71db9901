/*
 * Turns an incoming cloud message or local notification broadcast into either an in-app event or a
 * system notification. Settings are read from the receiver's manifest meta-data first, then
 * overridden by fields of the JSON in the "msg" extra. When OnPushRecieved has listeners, only the
 * deep link is passed to them and no notification is built. Otherwise a launch intent, pending
 * intent and notification are assembled and posted. Any failure is logged and ends the call
 * without setting the result code.
 */
package com.galvarex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MabPushNotificationReceiver extends BroadcastReceiver {
	/**
	 * Listeners receive the deep link string, which is empty when the payload has none; the
	 * listener count decides between the in-app path and a posted notification.
	 */
	static public MabEvent<String, Void, Void, Void> OnPushRecieved = new MabEvent<String, Void, Void, Void>();
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String messageType = gcm.getMessageType(intent);
		// Broadcasts that are neither cloud messages nor flagged with the local_notification extra
		// are ignored, leaving the result code untouched.
		if ("gcm".equals(messageType)
				|| intent.hasExtra("local_notification")) {
			try {
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// Meta-data comes from this receiver's own manifest entry; a missing entry throws
				// NameNotFoundException, handled below.
				Bundle b = context
						.getPackageManager()
						.getReceiverInfo(
								new ComponentName(context, this.getClass()
										.getCanonicalName()),
								PackageManager.GET_META_DATA).metaData;
				// The msg extra must hold a JSON object; malformed text throws JSONException
				// before anything is shown.
				String msg = intent.getExtras().getString("msg");
				JSONObject json = new JSONObject(msg);

				String activity = b.getString("activity");
				String icon = null;
				if (b.containsKey("small_icon"))
					icon = b.getString("small_icon");
				String largeIcon = null;
				if (b.containsKey("large_icon"))
					largeIcon = b.getString("large_icon");

				if (json.has("activity"))
					activity = json.getString("activity");

				// A generic icon sets both icons, then small_icon and large_icon override each
				// side; e.g. icon "a" with large_icon "b" gives small "a" and large "b".
				if (json.has("icon")) {
					icon = json.getString("icon");
					largeIcon = icon;
				}
				if (json.has("small_icon")) {
					icon = json.getString("small_icon");
				}
				if (json.has("large_icon")) {
					largeIcon = json.getString("large_icon");
				}

				// Defaults to default lights
				int defaults = Notification.DEFAULT_LIGHTS;
				if (json.has("defaults")) {
					defaults = json.getInt("defaults");
				}
				boolean auto_clear = true;
				if (json.has("auto_clear")) {
					auto_clear = json.getBoolean("auto_clear");
				}
				// Posting with an id already on screen replaces that notification, so pushes
				// without notification_id all share id 1.
				int notification_id = NOTIFICATION_ID;
				if (json.has("notification_id")) {
					notification_id = json.getInt("notification_id");
				}
				String badge_number = "";
				if (json.has("badge_number")) {
					badge_number = json.getString("badge_number");
				}

				String deep_link = "";
				if (json.has("deep_link")) {
					deep_link = json.getString("deep_link");
				}
				// title is required; if it is absent, JSONException drops the push.
				String title = json.getString("title");
				String message = "";
				if (json.has("message")) {
					message = json.getString("message");
				} else {
					// loc names a string resource; when no resource matches, the key text itself
					// becomes the message.
					if (json.has("loc")) {
						message = json.getString("loc");
						// now look up a local string
						int msg_id = context.getResources().getIdentifier(
								message, "string", context.getPackageName());
						if (msg_id != 0) {
							// we have a match!
							// check for any parameters
							if (json.has("loc_args")) {
								JSONArray loc_args = json
										.getJSONArray("loc_args");
								// Arguments fill the resource's format placeholders as strings,
								// e.g. "Level %1$s" with ["5"] gives "Level 5".
								String jargs[] = new String[loc_args.length()];
								for (int i = 0; i < loc_args.length(); ++i) {
									jargs[i] = loc_args.getString(i);
								}
								// replace the attributes
								message = context.getResources().getString(
										msg_id, (Object[]) jargs);
							} else {
								// just use the string data as is
								message = context.getResources().getString(
										msg_id);
							}
						}
					}
				}

				MabLog.msg("MabPushNotificationReceiver OnPushRecieved.listenerCount() = "
						+ OnPushRecieved.listenerCount());

				if (OnPushRecieved.listenerCount() > 0) {
					// The application is running so just trigger the event to
					// inform the application of the available deep_link
					OnPushRecieved.trigger(deep_link);
				} else {
					Intent launch_intent;
					try {
						Class<?> launchIntentClass = Class.forName(activity);
						launch_intent = new Intent(context, launchIntentClass);
					} catch (ClassNotFoundException e) {
						// if we fail to find the activity we will default to
						// the launch activity for the package so that the app
						// is still launched
						MabLog.msg("MabPushNotificationReceiver Failed to find class for activity: "
								+ activity + ", using getLaunchIntentForPackage instead");
						PackageManager manager = context.getPackageManager();
						// The package's launch intent is used when the named activity class can't
						// be loaded.
						launch_intent = manager.getLaunchIntentForPackage(context
								.getPackageName());
					}
					// attach the deep link, if there is one
					if (!deep_link.isEmpty()) {
						MabLog.msg("MabPushNotificationReceiver Deep link in push - "
								+ deep_link);
						// With a deep link, the intent becomes a VIEW action carrying the parsed
						// URI as its data.
						launch_intent.setData(Uri.parse(deep_link));
						launch_intent.setAction(Intent.ACTION_VIEW);
					}

					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, launch_intent, 0);

					Notification.Builder mBuilder = new Notification.Builder(
							context)
							.setAutoCancel(
									auto_clear)
							.setDefaults(defaults)
							.setContentTitle(title)
							.setStyle(new Notification.BigTextStyle()
									.bigText(message))
							.setContentText(message)
							.setContentInfo(badge_number)
							.setContentIntent(pendingIntent);
					if (icon != null && icon.isEmpty() == false) {
						mBuilder.setSmallIcon(context.getResources()
								.getIdentifier(icon, "drawable",
										context.getPackageName()));
					} else {
						MabLog.msg("MabPushNotificationReceiver A small icon must be specified in the AndroidManifest.xml or the notification will not be sent!!!");
					}
					if (largeIcon != null && largeIcon.isEmpty() == false) {
						Resources res = context.getResources();
						int resourceId = res.getIdentifier(largeIcon,
								"drawable", context.getPackageName());
						// getIdentifier returns 0 for an unknown name, so an unmatched large icon
						// is simply left out.
						if (resourceId != 0) // check that the resource ID is
												// valid
						{
							mBuilder.setLargeIcon(BitmapFactory
									.decodeResource(res, resourceId));
						}
					}

					if (json.has("sound")) {
						// The sound value is used only as the URI path, with no scheme or
						// authority.
						Uri.Builder builder = new Uri.Builder();
						builder.path(json.getString("sound"));
						Uri notificationSound = builder.build();
						mBuilder.setSound(notificationSound);
					}

					notificationManager.notify(notification_id, mBuilder.build());

					MabLog.msg("MabPushNotificationReceiver Notification created");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				MabLog.msg("MabPushNotificationReceiver error:" + e.toString());
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				MabLog.msg("MabPushNotificationReceiver error:" + e.toString());
				return;
			} catch (Exception e) {
				MabLog.msg("MabPushNotificationReceiver error:" + e.toString());
				return;
			}
			setResultCode(Activity.RESULT_OK);
		}
	}
}
