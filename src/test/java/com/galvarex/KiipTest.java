/*
 * Robolectric tests of SIFKiipInterstitialProvider: where its Kiip fragment lives, how saved
 * moments become rewards shown once, and what failed saves and the activity's stop do. A shadow
 * turns the three native callbacks into lines in a static list tagged with the handle 7. TestKiip
 * adds lines for saves and session ends and can fail every save with a chosen exception. Before
 * each test the static Kiip instance and fragment are cleared, the game is launched, and the
 * provider is built and initialised, with the UI queue run after each step.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KiipTest.ShadowProvider.class)
public class KiipTest {
    /**
     * Static because Robolectric makes the shadow instance; TestKiip writes here too, so SDK calls
     * and engine reports share one order.
     */
    static final List<String> calls = new ArrayList<>();

    @Implements(SIFKiipInterstitialProvider.class)
    public static class ShadowProvider {
        @Implementation protected void nativeKiipPresented(long thiz) { calls.add("presented " + thiz); }
        @Implementation protected void nativeKiipDismissed(long thiz) { calls.add("dismissed " + thiz); }
        @Implementation protected void nativeKiipContentAwarded(long thiz, String content, int quantity) {
            calls.add("awarded " + thiz + " " + content + " " + quantity);
        }
    }

    /** The SDK as a test needs it: it notes the moments saved and sessions ended, and fails moments with a set exception. */
    static class TestKiip extends Kiip {
        Exception failure;

        TestKiip() {
            super(RuntimeEnvironment.getApplication(), "key", "secret");
        }

        @Override
        public void saveMoment(String momentId, double value, Callback callback) {
            calls.add("save " + momentId);
            // With no failure set the real save runs; otherwise the callback fails at once with
            // the set exception and the SDK is not called.
            if (failure == null) super.saveMoment(momentId, value, callback);
            else callback.onFailed(this, failure);
        }

        @Override
        public void endSession(Callback callback) {
            calls.add("end");
            super.endSession(callback);
        }
    }

    ActivityController<SIFActivity> controller;
    SIFKiipInterstitialProvider provider;

    @Before
    public void launch() throws Exception {
        calls.clear();
        // Both are static and outlive a test, so each test starts with no Kiip instance and no
        // fragment.
        Kiip.setInstance(null);
        SIFKiipInterstitialProvider.kiipFragment = null;
        controller = Launch.game();
        idle();
        // The long constructor is not public, so reflection reaches it; 7 becomes the number in
        // every recorded line.
        Constructor<SIFKiipInterstitialProvider> engine = SIFKiipInterstitialProvider.class.getDeclaredConstructor(long.class);
        engine.setAccessible(true);
        provider = engine.newInstance(7L);
        provider.Initialise("key", "secret");
        idle();
    }

    /** Destroy drops the fragment that the activity made. */
    @After
    public void destroy() {
        provider.Destroy();
    }

    @Test
    public void theActivityAddsTheFragmentAndARelaunchFindsTheOneItHolds() throws Exception {
        KiipFragmentCompat fragment = SIFKiipInterstitialProvider.kiipFragment;
        assertNotNull(fragment);
        // The fragment the activity added under the tag kiip_fragment_tag is the same instance the
        // provider holds statically.
        assertSame(fragment, controller.get().getSupportFragmentManager().findFragmentByTag("kiip_fragment_tag"));

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // A relaunch from the saved state puts a new fragment in the same static field, attached
        // to the restored activity.
        SIFActivity restored = Launch.game(Robolectric.buildActivity(SIFActivity.class).create(saved)).get();
        idle();
        assertNotSame(fragment, SIFKiipInterstitialProvider.kiipFragment);
        assertSame(SIFKiipInterstitialProvider.kiipFragment, restored.getSupportFragmentManager().findFragmentByTag("kiip_fragment_tag"));
        assertSame(restored, SIFKiipInterstitialProvider.kiipFragment.getActivity());
    }

    @Test
    public void theNewestMomentsRewardShowsOnceAndItsRedemptionReachesTheEngine() {
        // With no moment saved there is nothing to show.
        assertFalse(provider.ShowReward());
        provider.AddMoment("coins", 3);
        provider.AddMoment("gems", 2);
        // Of the two moments the newer, 2 gems, is the one shown, and showing clears it: no reward
        // remains and a second show is refused.
        assertTrue(provider.ShowReward());
        assertFalse(provider.HasReward());
        assertFalse(provider.ShowReward());

        AlertDialog poptart = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message reads quantity, " x ", then content.
        assertEquals("2 x gems", shadowOf(poptart).getMessage().toString());
        // Accepting reports the award with its content and quantity, then the dismissal; declining
        // at the second show reports only the dismissal, and each show reports presented first.
        poptart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        provider.AddMoment("coins", 3);
        assertTrue(provider.ShowReward());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("presented 7", "awarded 7 gems 2", "dismissed 7", "presented 7", "dismissed 7"), calls);
    }

    @Test
    public void aMomentFailingWithEofIsTriedThreeTimesAndTheActivitysStopEndsTheSession() {
        TestKiip kiip = new TestKiip();
        Kiip.setInstance(kiip);
        kiip.failure = new EOFException();
        provider.AddMoment("coins", 1);
        // A save failing with EOFException is tried again, three times in all.
        assertEquals(Arrays.asList("save coins", "save coins", "save coins"), calls);

        calls.clear();
        kiip.failure = new IOException();
        provider.AddMoment("coins", 1);
        // Any other IOException is tried once and leaves no reward.
        assertEquals(Arrays.asList("save coins"), calls);
        assertFalse(provider.HasReward());

        calls.clear();
        controller.pause().stop();
        // Pausing adds nothing; stopping the activity ends the Kiip session.
        assertEquals(Arrays.asList("end"), calls);
    }
}
