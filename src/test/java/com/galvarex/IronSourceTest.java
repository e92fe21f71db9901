/*
 * Robolectric tests that drive SIFIronSource's videos, interstitials, offerwall and banner and
 * check what it reports to the engine. The Natives shadow replaces each native callback with one
 * that appends a short line to a static list, cleared before every test, so a test can compare the
 * whole sequence of reports. Each test launches the game, builds the object with handle 3 and
 * calls Initialise. The tests run the UI thread's queue with idle before they check reports or ad
 * state.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.adcore.i;
import com.ironsource.b.f.s;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IronSourceTest.Natives.class)
public class IronSourceTest {
    @Implements(SIFIronSource.class)
    public static class Natives {
        /**
         * Static since Robolectric makes the shadow instance; the handle argument is left out of
         * every line, so the 3 passed at construction is never checked.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation protected static void nativeRewardReceived(long thiz, String name, int amount) { calls.add("reward " + name + " " + amount); }
        @Implementation protected static void nativeVideoReady(long thiz, boolean ready) { calls.add("video " + ready); }
        @Implementation protected static void nativeInterstitialReady(long thiz, boolean ready) { calls.add("interstitial " + ready); }
        @Implementation protected static void nativeOnBannerAdLoaded(long thiz, boolean loaded) { calls.add("banner " + loaded); }
        @Implementation protected static void nativeOfferwallAvailable(long thiz, boolean available) { calls.add("offerwall " + available); }
        @Implementation protected static void nativeOfferwallRewardReceived(long thiz, int amount) { calls.add("credits " + amount); }
        @Implementation protected static void nativeVideoClosed(long thiz) { calls.add("video closed"); }
        @Implementation protected static void nativeInterstitialClosed(long thiz) { calls.add("interstitial closed"); }
        @Implementation protected static void nativeOfferwallClosed(long thiz) { calls.add("offerwall closed"); }
    }

    private SIFIronSource ads;

    @Before
    public void start() throws Exception {
        Natives.calls.clear();
        Launch.game();
        ads = new SIFIronSource(3);
        ads.Initialise("key", true);
    }

    /** Lets the SDK answer, then closes the ad it shows as a player would. */
    private static void close() {
        // Runs the UI thread's queue first so that the ad's dialog exists before it is fetched as
        // the newest one; the close button must leave it dismissed.
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        ad.findViewById(android.R.id.closeButton).performClick();
        assertFalse(ad.isShowing());
    }

    @Test
    public void adsBecomeReadyShowAndReportTheirRewardsAndCloses() throws Exception {
        i.placements.put("bonus", new com.ironsource.b.e.k("Coins", 25, 1));
        idle();
        // The video and offerwall readiness arrive once the queue runs after Initialise; the
        // banner test sees the same two lines first without adding any placement.
        assertEquals(Arrays.asList("video true", "offerwall true"), Natives.calls);
        assertTrue(ads.IsVideoReady("bonus"));
        assertEquals("Coins", ads.GetRewardForVideo("bonus"));
        ads.ShowVideo("bonus");
        close();
        // Showing and closing the video uses it up: the placement is no longer ready.
        assertFalse(ads.IsVideoReady("bonus"));

        assertFalse(ads.IsInterstitialReady("level"));
        ads.PreloadInterstitial();
        idle();
        assertTrue(ads.IsInterstitialReady("level"));
        ads.ShowInterstitial("level");
        close();
        assertFalse(ads.IsInterstitialReady("level"));
        // A second show with no interstitial loaded still reports a close, the second
        // "interstitial closed" in the list.
        ads.ShowInterstitial("level");
        idle();

        ads.EndSession();
        // With the session ended the offerwall only reports a close; after StartSession it shows,
        // and closing it reports a second close.
        ads.ShowOfferwall("wall");
        idle();
        ads.StartSession();
        ads.ShowOfferwall("wall");
        close();
        // The offerwall listener is private, so reflection reaches it; of the three credited
        // values only the first, 40, reaches the engine.
        Field wall = SIFIronSource.class.getDeclaredField("offerwallListener");
        wall.setAccessible(true);
        ((s) wall.get(ads)).onOfferwallAdCredited(40, 140, true);
        assertEquals(Arrays.asList("video true", "offerwall true", "reward Coins 25", "video closed",
                "interstitial true", "interstitial closed", "interstitial closed", "offerwall closed",
                "offerwall closed", "credits 40"), Natives.calls);
    }

    @Test
    public void bannerIsAddedLoadedAndRemoved() throws Exception {
        // Loading is refused while no banner is in its container.
        assertFalse(ads.LoadBanner("top"));
        View[] added = new View[1];
        Launch.fromRenderThread(() -> {
            ads.AddBannerToView(); // returns once the banner is in its container
            added[0] = ads.linear_layout.getChildAt(0);
        });
        assertNotNull(added[0]);
        assertSame(ads.banner_layout, added[0]);
        ViewGroup.LayoutParams size = ads.banner_layout.getLayoutParams();
        // A phone banner is 320 by 50, each passed through convertToPixels for the screen.
        assertEquals(ads.convertToPixels(320) + "x" + ads.convertToPixels(50), size.width + "x" + size.height);
        assertTrue(ads.LoadBanner("top"));
        idle();
        // A successful load reports true and a failed load false, after the two readiness lines
        // from Initialise.
        ads.bannerListener.onBannerAdLoadFailed(new com.ironsource.b.d.b("no fill"));
        assertEquals(Arrays.asList("video true", "offerwall true", "banner true", "banner false"), Natives.calls);

        ads.RemoveBannerFromView();
        assertEquals(0, ads.linear_layout.getChildCount());
        // Removal empties the container and drops the banner, so loading is refused again.
        assertNull(ads.banner_layout);
        assertFalse(ads.LoadBanner("top"));
    }

    @Test
    @Config(qualifiers = "xlarge-hdpi")
    public void tabletBannerTakesTheFullWidth() {
        ads.AddBannerToView();
        ViewGroup.LayoutParams size = ads.banner_layout.getLayoutParams();
        // An extra-large screen gets a banner as wide as the display and 90 high in converted
        // units.
        assertEquals(ads.activity.getResources().getDisplayMetrics().widthPixels + "x" + ads.convertToPixels(90), size.width + "x" + size.height);
    }
}
