/*
 * Checks that SIFChartboostInterstitialProvider turns ad events into engine callbacks in the right
 * order. ShadowProvider and ShadowRenderer replace the provider's callback methods and the
 * renderer's back-button hook, so each call appends a line to calls instead. launch clears calls,
 * starts the game and initialises a provider built with 7, and destroy calls Destroy after each
 * test. Each test caches and shows ads, finds their views by text, clicks them or drives the
 * activity lifecycle, then compares calls with the expected list.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChartboostTest.ShadowProvider.class, ChartboostTest.ShadowRenderer.class})
public class ChartboostTest {
    // Static so that the shadows, which Robolectric creates itself, can reach it. Each entry holds
    // the callback name and the long it was given.
    static final List<String> calls = new ArrayList<>();

    @Implements(SIFChartboostInterstitialProvider.class)
    public static class ShadowProvider {
        @Implementation protected void nativeInterstitialCached(long thiz) { calls.add("cached " + thiz); }
        @Implementation protected void nativeInterstitialShown(long thiz) { calls.add("shown " + thiz); }
        @Implementation protected void nativeInterstitialClicked(long thiz) { calls.add("clicked " + thiz); }
        @Implementation protected void nativeInterstitialClosed(long thiz) { calls.add("closed " + thiz); }
        @Implementation protected void nativeInterstitialFailed(long thiz) { calls.add("failed " + thiz); }
    }

    @Implements(MabRenderer.class)
    public static class ShadowRenderer {
        /**
         * Logs only "back", since the hook takes no value; it shows the press reached the renderer
         * and did not close an ad.
         */
        @Implementation protected static void nativeOnBackButtonPressed() { calls.add("back"); }
    }

    ActivityController<SIFActivity> controller;
    SIFChartboostInterstitialProvider provider;

    @Before
    public void launch() throws Exception {
        calls.clear();
        controller = Launch.game();
        // Every callback reports this 7 until Destroy; after that, the last test sees "closed 0".
        provider = new SIFChartboostInterstitialProvider(7);
        provider.Initialise("app", "signature");
    }

    @After
    public void destroy() {
        provider.Destroy();
    }

    /** The buttons of the shown interstitial: the ad and Close. */
    ArrayList<View> shown(String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matches views anywhere under the decor view whose text contains the string, ignoring
        // case. An empty list means no such ad is on screen.
        controller.get().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    @Test
    public void theSdksCacheShowAndCloseReachTheEngine() {
        assertFalse(provider.IsReady("menu"));
        // Show before Cache returns false and makes no callback, since the log starts with "cached
        // 7".
        assertFalse(provider.Show("menu"));
        provider.Cache("menu");
        assertTrue(provider.IsReady("menu"));
        assertTrue(provider.Show("menu"));
        assertEquals(1, shown("Ad: menu").size());
        // Showing uses up the cached ad.
        assertFalse(provider.IsReady("menu"));

        shown("Close").get(0).performClick();
        assertEquals(0, shown("Ad: menu").size());
        // Back with no ad on screen reaches the renderer as "back".
        controller.get().onBackPressed();
        assertEquals(Arrays.asList("cached 7", "shown 7", "closed 7", "back"), calls);
    }

    @Test
    public void aClickOnTheAdReachesTheEngineAndAFailureWhileShowingAlsoCloses() {
        provider.Cache("level");
        provider.Show("level");
        // A click on the ad itself closes it, logging "clicked 7" with no "closed".
        shown("Ad: level").get(0).performClick();
        assertEquals(0, shown("Ad: level").size());
        assertEquals(Arrays.asList("cached 7", "shown 7", "clicked 7"), calls);

        calls.clear();
        provider.Cache("level");
        provider.Show("level");
        // The stand-in never fails an ad on screen: the SDK's call is made here.
        provider.didFailToLoadInterstitial("level", CBImpressionError.NO_AD_FOUND);
        assertEquals(Arrays.asList("cached 7", "shown 7", "closed 7", "failed 7"), calls);
        shown("Close").get(0).performClick();
    }

    @Test
    public void followsTheActivitysStopStartAndBackUntilDestroyed() {
        provider.Cache("pause");
        // While the activity is stopped, Show still returns true but displays nothing. The log
        // records that show as "closed 7" followed by "failed 7".
        controller.pause().stop();
        assertTrue(provider.Show("pause"));
        assertEquals(0, shown("Ad: pause").size());
        controller.restart().start().resume();
        // After restart, the same location shows without another Cache.
        provider.Show("pause");
        assertEquals(1, shown("Ad: pause").size());
        // Back with an ad open closes the ad instead of reaching the renderer: the log gets
        // "closed 7" and no "back".
        controller.get().onBackPressed();
        assertEquals(0, shown("Ad: pause").size());
        // The show that failed while stopped is closed, then failed.
        assertEquals(Arrays.asList("cached 7", "closed 7", "failed 7", "shown 7", "closed 7"), calls);

        calls.clear();
        provider.Cache("pause");
        provider.Show("pause");
        // After Destroy, back reaches the renderer even while the ad is open, and Close then
        // reports 0 in place of 7.
        provider.Destroy();
        controller.get().onBackPressed();
        shown("Close").get(0).performClick();
        assertEquals(0, shown("Ad: pause").size());
        assertEquals(Arrays.asList("cached 7", "shown 7", "back", "closed 0"), calls);
    }
}
