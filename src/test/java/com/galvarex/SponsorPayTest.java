/*
 * Tests SIFSponsorPay video offers, with its static native callbacks recorded by the Natives
 * shadow. Before each test the game is launched and a provider with handle 9 is initialised and
 * starts a session. After each test its OnActivityResult listener is removed from the static
 * MabActivity event. The watch helper plays a shown offer in an SPBrandEngageActivity, leaves it
 * by Close or back, and returns that activity's result to the game as a real activity result
 * would.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.sponsorpay.publisher.mbe.SPBrandEngageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SponsorPayTest.Natives.class)
public class SponsorPayTest {
    @Implements(SIFSponsorPay.class)
    public static class Natives {
        /**
         * Static and shared, cleared at the start of each test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation protected static void nativeRewardReceived(long thiz) { calls.add("reward " + thiz); }
        @Implementation protected static void nativeVideoClosed(long thiz) { calls.add("closed " + thiz); }
        /**
         * Only the ready flag is recorded, not the handle.
         */
        @Implementation protected static void nativeVideoReady(long thiz, boolean ready) { calls.add("ready " + ready); }
    }

    private SIFActivity game;
    private SIFSponsorPay videos;

    @Before
    public void start() throws Exception {
        Natives.calls.clear();
        game = Launch.game().get();
        videos = new SIFSponsorPay(9);
        videos.Initialise("app", "token", true);
        videos.StartSession();
    }

    @After
    public void stop() {
        // Without this, the static event would keep sending later tests' results to this provider.
        MabActivity.OnActivityResult.remove(videos, "OnActivityResult");
    }

    /** Shows the held offer, leaves it by Close or back as a player would, and hands its result to the game. */
    private void watch(boolean toTheEnd) {
        assertTrue(videos.ShowVideo());
        ShadowActivity.IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
        // Offers are started for a result under request code 59021.
        assertEquals(59021, shown.requestCode);
        SPBrandEngageActivity offer = Robolectric.buildActivity(SPBrandEngageActivity.class, shown.intent).setup().get();
        if (toTheEnd) {
            offer.findViewById(android.R.id.closeButton).performClick();
        } else {
            offer.onBackPressed();
        }
        // Hands the offer's result code and intent back to the game under the original intent.
        shadowOf(game).receiveResult(shown.intent, shadowOf(offer).getResultCode(), shadowOf(offer).getResultIntent());
    }

    @Test
    public void offerIsAskedOnceAtATimeAndAFinishedVideoRewards() {
        assertFalse(videos.IsVideoReady());
        // Asking twice before a preload gives false both times, and the preload below still yields
        // exactly one "ready true".
        assertFalse(videos.IsVideoReady());
        videos.PreloadVideo();
        idle();
        assertEquals(Arrays.asList("ready true"), Natives.calls);
        assertTrue(videos.IsVideoReady());

        watch(true);
        // Closing a finished video records the reward before the close, then the provider no
        // longer reports a ready video.
        assertEquals(Arrays.asList("ready true", "reward 9", "closed 9"), Natives.calls);
        assertFalse(videos.IsVideoReady());
    }

    @Test
    public void anAbortedVideoOnlyClosesAndNoOfferPreloadsAgain() {
        // With nothing held, ShowVideo returns false but still requests an offer, which reports
        // ready after idle().
        assertFalse(videos.ShowVideo());
        idle();
        assertEquals(Arrays.asList("ready true"), Natives.calls);

        watch(false);
        // Backing out records only "closed 9", with no reward.
        assertEquals(Arrays.asList("ready true", "closed 9"), Natives.calls);
        assertFalse(videos.ShowVideo());
    }
}
