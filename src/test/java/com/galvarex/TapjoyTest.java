/*
 * Tests SIFTapJoyOfferwall, whose native hooks append to one static calls list through the
 * ShadowOfferwall shadow. Before each test the game is launched and an offer wall with handle 7 is
 * initialised; after each test it is destroyed. The offerwall helper opens the wall and presses
 * dialog buttons in order. Points earned on the wall are spent and reported when it closes, and a
 * balance left unreported is spent by the next Initialise. SDK pause and resume events are checked
 * through the TapjoyConnect log.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TapjoyTest.ShadowOfferwall.class)
public class TapjoyTest {
    /**
     * Static at class level because the shadow is a static nested class. launch clears it before
     * every test.
     */
    static final List<String> calls = new ArrayList<>();

    @Implements(SIFTapJoyOfferwall.class)
    public static class ShadowOfferwall {
        @Implementation protected void nativeTapPointsEarned(long thiz, int points) { calls.add("earned " + thiz + " " + points); }
        @Implementation protected void nativeOfferwallClosed(long thiz) { calls.add("closed " + thiz); }
    }

    ActivityController<SIFActivity> controller;
    SIFTapJoyOfferwall offerwall;

    @Before
    public void launch() throws Exception {
        calls.clear();
        controller = Launch.game();
        offerwall = new SIFTapJoyOfferwall(7);
        offerwall.Initialise("app", "secret");
    }

    @After
    public void destroy() {
        // Detaches the instance after each test, including ones that already made their own
        // Destroy call.
        offerwall.Destroy();
    }

    /** Opens the offer wall and presses the given buttons. */
    void offerwall(int... buttons) {
        offerwall.ShowOfferwall();
        for (int button : buttons) {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
            idle();
        }
    }

    @Test
    public void pointsEarnedOnTheOfferwallAreSpentAndReachTheEngineWhenItCloses() {
        // Positive earns points, and negative closes the wall, which reports "earned 7 10" before
        // "closed 7".
        offerwall(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("earned 7 10", "closed 7"), calls);

        calls.clear();
        offerwall(DialogInterface.BUTTON_NEGATIVE);
        // Closing without earning reports only the close.
        assertEquals(Arrays.asList("closed 7"), calls);
    }

    @Test
    public void aBalanceHeldAtStartIsSpentByInitialise() {
        // The wall is never closed here, so the 10 points are still held when the next instance
        // starts.
        offerwall(DialogInterface.BUTTON_POSITIVE); // earned, and the game ends before the wall closes
        SIFTapJoyOfferwall next = new SIFTapJoyOfferwall(8);
        next.Initialise("app", "secret");
        idle();
        next.Destroy();
        // The held balance is credited to the new handle 8, and nothing is reported for handle 7.
        assertEquals(Arrays.asList("earned 8 10"), calls);
    }

    @Test
    public void resumeAndPauseReachTheSdkUntilDestroySendsTheShutdown() {
        ShadowLog.clear();
        controller.pause().resume();
        offerwall.Destroy();
        controller.pause().resume();
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapjoyConnect")) sent.add(item.msg);
        // Only the pause/resume before Destroy reaches the SDK, followed by the shutdown. The pair
        // after Destroy logs nothing.
        assertEquals(Arrays.asList("app paused", "app resumed", "shutdown event"), sent);
    }
}
