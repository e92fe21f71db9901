/*
 * Robolectric tests of SIFMoPubBannerProvider: where its banner sits in the game's content layout,
 * how position and visibility change it, what it reports to the engine, and that calls queued
 * behind Destroy find no banner. A shadow records the three native callbacks with the handle 7 in
 * a static list cleared before every test. Initialise is called from a separate thread and waits
 * for the UI thread, so Launch.fromRenderThread keeps the main looper running until it returns.
 * Sizes are checked in pixels, as density-independent units times the screen density truncated to
 * int.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoPubBannerTest.ShadowProvider.class)
public class MoPubBannerTest {
    static final List<String> calls = new ArrayList<>();

    @Implements(SIFMoPubBannerProvider.class)
    public static class ShadowProvider {
        @Implementation protected static void nativeBannerReady(long p) { calls.add("ready " + p); }
        @Implementation protected static void nativeBannerNotFilled(long p) { calls.add("notfilled " + p); }
        @Implementation protected static void nativeBannerClicked(long p) { calls.add("clicked " + p); }
    }

    SIFActivity game;
    float density;

    @Before
    public void launch() throws Exception {
        calls.clear();
        game = Launch.game().get();
        // Banner sizes are in density-independent units, so the expected pixels are that unit
        // count times this density.
        density = game.getResources().getDisplayMetrics().density;
    }

    /** Initialise as the engine calls it, from its render thread: it waits for the UI thread. */
    SIFMoPubBannerProvider initialise(String unit, boolean tablet) throws Exception {
        SIFMoPubBannerProvider provider = new SIFMoPubBannerProvider(7);
        Launch.fromRenderThread(() -> provider.Initialise(unit, false, tablet));
        return provider;
    }

    /** The banner's size and its layout rules (in any order). */
    static void assertPlaced(View banner, int width, int height, int... rules) {
        // Only RelativeLayout placement passes; any other params type fails this cast.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        List<Integer> set = new ArrayList<>();
        for (int rule = 0; rule < params.getRules().length; rule++) {
            // Each rule index whose value is not zero is collected in ascending order, which is
            // why the expected rules are sorted before both print as [a, b].
            if (params.getRule(rule) != 0) set.add(rule);
        }
        Arrays.sort(rules);
        assertEquals(Arrays.toString(rules), set.toString());
    }

    @Test
    public void showsAPhoneBannerInTheControlsWherePlacedAndReportsItsAds() throws Exception {
        SIFMoPubBannerProvider provider = initialise("unit", false);
        View banner = provider.ad_view;
        assertSame(game.getContentLayout(), banner.getParent());
        // With no position set the banner is centred horizontally at the top, 320 by 50 units.
        assertPlaced(banner, (int) (320 * density), (int) (50 * density), RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP);
        // Each position replaces the earlier rules rather than adding to them: only two rules are
        // set after each change.
        provider.SetPosition(SIFMoPubBannerProvider.BANNER_BOTTOM_RIGHT);
        assertPlaced(banner, (int) (320 * density), (int) (50 * density), RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM);
        provider.SetPosition(SIFMoPubBannerProvider.BANNER_TOP_LEFT);
        assertPlaced(banner, (int) (320 * density), (int) (50 * density), RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
        // The height is reported in pixels without truncation, 50 times the density.
        assertEquals(50 * density, provider.GetBannerHeight(), 0);

        provider.SetVisible(false);
        assertFalse(provider.IsVisible());
        // Hidden means GONE, so the banner takes no space in the layout.
        assertEquals(View.GONE, banner.getVisibility());
        provider.SetVisible(true);
        assertTrue(provider.IsVisible());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A preload reports ready, and a click on the banner's first child reports clicked.
        provider.Preload();
        ((ViewGroup) banner).getChildAt(0).performClick();
        assertEquals(Arrays.asList("ready 7", "clicked 7"), calls);

        provider.Destroy();
        assertNull(banner.getParent());
        // Destroy detaches the banner and drops the field.
        assertNull(provider.ad_view);
    }

    @Test
    public void callsQueuedBehindDestroyFindNoBanner() throws Exception {
        SIFMoPubBannerProvider provider = initialise("unit", false);
        // From the render thread, all queued before the UI thread runs the first.
        Launch.queuedFromRenderThread(() -> {
            provider.Destroy();
            provider.SetVisible(false);
            provider.SetPosition(SIFMoPubBannerProvider.BANNER_BOTTOM_LEFT);
            provider.Preload();
        });
        assertNull(provider.ad_view);
        // Nothing reaches the engine: the visibility, position and preload calls run after
        // Destroy's and find no banner.
        assertEquals(Arrays.asList(), calls);
    }

    @Test
    public void aTabletBannerIsLargerAndAnEmptyAdUnitIsNotFilled() throws Exception {
        SIFMoPubBannerProvider provider = initialise("", true);
        // A tablet banner is 728 by 90 units.
        assertPlaced(provider.ad_view, (int) (728 * density), (int) (90 * density), RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP);
        assertEquals(90 * density, provider.GetBannerHeight(), 0);
        provider.Preload();
        // An empty ad unit is reported as not filled on preload, with no queue run needed.
        assertEquals(Arrays.asList("notfilled 7"), calls);
        provider.Destroy();
    }
}
