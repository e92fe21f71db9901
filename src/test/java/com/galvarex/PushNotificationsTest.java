/*
 * Tests push delivery through MabPushNotifications and its broadcast receiver, and scheduled local
 * notifications through MabLocalPushNotification. A push is a GCM receive broadcast with a JSON
 * "msg". While a live MabPushNotifications listens and the game is not paused, its deep link goes
 * to the engine through the ShadowPush native hooks. Otherwise it is posted as a system
 * notification. Local notifications set an RTC alarm that posts the notification when it fires.
 * Shared static state is reset around each test: ShadowPush.calls and the receiver's
 * OnPushRecieved event before, and the MabActivity pause/resume listeners of every instance made
 * through create() after.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushNotificationsTest.ShadowPush.class)
public class PushNotificationsTest {
    /** The engine's side: records what reaches it. */
    @Implements(MabPushNotifications.class)
    public static class ShadowPush {
        /**
         * Static, so entries from all instances and tests collect here until reset clears them.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void nativeOnDeviceRegistration(long thiz, String id) {
            // Records the instance handle with the registration id, so tests can tell which
            // instance was told.
            calls.add("registered " + thiz + " " + id);
        }

        @Implementation
        protected void nativeOnPushRecieved(long thiz, String deepLink) {
            // Records the handle and the deep link taken from the push JSON.
            calls.add("push " + thiz + " " + deepLink);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Keeps every instance made through create() so detach can unhook each from the static
     * activity events.
     */
    private final List<MabPushNotifications> created = new ArrayList<>();

    @Before
    public void reset() {
        ShadowPush.calls.clear();
        // A fresh event drops the listeners of earlier tests, so a push only reaches instances of
        // the running test.
        MabPushNotificationReceiver.OnPushRecieved = new MabEvent<String, Void, Void, Void>();
    }

    @After
    public void detach() {
        for (MabPushNotifications push : created) {
            // Removed by object and method name. Without this, pause/resume in later tests would
            // still reach these instances through the static events.
            MabActivity.OnPause.remove(push, "OnPause");
            MabActivity.OnResume.remove(push, "OnResume");
        }
    }

    private MabPushNotifications create(long handle, String senderId) {
        MabPushNotifications push = new MabPushNotifications(handle, senderId);
        created.add(push);
        return push;
    }

    private void push(String msg) {
        // setPackage limits delivery to this app's receivers, and idle() lets the broadcast be
        // handled before the caller asserts.
        app.sendBroadcast(new Intent(GoogleCloudMessaging.ACTION_RECEIVE).setPackage(app.getPackageName()).putExtra("msg", msg));
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void registrationHandsTheIdToTheEngine() throws Exception {
        Launch.game();
        // AsyncTask work then runs on the calling thread, so each registration completes inside
        // its invoke call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Register is reached by reflection and made accessible before invoking.
        Method register = MabPushNotifications.class.getDeclaredMethod("Register");
        register.setAccessible(true);

        register.invoke(create(7, "1234"));
        // A null sender id registers nothing, so only handle 7 appears in the expected list.
        register.invoke(create(8, null));
        idle();

        // The expected id comes from registering the same sender id again through the same GCM
        // instance.
        String id = GoogleCloudMessaging.getInstance(app).register("1234");
        assertEquals(List.of("registered 7 " + id), ShadowPush.calls);
    }

    @Test
    public void pushWhileRunningReachesTheEngineExceptWhilePaused() throws Exception {
        ActivityController<SIFActivity> game = Launch.game();
        MabPushNotifications push = create(9, "1234");
        String msg = "{\"title\":\"Sale\",\"message\":\"Half price\",\"deep_link\":\"turbo://shop\"}";

        push(msg);
        // With the game running, the deep link goes to the engine and no notification is posted.
        assertEquals(List.of("push 9 turbo://shop"), ShadowPush.calls);
        assertEquals(0, shadowOf(notifications()).size());

        // While paused the push skips the engine: the call count stays at 1, and one notification
        // appears instead.
        game.pause();
        push(msg);
        assertEquals(1, ShadowPush.calls.size());
        assertEquals(1, shadowOf(notifications()).size());

        // Resuming restores delivery to the engine, so the same message yields a second identical
        // entry.
        game.resume();
        push(msg);
        assertEquals(List.of("push 9 turbo://shop", "push 9 turbo://shop"), ShadowPush.calls);

        // Destroyed, it takes no more pushes, even after a resume: they become notifications.
        push.Destroy();
        game.pause().resume();
        // This message has no deep link but sets notification_id 2, so the notification is found
        // under that id.
        push("{\"title\":\"Sale\",\"message\":\"Half price\",\"notification_id\":2}");
        assertEquals(2, ShadowPush.calls.size());
        assertNotNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void pushWhileNothingListensPostsANotification() {
        // No game is launched and no instance exists, so nothing listens and the push becomes
        // notification 5.
        push("{\"title\":\"Sale\",\"message\":\"Half price\",\"deep_link\":\"turbo://shop\",\"notification_id\":5,"
                + "\"badge_number\":\"3\",\"sound\":\"sounds/horn.ogg\"}");

        Notification n = shadowOf(notifications()).getNotification(5);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Half price", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // badge_number arrives as the string "3" and is shown as the info text.
        assertEquals("3", n.extras.getString(Notification.EXTRA_INFO_TEXT));
        assertEquals(com.galvarex.turbo.R.drawable.small_icon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // defaults is exactly DEFAULT_LIGHTS, while the sound comes from the JSON path, checked
        // two lines below.
        assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("sounds/horn.ogg", n.sound.getPath());

        // Tapping opens SIFActivity with ACTION_VIEW and the deep link as its data.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SIFActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("turbo://shop"), tap.getData());
    }

    @Test
    public void receiverRules() {
        // Truncated JSON, a message without a title, and a direct broadcast to the receiver class
        // without the GCM action: none of the three posts a notification.
        push("{\"title\":");
        push("{\"message\":\"No title\"}");
        app.sendBroadcast(new Intent(app, MabPushNotificationReceiver.class).putExtra("msg", "{\"title\":\"Not a push\"}"));
        idle();
        assertEquals(0, shadowOf(notifications()).size());

        // No message: the app string named by loc; a missing activity class falls back to the launch activity.
        push("{\"title\":\"Sale\",\"loc\":\"retry\",\"activity\":\"com.galvarex.NoSuchActivity\"}");
        // Without notification_id the notification is posted under id 1.
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("Retry", n.extras.getString(Notification.EXTRA_TEXT));
        // No sound key leaves the notification without a sound.
        assertNull(n.sound);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SIFActivity.class.getName(), tap.getComponent().getClassName());
        // With no deep link the tap intent is a plain ACTION_MAIN launch with no data.
        assertEquals(Intent.ACTION_MAIN, tap.getAction());
        assertNull(tap.getData());

        // The app string formatted with loc_args.
        push("{\"title\":\"Speed\",\"loc\":\"kilobytes_per_second\",\"loc_args\":[\"12.5\"],\"notification_id\":2}");
        // loc_args ["12.5"] fill the kilobytes_per_second app string, which yields "12.5 KB/s".
        assertEquals("12.5 KB/s", shadowOf(notifications()).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void localNotificationShowsItsLatestSubmissionWhenItsAlarmFires() throws Exception {
        Launch.game();
        MabLocalPushNotification local = new MabLocalPushNotification();
        local.SetContent("Lives low", "One life left", 7);
        local.SetTime(30000);
        // This first submission, 30 seconds ahead with id 7, is replaced by the second Submit for
        // the same id.
        local.Submit();
        local.SetContent("Lives full", "Come back and race", 7);
        // before and after bracket SetTime, not Submit, so the trigger is taken from the time
        // SetTime is called: with before = T, the trigger must lie in [T + 60000, after + 60000].
        long before = System.currentTimeMillis();
        local.SetTime(60000);
        long after = System.currentTimeMillis();
        local.SetBadgeNumber(3);
        local.SetSoundPath("engine.ogg");
        local.Submit();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // RTC means wall-clock time that does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= after + 60000);
        // Firing delivers the alarm's broadcast, and idle() lets it be handled before the
        // notification is read.
        alarms().fireAlarm(alarm);
        idle();

        Notification n = shadowOf(notifications()).getNotification(7);
        assertEquals("Lives full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and race", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("3", n.extras.getString(Notification.EXTRA_INFO_TEXT));
        assertEquals("engine.ogg", n.sound.getPath());
    }

    @Test
    public void cancelRemovesOnlyTheAlarmOfThatId() throws Exception {
        Launch.game();
        // Three slots so each index equals its notification id; slot 0 stays unused.
        MabLocalPushNotification[] locals = new MabLocalPushNotification[3];
        for (int id = 1; id <= 2; id++) {
            locals[id] = new MabLocalPushNotification();
            locals[id].SetContent("Title " + id, "Message " + id, id);
            locals[id].SetTime(60000);
            locals[id].Submit();
        }
        assertEquals(2, alarms().getScheduledAlarms().size());

        // The static Cancel takes only an id and leaves the other id's alarm scheduled.
        MabLocalPushNotification.Cancel(1);
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
        assertEquals(1, left.size());
        // The remaining alarm's PendingIntent carries a data URI with its id, which keeps the two
        // alarms apart.
        assertEquals("galvarex://notify?notificationId=2", shadowOf(left.get(0).operation).getSavedIntent().getDataString());

        // The instance form of Cancel removes its own alarm, leaving none.
        locals[2].Cancel();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }
}
