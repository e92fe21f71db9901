/*
 * Robolectric tests of SIFMoPubInterstitialProvider: what it reports to the engine as an
 * interstitial is loaded, shown, clicked, closed or fails, and that it loads anew after each
 * dismissal. A shadow records the six native callbacks with the handle 7 in a static list cleared
 * before every test. The shown ad is a dialog whose positive button reports a click before the
 * close and whose negative button only closes it.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoPubInterstitialTest.ShadowProvider.class)
public class MoPubInterstitialTest {
    static final List<String> calls = new ArrayList<>();

    @Implements(SIFMoPubInterstitialProvider.class)
    public static class ShadowProvider {
        @Implementation protected static void nativeInterstitialRequested(long p) { calls.add("requested " + p); }
        @Implementation protected static void nativeInterstitialReady(long p) { calls.add("ready " + p); }
        @Implementation protected static void nativeInterstitialClicked(long p) { calls.add("clicked " + p); }
        @Implementation protected static void nativeInterstitialShown(long p) { calls.add("shown " + p); }
        @Implementation protected static void nativeInterstitialClosed(long p) { calls.add("closed " + p); }
        @Implementation protected static void nativeInterstitialNoFill(long p) { calls.add("nofill " + p); }
    }

    SIFActivity game;

    @Before
    public void launch() throws Exception {
        calls.clear();
        game = Launch.game().get();
    }

    void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the UI queue after the click so the reports it triggers are in the list.
        idle();
    }

    @Test
    public void reportsTheAppOpenLoadsShowsAndAfterDismissalLoadsAnew() {
        SIFMoPubInterstitialProvider provider = new SIFMoPubInterstitialProvider(7, "unit", false);
        // Building the provider records the app open in the mopubSettings preferences, under the
        // package name followed by " tracked".
        assertTrue(game.getSharedPreferences("mopubSettings", Context.MODE_PRIVATE).getBoolean(game.getPackageName() + " tracked", false));

        assertFalse(provider.ShowAd());
        assertFalse(provider.IsAdReady());
        // The first ready check answers false and the second true; with the preload after it, the
        // engine has heard one ready and two requests.
        assertTrue(provider.IsAdReady());
        provider.PreloadAd();
        assertEquals(Arrays.asList("ready 7", "requested 7", "requested 7"), calls);

        calls.clear();
        assertTrue(provider.ShowAd());
        // Showing uses up the ad, so it is not ready until loaded again.
        assertFalse(provider.IsAdReady());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("shown 7", "clicked 7", "closed 7"), calls);
        // Dismissal drops the ad.
        assertNull(provider.interstitialAd);

        calls.clear();
        provider.PreloadAd();
        provider.ShowAd();
        click(DialogInterface.BUTTON_NEGATIVE);
        // The next preload loads anew; declining reports no click.
        assertEquals(Arrays.asList("ready 7", "requested 7", "shown 7", "closed 7"), calls);
    }

    @Test
    public void aFailureIsNoFillOrAClosedShowAndTheNextPreloadTriesAgain() throws Exception {
        SIFMoPubInterstitialProvider provider = new SIFMoPubInterstitialProvider(7, "", false);
        provider.PreloadAd();
        assertNull(provider.interstitialAd);
        assertFalse(provider.IsAdReady());
        // An empty ad unit fails each of the two requests as no fill and keeps no ad.
        assertEquals(Arrays.asList("nofill 7", "requested 7", "nofill 7", "requested 7"), calls);

        calls.clear();
        // With the unit set directly, the next preload succeeds.
        provider.publisher_id = "unit";
        provider.PreloadAd();
        provider.ShowAd();
        provider.onInterstitialFailed(provider.interstitialAd, MoPubErrorCode.MISSING_AD_UNIT_ID);
        // A failure after the ad has shown reports a close rather than no fill, and drops the ad.
        assertEquals(Arrays.asList("ready 7", "requested 7", "shown 7", "closed 7"), calls);
        assertNull(provider.interstitialAd);

        // A failure whose cleanup is still queued when the engine shows: the show finds nothing.
        provider.PreloadAd();
        calls.clear();
        boolean[] shown = new boolean[1];
        Launch.queuedFromRenderThread(() -> {
            provider.onInterstitialFailed(provider.interstitialAd, MoPubErrorCode.MISSING_AD_UNIT_ID);
            shown[0] = provider.ShowAd();
        });
        // ShowAd answered true because the failure's cleanup had not run yet; once the UI queue
        // ran, only no fill was reported and no show.
        assertTrue(shown[0]);
        assertEquals(Arrays.asList("nofill 7"), calls);
        assertNull(provider.interstitialAd);
    }
}
