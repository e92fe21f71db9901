/*
 * Checks the static entry points the engine reaches (Natives, MabSystemInformation,
 * SIFCarrierDetect, SIFWebBrowse) against a launched SIFActivity. call invokes a static method by
 * name, private ones included, as JNI would. Processes and ThisProcess fix the memory figures the
 * framework reports, while Robolectric's shadows of settings, telephony, package manager, audio
 * and backup supply or record the rest. The last test also calls several entry points after the
 * activity is destroyed and MabActivity.getInstance() is null.
 */
package com.galvarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDebug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

/** The services the engine calls over JNI (Natives, SIFStoredValues, MabSystemInformation, ...). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineServicesTest.Processes.class, EngineServicesTest.ThisProcess.class})
public class EngineServicesTest {
    /** The device's memory figures: each listed process uses pid x 100 kB, this one 7 kB. */
    @Implements(ActivityManager.class)
    public static class Processes extends ShadowActivityManager {
        /**
         * Only pids[0] is read and a single MemoryInfo is returned. The expected 300 kB for pids 1
         * and 2 (100 + 200) therefore holds when each pid is queried on its own.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = pids[0] * 100;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Implements(Debug.class)
    public static class ThisProcess extends ShadowDebug {
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            // Only nativePss is set, so TaskMemoryUsed should give 7 kB × 1024 = 7168 bytes.
            info.nativePss = 7;
        }
    }

    /** Calls a static method as JNI does, private ones included. */
    static Object call(Class<?> owner, String name, Object... args) throws Exception {
        // Takes the first declared method with the name, whatever its parameters; Method.invoke
        // unboxes the arguments.
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                // The null receiver works because only static methods are called here; private
                // ones need setAccessible first.
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static ActivityController<SIFActivity> launch() throws Exception {
        return Launch.game();
    }

    @Test
    public void storedValuesOutliveARelaunchAndOneCanBeRemoved() throws Exception {
        SIFStoredValues.CleanUp();
        ActivityController<SIFActivity> first = launch();
        call(Natives.class, "SetStoredInt", "i", 42);
        call(Natives.class, "SetStoredLongLong", "l", 1L << 40);
        call(Natives.class, "SetStoredFloat", "f", 2.5f);
        call(Natives.class, "SetStoredBool", "b", true);
        call(Natives.class, "SetStoredString", "s", "text");
        call(Natives.class, "BackupStoredValues");
        // BackupStoredValues tells the backup manager that data changed, as its shadow reports.
        assertTrue(shadowOf(new BackupManager(first.get())).isDataChanged());
        // The first activity is fully destroyed before the relaunch, so the reads below come from
        // storage.
        first.pause().stop().destroy();

        Launch.game();
        assertEquals(42, call(Natives.class, "GetStoredInt", "i"));
        assertEquals(1L << 40, call(Natives.class, "GetStoredLongLong", "l"));
        assertEquals(2.5f, call(Natives.class, "GetStoredFloat", "f"));
        assertEquals(true, call(Natives.class, "GetStoredBool", "b"));
        assertEquals("text", call(Natives.class, "GetStoredString", "s"));

        call(Natives.class, "RemoveStoredValue", "i");
        // A removed key, or one never set, reads as the type's zero: 0, 0L, 0.0f, false and "".
        // Removing one key leaves the others.
        assertEquals(0, call(Natives.class, "GetStoredInt", "i"));
        assertEquals("text", call(Natives.class, "GetStoredString", "s"));
        assertEquals(0L, call(Natives.class, "GetStoredLongLong", "unset"));
        assertEquals(0.0f, call(Natives.class, "GetStoredFloat", "unset"));
        assertEquals(false, call(Natives.class, "GetStoredBool", "unset"));
        assertEquals("", call(Natives.class, "GetStoredString", "unset"));
    }

    @Test
    public void systemInformationInItsFixedOrder() throws Exception {
        ActivityController<SIFActivity> controller = launch();
        SIFActivity game = controller.get();
        // Fixing ANDROID_ID and ADB_ENABLED makes slots 10 and 15 known: "abc" and "1".
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        Settings.Global.putInt(game.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        String[] info = (String[]) call(Natives.class, "GetSystemInformation");

        // Sixteen slots in a fixed order. Slot 7 is taken from the result itself and checked only
        // by its pattern; slot 9 is a fixed 40-digit hex value while the id is "abc".
        assertArrayEquals(new String[] {System.getProperty("os.version").trim(), Build.VERSION.INCREMENTAL.trim(), "35",
                Build.DEVICE.trim(), Build.MODEL.trim(), Build.FINGERPRINT.trim(), Locale.getDefault().getCountry(), info[7],
                "1.0", "a9993e364706816aba3e25717850c26c9cd0d89d", "abc", Build.MANUFACTURER.trim(), Build.BRAND.trim(),
                Build.HARDWARE.trim(), Build.TAGS.trim(), "1"}, info);
        // Slot 7 is two digits, dash, two digits, dash, four digits, a space, then hours and
        // minutes.
        assertTrue(info[7], info[7].matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));

        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // With no id, or with an empty one, slot 9 falls back to Build.FINGERPRINT.
        assertEquals(Build.FINGERPRINT, ((String[]) call(Natives.class, "GetSystemInformation"))[9]);
        // An empty id read from the settings (a string of its own, as on a device) is no id either.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, new String());
        assertEquals(Build.FINGERPRINT, ((String[]) call(Natives.class, "GetSystemInformation"))[9]);

        // With no activity: the defaults.
        controller.pause().stop().destroy();
        info = (String[]) call(Natives.class, "GetSystemInformation");
        // Without an activity, slots 8, 10 and 15 take "0.0.0", null and "0", and slot 9 is the
        // fingerprint.
        assertEquals(Arrays.asList("0.0.0", Build.FINGERPRINT, null, "0"), Arrays.asList(info[8], info[9], info[10], info[15]));

        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.CANADA_FRENCH);
        try {
            // Only the language is returned: "fr" for Canadian French. The finally restores the
            // JVM default for later tests.
            assertEquals("fr", call(Natives.class, "GetDefaultLocale"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void memoryFiguresInBytes() throws Exception {
        SIFActivity game = launch().get();
        ActivityManager.RunningAppProcessInfo one = new ActivityManager.RunningAppProcessInfo("one", 1, null);
        ActivityManager.RunningAppProcessInfo two = new ActivityManager.RunningAppProcessInfo("two", 2, null);
        // Two running processes with pids 1 and 2, which the Processes shadow reports as 100 and
        // 200 kB.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(one, two));
        String first;
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            first = meminfo.readLine();
        }
        // The first /proc/meminfo line with every non-digit removed, in kB, times 1024. For
        // example, "MemTotal: 16384000 kB" gives 16777216000 bytes.
        long total = Long.parseLong(first.replaceAll("\\D", "")) * 1024;

        assertEquals(total, call(MabSystemInformation.class, "TotalRamSize"));
        // Used is the sum over the listed processes, 300 kB × 1024, and available is total minus
        // used.
        assertEquals(300L * 1024, call(MabSystemInformation.class, "MemoryUsed"));
        assertEquals(total - 300L * 1024, call(MabSystemInformation.class, "MemoryAvailable"));
        assertEquals(7L * 1024, call(MabSystemInformation.class, "TaskMemoryUsed"));
    }

    @Test
    public void carrierIsTheNetworkOperatorOrElseTheSimOperator() throws Exception {
        SIFActivity game = launch().get();
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("Sim");
        shadowOf(telephony).setNetworkOperatorName("Net");
        // The network name "Net" wins; with "Roaming" or an empty network name, the SIM name "Sim"
        // is returned.
        assertEquals("Net", SIFCarrierDetect.GetCarrierString());
        shadowOf(telephony).setNetworkOperatorName("Roaming");
        assertEquals("Sim", SIFCarrierDetect.GetCarrierString());
        shadowOf(telephony).setNetworkOperatorName("");
        assertEquals("Sim", SIFCarrierDetect.GetCarrierString());
    }

    @Test
    public void linksOpenInWhatHandlesThem() throws Exception {
        SIFActivity game = launch().get();
        String url = "http://example.com/page";
        // CanOpenURL is false until the package manager resolves an ACTION_VIEW intent for this
        // exact URL.
        assertFalse(SIFWebBrowse.CanOpenURL(url));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        assertTrue(SIFWebBrowse.CanOpenURL(url));

        // Each way of opening a link starts an ACTION_VIEW activity with the URL as its data, and
        // assertView takes these starts in order.
        SIFWebBrowse.LaunchWebBrowserWithURL(url);
        assertView(game, url);
        call(Natives.class, "OpenURL", "http://example.com/other");
        assertView(game, "http://example.com/other");
        MabActivity.upgradeURL = "http://example.com/upgrade";
        try {
            call(Natives.class, "OpenUpgradeURL");
            assertView(game, "http://example.com/upgrade");
            MabActivity.upgradeURL = new String(); // an empty URL from the engine opens nothing
            call(Natives.class, "OpenUpgradeURL");
            MabActivity.upgradeURL = null; // nor one it never set
            call(Natives.class, "OpenUpgradeURL");
            // Neither the empty nor the null upgrade URL started anything. The finally clears the
            // static so it cannot reach other tests.
            assertNull(shadowOf(game).getNextStartedActivity());
        } finally {
            MabActivity.upgradeURL = null;
        }
    }

    static void assertView(SIFActivity game, String url) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts; it gives null once none are left.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void bridgesReachTheActivityWhileItLives() throws Exception {
        ActivityController<SIFActivity> controller = launch();
        SIFActivity game = controller.get();
        call(Natives.class, "KeepScreenOn", true);
        // wake_lock is held while KeepScreenOn is true and released when it is false.
        assertTrue(game.wake_lock.isHeld());
        call(Natives.class, "KeepScreenOn", false);
        assertFalse(game.wake_lock.isHeld());

        call(Natives.class, "DisplayLoadingWheel", true, 0.5f);
        assertTrue(game.isLoadingWheelVisible());
        call(Natives.class, "DisplayLoadingWheel", false, 0.5f);
        assertFalse(game.isLoadingWheelVisible());

        assertEquals(true, call(Natives.class, "RequestAudioFocus"));
        android.media.AudioManager audio = (android.media.AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        call(Natives.class, "AbandonAudioFocus");
        // Abandoning releases the same listener the focus request registered.
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());

        call(Natives.class, "QuitApp");
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        // Once QuitApp has finished the activity and it is destroyed, getInstance is null.
        assertNull(MabActivity.getInstance());
        // With no activity these bridges must return without throwing, since call would pass any
        // exception up and fail the test.
        call(Natives.class, "KeepScreenOn", true);
        call(Natives.class, "DisplayLoadingWheel", true, 0.5f);
        call(Natives.class, "OpenURL", "http://example.com/");
        call(Natives.class, "OpenUpgradeURL");
    }
}
