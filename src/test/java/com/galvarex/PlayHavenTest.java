/*
 * Tests the interstitial provider end to end under Robolectric, with its native engine callbacks
 * replaced by the Natives shadow, which turns each callback into a string in one static list.
 * Before every test, reset empties that list and PlayHaven.requests, so each assertion compares
 * the exact, ordered callbacks and requests of that test alone. The tests cover a windowed ad
 * shown in a dialog and a full-screen ad shown as a started FullScreen activity. They also cover
 * the dismiss types a view or content can report, the failure of a preload without credentials,
 * and the three purchase tracking requests.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.playhaven.android.Placement;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView.DismissType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayHavenTest.Natives.class)
public class PlayHavenTest {
    /**
     * Each recorded line carries the provider handle for received, clicked and dismissed, but only
     * the arguments for failed, reward and iap, so those entries cannot tell two providers apart.
     */
    @Implements(SIFPlayHavenInterstitialProvider.class)
    public static class Natives {
        /**
         * Static and shared by every provider instance and test method, which is why reset must
         * clear it first.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation protected void nativePlayHavenContentReceived(long thiz) { calls.add("received " + thiz); }
        @Implementation protected void nativePlayHavenClicked(long thiz) { calls.add("clicked " + thiz); }
        @Implementation protected void nativePlayHavenDismissed(long thiz) { calls.add("dismissed " + thiz); }
        @Implementation protected void nativePlayHavenFailed(long thiz, String text, int id) { calls.add("failed " + text + " " + id); }
        @Implementation protected void nativePlayHavenReward(long thiz, String caption, int quantity) { calls.add("reward " + caption + " " + quantity); }
        @Implementation protected void nativePlayHavenIAPRequest(long thiz, String product) { calls.add("iap " + product); }
    }

    @Before
    public void reset() {
        Natives.calls.clear();
        // Requests sent through the SDK collect here, and the counts and casts below assume it
        // starts empty.
        PlayHaven.requests.clear();
        // 1L << 30 is 1,073,741,824, one GiB of storage for the launched game.
        Launch.storage(1L << 30);
    }

    /**
     * Counts only OpenRequest entries, so purchase or content requests in the same list do not
     * change the result.
     */
    private static long openRequests() {
        return PlayHaven.requests.stream().filter(r -> r instanceof OpenRequest).count();
    }

    @Test
    public void windowedAdLoadsShowsAndReportsItsClose() throws Exception {
        ActivityController<SIFActivity> controller = Launch.create();
        SIFPlayHavenInterstitialProvider ads = new SIFPlayHavenInterstitialProvider(5);
        // The last argument false asks for the windowed form, and the close button below is found
        // in a dialog rather than in a started activity.
        ads.Initialise("token", "secret", "publisher", false);
        Launch.game(controller);
        // One open request follows the launch of the game, and the pause/resume on the next line
        // adds exactly one more, for a count of 2.
        assertEquals(1, openRequests());
        controller.pause().resume();
        assertEquals(2, openRequests());

        // Before any preload there is no content for the placement, so Show refuses and returns
        // false.
        assertFalse(ads.Show("menu"));
        ads.Preload("menu");
        // Preload does not finish synchronously: the slot becomes ready, and "received 5" is
        // recorded once, only after idle().
        assertFalse(ads.IsReady("menu"));
        idle();
        assertTrue(ads.IsReady("menu"));
        assertEquals(Arrays.asList("received 5"), Natives.calls);

        assertTrue(ads.Show("menu"));
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton).performClick();
        // Pressing close hides the dialog and reports "dismissed 5" right after the earlier
        // "received 5".
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("received 5", "dismissed 5"), Natives.calls);

        // After the shown ad is used, ClearAndNewAds loads the placement again, so it is ready
        // once more after idle().
        ads.ClearAndNewAds("menu");
        idle();
        assertTrue(ads.IsReady("menu"));
    }

    @Test
    public void fullScreenAdReportsCloseSelfCloseRewardsAndHeldPurchases() throws Exception {
        SIFActivity game = Launch.game().get();
        SIFPlayHavenInterstitialProvider ads = new SIFPlayHavenInterstitialProvider(6);
        // true selects full screen, so Show starts an activity, caught here through the next
        // started intent.
        ads.Initialise("token", "secret", "publisher", true);
        ads.Preload("level");
        idle();
        assertTrue(ads.Show("level"));
        Intent shown = shadowOf(game).getNextStartedActivity();
        FullScreen screen = Robolectric.buildActivity(FullScreen.class, shown).setup().get();
        screen.findViewById(android.R.id.closeButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("received 6", "dismissed 6"), Natives.calls);
        // The dismissal emptied the "level" slot, so a second Show without a new preload returns
        // false.
        assertFalse(ads.Show("level"));

        Natives.calls.clear();
        // A SelfClose content dismissal is recorded as an ordinary "dismissed 6".
        ads.contentDismissed(new Placement("level"), DismissType.SelfClose, new Bundle());
        Bundle rewards = new Bundle();
        rewards.putParcelableArrayList("data.reward", new ArrayList<>(Arrays.asList(new Reward("gems", 3), new Reward("coins", 50))));
        // A Reward view dismissal records "clicked 6" and then one "reward" line per Reward in the
        // "data.reward" list, in list order: gems 3, then coins 50.
        ads.viewDismissed(null, DismissType.Reward, rewards);
        Purchase sword = new Purchase();
        sword.setSKU("sword");
        Bundle purchases = new Bundle();
        purchases.putParcelableArrayList("data.purchase", new ArrayList<>(Arrays.asList(sword)));
        // A Purchase dismissal records "iap" with the SKU of each Purchase under "data.purchase",
        // here "iap sword".
        ads.viewDismissed(null, DismissType.Purchase, purchases);
        ads.contentDismissed(new Placement("level"), DismissType.NormalDismiss, new Bundle());
        // A NormalDismiss view dismissal with a null bundle adds no entry and must not throw.
        ads.viewDismissed(null, DismissType.NormalDismiss, null);
        assertEquals(Arrays.asList("dismissed 6", "clicked 6", "reward gems 3", "reward coins 50", "iap sword"), Natives.calls);
        // Only the dismissal that follows the purchase is held back.
        ads.contentDismissed(new Placement("level"), DismissType.NormalDismiss, new Bundle());
        // Index 5 is the sixth entry, right after the five checked above, so this later dismissal
        // went through.
        assertEquals("dismissed 6", Natives.calls.get(5));

        // A cancelled activity's result, with no intent, reaches the provider too.
        ShadowLog.clear();
        game.onActivityResult(3, Activity.RESULT_CANCELED, null);
        // The forwarding is checked only through the log: the failure text must be absent.
        assertFalse(ShadowLog.getLogs().toString().contains("invocation of onActivityResult failed"));
    }

    @Test
    public void unconfiguredPreloadFailsAndDropsTheSlot() throws Exception {
        Launch.game();
        SIFPlayHavenInterstitialProvider ads = new SIFPlayHavenInterstitialProvider(7);
        // Empty token and secret leave the SDK unconfigured, which the preload reports as a
        // failure with id -1.
        ads.Initialise("", "", "publisher", false);
        ads.Preload("menu");
        idle();
        assertEquals(Arrays.asList("failed PlayHaven is not configured -1"), Natives.calls);
        assertFalse(ads.IsReady("menu"));
        assertFalse(ads.Show("menu"));
        // The failed slot was dropped, so clearing it starts no new load, and the call list keeps
        // its single failure entry.
        ads.ClearAndNewAds("menu");
        idle();
        assertEquals(1, Natives.calls.size());
    }

    @Test
    public void purchasesAreTrackedWithTheirResult() throws Exception {
        Launch.game();
        SIFPlayHavenInterstitialProvider ads = new SIFPlayHavenInterstitialProvider(8);
        ads.Initialise("token", "secret", "publisher", false);
        // Cleared after Initialise so the loop below sees only the three tracking requests, since
        // it casts every entry to PurchaseTrackingRequest.
        PlayHaven.requests.clear();
        ads.TrackIAPPurchaseSuccess("gems", "order1", "store1", 0.99);
        ads.TrackIAPPurchaseFailure("gems", "order2", "store2", 1.99);
        ads.TrackIAPPurchaseCancelled("gems", "order3", "store3", 2.99);
        List<String> tracked = new ArrayList<>();
        for (Object request : PlayHaven.requests) {
            Purchase p = ((PurchaseTrackingRequest) request).getPurchase();
            // Each line reads SKU, order id, payload, price, quantity and result, for example
            // "gems order1 store1 0.99 1 Bought". Quantity is 1 in every case, and success,
            // failure and cancel map to Bought, Invalid and Cancelled.
            tracked.add(p.getSKU() + " " + p.getOrderId() + " " + p.getPayload() + " " + p.getPrice() + " " + p.getQuantity() + " " + p.getResult());
        }
        assertEquals(Arrays.asList("gems order1 store1 0.99 1 Bought", "gems order2 store2 1.99 1 Invalid",
                "gems order3 store3 2.99 1 Cancelled"), tracked);
    }
}
