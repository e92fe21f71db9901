/*
 * Drives AnalyticsInterface and the Apsalar, Amazon and Splunk providers under Robolectric,
 * checking what reaches the SDK classes through their public fields. fromEngine runs calls on a
 * separate thread, as the engine does, and confirms that d.events and w.breadcrumbs stay unchanged
 * until idle() runs what was posted. errors() reads the error lines the game logs, which is how
 * calls made with no provider set are checked. launch empties d.events and d.attributes because
 * that static state carries over between tests.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.provider.Settings;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;
import com.apsalar.sdk.c;
import com.apsalar.sdk.d;
import com.splunk.mint.w;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private ActivityController<SIFActivity> game;

    @Before
    public void launch() throws Exception {
        game = Launch.game();
        d.events.clear();
        d.attributes.clear();
    }

    /** Calls as the engine does, from its own thread, then lets the UI thread run what was posted. */
    /** Calls from an engine thread: what reaches the Apsalar and Splunk SDKs waits for the UI thread. */
    private static void fromEngine(Runnable call) throws InterruptedException {
        // Sizes are taken before the call. Equal sizes after join show the SDK calls were posted
        // rather than made on the calling thread.
        int events = d.events.size(), breadcrumbs = w.breadcrumbs.size();
        Thread engine = new Thread(call);
        engine.start();
        engine.join();
        assertEquals(events, d.events.size());
        assertEquals(breadcrumbs, w.breadcrumbs.size());
        idle();
    }

    private static List<String> errors() {
        List<String> errors = new ArrayList<String>();
        // Only ERROR lines under the tag "mablog-java" count; other levels and tags are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mablog-java")) {
            if (item.type == android.util.Log.ERROR) {
                errors.add(item.msg);
            }
        }
        return errors;
    }

    @Test
    public void apsalarGetsTheEngineCallsOnceInitialised() throws Exception {
        // Drops any instance left by an earlier test so that no provider is set.
        AnalyticsInterface.CleanUp();
        final AnalyticsInterface analytics = AnalyticsInterface.GetInstance();
        fromEngine(() -> {
            analytics.StartSession();
            analytics.Event("boot", "game");
            analytics.EventWithIntArg("boot", "tries", 1, "id");
            analytics.EventWithJSONArg("boot", new JSONObject(), "id");
            analytics.EndSession();
            analytics.InitialiseKontagent("k", false, "12:00");
        });
        assertTrue(d.events.isEmpty());
        // Each of the five calls before InitialiseKontagent logs "No Analytics Implementation"
        // once, and nothing reaches d.events.
        assertEquals(5, Collections.frequency(errors(), "No Analytics Implementation"));
        assertTrue(errors().contains("Kontagent class not found"));

        fromEngine(() -> {
            analytics.InitialiseApsalar("app-key", "app-secret");
            analytics.StartSession();
            analytics.Event("race", "game");
            analytics.EventWithIntArg("lap", "number", 3, "id");
            analytics.EventWithFloatArg("lap", "seconds", 61.5f, "id");
            analytics.EventWithStringArg("car", "model", "coupe", "id");
        });
        assertTrue(d.sessionActive);
        assertEquals("app-key", d.key);
        assertEquals("app-secret", d.secret);
        assertSame(game.get(), c.a());
        assertEquals(List.of("race", "lap", "lap", "car"), d.events);
        // A plain Event carries no attributes, so index 0 is null. Int, float and string arguments
        // are keyed by the category, for example "number" to 3. The value 61.5 is exact in both
        // float and double, so the delta can be 0.
        assertNull(d.attributes.get(0));
        assertEquals(3, d.attributes.get(1).getInt("number"));
        assertEquals(61.5, d.attributes.get(2).getDouble("seconds"), 0);
        assertEquals("coupe", d.attributes.get(3).getString("model"));

        final JSONObject result = new JSONObject().put("place", 2);
        fromEngine(() -> {
            analytics.EventWithJSONArg("finish", result, "id");
            analytics.EndSession();
        });
        // The JSON object is passed through as the same instance.
        assertSame(result, d.attributes.get(4));
        assertFalse(d.sessionActive);
    }

    @Test
    public void apsalarSendsWholeBundlesAndReportsOnlyUsableIds() throws Exception {
        // GetApsalarID returns this ANDROID_ID while the info fields are as the test first finds
        // them.
        Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c");
        ApsalarAnalyticsProvider apsalar = new ApsalarAnalyticsProvider();
        apsalar.Init("app-key", "app-secret");
        apsalar.StartSession();
        Bundle bundle = new Bundle();
        bundle.putInt("coins", 40);
        bundle.putString("track", "dunes");
        // All of the bundle's entries land in one event's attributes.
        apsalar.EventWithBundle("reward", bundle);
        idle();
        assertEquals(40, d.attributes.get(0).getInt("coins"));
        assertEquals("dunes", d.attributes.get(0).getString("track"));

        assertEquals("3f2a9c", apsalar.GetApsalarID());
        c info = c.a(c.a());
        // Each change to Q or X below makes GetApsalarID return "None", including setting X back
        // to null.
        info.Q = "9774d56d682e549c";
        assertEquals("None", apsalar.GetApsalarID());
        info.Q = null;
        assertEquals("None", apsalar.GetApsalarID());
        info.Q = "3f2a9c";
        info.X = "IMEI";
        assertEquals("None", apsalar.GetApsalarID());
        info.X = null;
        assertEquals("None", apsalar.GetApsalarID());
    }

    @Test
    public void amazonRecordsEventsAndPurchasesAndSubmitsThemAtSessionEnd() throws Exception {
        AmazonAnalyticsProvider amazon = new AmazonAnalyticsProvider();
        amazon.Init("123456789012", "turbo-app", "us-east-1:pool", "unauth-role", "auth-role");
        // Fetches the manager by the app id given to Init. Its region, US_EAST_1, matches the
        // "us-east-1" prefix of the pool id.
        MobileAnalyticsManager manager = MobileAnalyticsManager.getOrCreateInstance(null, "turbo-app", null, null, null);
        assertTrue(manager.credentials instanceof CognitoCachingCredentialsProvider);
        assertEquals(Regions.US_EAST_1, manager.region);
        EventClient events = manager.getEventClient();
        // Cleared so that only events recorded by this test are counted.
        events.recorded.clear();
        amazon.StartSession();
        assertTrue(manager.getSessionClient().active);

        amazon.Event("race", "game");
        amazon.EventWithIntArg("lap", "number", 3, "arg");
        amazon.EventWithFloatArg("lap", "seconds", 61.5f, "arg");
        amazon.EventWithStringArg("car", "model", "coupe", "arg");
        Bundle bundle = new Bundle();
        bundle.putInt("i", 1);
        bundle.putFloat("f", 2.5f);
        bundle.putDouble("d", 3.25);
        bundle.putLong("l", 4L);
        bundle.putString("s", "five");
        amazon.EventWithBundle("bundle", bundle);
        amazon.EventWithJSONArg("json", new JSONObject().put("i", 1).put("f", (Object) 2.5f).put("d", 3.25)
                .put("l", 1L << 40).put("s", "five"), "arg");
        amazon.AmazonStoreMonetizationEvent("gems", "$0.99");
        amazon.GooglePlayMonetizationEvent("coins", "$1.99", "order-7");

        List<AnalyticsEvent> recorded = new ArrayList<AnalyticsEvent>(events.recorded);
        assertEquals(8, recorded.size());
        assertEquals("race", recorded.get(0).eventType);
        assertTrue(recorded.get(0).metrics.isEmpty() && recorded.get(0).attributes.isEmpty());
        // Int and float arguments become metrics stored as doubles, so 3 becomes 3.0, while a
        // string argument becomes an attribute.
        assertEquals(Map.of("number", 3.0), recorded.get(1).metrics);
        assertEquals(Map.of("seconds", 61.5), recorded.get(2).metrics);
        assertEquals(Map.of("model", "coupe"), recorded.get(3).attributes);
        for (AnalyticsEvent typed : recorded.subList(4, 6)) {
            // Bundle and JSON events both turn i, f and d into metrics and keep "s" as an
            // attribute. The long "l" is absent from the metrics, and the attributes hold "s" plus
            // one other entry.
            assertEquals(Map.of("i", 1.0, "f", 2.5, "d", 3.25), typed.metrics);
            assertEquals("five", typed.attributes.get("s"));
            assertEquals(2, typed.attributes.size());
        }
        // The Amazon purchase is recorded as attributes only. The Google Play purchase also
        // carries its transaction id and a quantity metric of 1.0.
        assertEquals(Map.of("store", "Amazon", "productId", "gems", "formattedItemPrice", "$0.99"),
                recorded.get(6).attributes);
        assertEquals("order-7", recorded.get(7).attributes.get("transactionId"));
        assertEquals(Map.of("quantity", 1.0), recorded.get(7).metrics);

        amazon.EndSession();
        assertFalse(manager.getSessionClient().active);
        // EndSession empties the recorded list, and the last 8 submitted events are the recorded
        // ones in the same order.
        assertTrue(events.recorded.isEmpty());
        assertEquals(recorded, events.submitted.subList(events.submitted.size() - 8, events.submitted.size()));
    }

    @Test
    public void amazonWithoutAClientOnlyLogs() throws Exception {
        AmazonAnalyticsProvider amazon = new AmazonAnalyticsProvider();
        // An empty app id makes Init fail and log an error; the session calls that follow must
        // still return without throwing.
        amazon.Init("123456789012", "", "us-east-1:pool", "unauth-role", "auth-role");
        assertTrue(errors().get(errors().size() - 1).startsWith("Failed to initialize Amazon Mobile Analytics"));
        amazon.StartSession();
        amazon.EndSession();
    }

    @Test
    public void splunkFollowsTheActivityAndKeepsWhatTheGameGives() throws Exception {
        // These counters are static, so they are reset before counting starts.
        w.sessionsStarted = w.flushes = 0;
        final Splunk[] splunk = new Splunk[1];
        fromEngine(() -> splunk[0] = new Splunk("mint-key"));
        assertTrue(w.prepared);
        assertEquals("mint-key", w.apiKey);
        assertTrue(w.sessionOpen);
        assertEquals(1, w.sessionsStarted);

        // Stopping the activity closes the session and flushes once. After a restart and resume,
        // then a pause and resume, two session starts have been counted.
        game.pause().stop();
        assertFalse(w.sessionOpen);
        assertEquals(1, w.flushes);
        game.restart().resume();
        assertTrue(w.sessionOpen);
        game.pause().resume();
        assertEquals(2, w.sessionsStarted);

        fromEngine(() -> {
            splunk[0].SetUserIdentifier("driver-9");
            splunk[0].SetExtraData("track", "dunes");
            splunk[0].LeaveBreadcrumb("garage");
        });
        // Set from the engine thread, the user, extra data and breadcrumb appear only after
        // fromEngine's idle.
        assertEquals("driver-9", w.user);
        assertEquals("dunes", w.extraData.get("track"));
        assertEquals("garage", w.breadcrumbs.get(w.breadcrumbs.size() - 1));
    }
}
