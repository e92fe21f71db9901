/*
 * Robolectric tests of SIFFacebook as reached through the launched SIFActivity, with the Engine
 * shadow replacing its native callbacks by entries in a shared list. Each test starts signed out,
 * with Request's POSTS and FRIENDS lists and the recorded calls cleared. It then signs in, posts,
 * shares, invites or publishes, answering dialogs through press() and native Facebook app requests
 * through answer(). Results are checked on the order of engine callbacks, on what lands in
 * Request.POSTS and on the log.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTest.Engine.class)
public class FacebookTest {
    /** The engine's side: what SIFFacebook's natives are handed. */
    @Implements(SIFFacebook.class)
    public static class Engine {
        static final List<String> calls = new ArrayList<>();

        @Implementation protected void nativeOnFacebookLogIn(boolean success) { calls.add("login " + success); }
        @Implementation protected void nativeOnFacebookShareComplete(boolean success) { calls.add("share " + success); }
        @Implementation protected void nativeOnFacebookInviteComplete(int sent) { calls.add("invite " + sent); }
        @Implementation protected void nativeOnFacebookPermissionsGranted(boolean success) { calls.add("permissions " + success); }
        @Implementation protected void nativeOnFacebookFriendsListRecieved(String[] ids, String[] names) {
            calls.add("friends " + Arrays.toString(ids) + Arrays.toString(names));
        }
        @Implementation protected void nativeOnFacebookUserDetailRecieved(String id, String token) { calls.add("user " + id + " " + token); }
    }

    private SIFActivity game;
    private SIFFacebook facebook;

    @Before
    public void launch() throws Exception {
        // Clearing the active session first keeps a sign-in made in one test out of the next.
        Session.setActiveSession(null);
        Request.POSTS.clear();
        Request.FRIENDS.clear();
        Engine.calls.clear();
        game = Launch.game().get();
        facebook = game.getFacebook();
    }

    /**
     * button1 maps to an AlertDialog's positive button and any other id to its negative one; other
     * dialogs are searched for a view with that id. The idle afterwards lets the click's callbacks
     * reach the engine.
     */
    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button == android.R.id.button1 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            dialog.findViewById(button).performClick();
        }
        idle();
    }

    /**
     * Authenticate(true) shows the sign-in dialog, which is then accepted.
     */
    private void signIn() {
        facebook.Authenticate(true);
        idle();
        press(android.R.id.button1);
    }

    /**
     * Installing a package named FACEBOOK_PACKAGE makes the native app dialogs available; the
     * intent the action then starts for a result is returned so the test can answer it.
     */
    private Intent installFacebookAppAndStart(Runnable start) {
        PackageInfo app = new PackageInfo();
        app.packageName = FacebookDialog.FACEBOOK_PACKAGE;
        shadowOf(game.getPackageManager()).installPackage(app);
        start.run();
        idle();
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    /**
     * Sends a completed dialog result carrying the given gesture back to the activity as
     * RESULT_OK; in the share test "post" ends in share true and "cancel" in share false.
     */
    private void answer(Intent request, String gesture) {
        Intent result = new Intent().putExtra(FacebookDialog.EXTRA_DID_COMPLETE, true)
            .putExtra(FacebookDialog.EXTRA_COMPLETION_GESTURE, gesture);
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void signInLogOutAndCachedToken() {
        signIn();
        assertTrue(Engine.calls.contains("login true"));
        assertTrue(facebook.IsAuthenticated());
        String token = facebook.GetAuthenticationToken();
        assertNotNull(token);

        // A new session (the app's next run) opens from the cached token, without the dialog.
        Session.setActiveSession(null);
        Engine.calls.clear();
        // Counting the dialogs shown so far proves that the silent Authenticate(false) below opens
        // none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        facebook.Authenticate(false);
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(Engine.calls.contains("login true"));
        assertEquals(token, facebook.GetAuthenticationToken());

        // Logout drops the cached token, so the next silent Authenticate(false) neither logs in
        // nor shows a dialog.
        facebook.Logout();
        assertFalse(facebook.IsAuthenticated());
        assertNull(facebook.GetAuthenticationToken());
        Engine.calls.clear();
        facebook.Authenticate(false);
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(Engine.calls.isEmpty());

        // Canceling an interactive sign-in leaves the session closed and sends no login callback
        // at all, not a false one.
        facebook.Authenticate(true);
        idle();
        press(android.R.id.button2);
        assertFalse(facebook.IsAuthenticated());
        assertTrue(Engine.calls.isEmpty());
    }

    @Test
    public void postToFeedSignsInFirstThenPostsOnTheFeedDialog() {
        Bundle post = new Bundle();
        post.putString("name", "New record");
        // While signed out, PostToFeed first shows the sign-in dialog and then the feed dialog;
        // both are accepted below.
        facebook.PostToFeed(post);
        idle();
        press(android.R.id.button1); // Log in
        press(android.R.id.button1); // Post
        assertEquals("share true", Engine.calls.get(Engine.calls.size() - 1));
        assertTrue(Engine.calls.contains("login true"));
        // The post is recorded with path me/feed, and the bundle's fields become its properties.
        GraphObject posted = Request.POSTS.get(0);
        assertEquals("me/feed", posted.getProperty("path"));
        assertEquals("New record", posted.getProperty("name"));
    }

    @Test
    public void postToFeedFailures() {
        // The canceled sign-in reports share false first, the later canceled post reports it last,
        // and nothing is posted.
        facebook.PostToFeed(new Bundle());
        idle();
        press(android.R.id.button2); // sign-in canceled
        signIn();
        facebook.PostToFeed(new Bundle());
        idle();
        press(android.R.id.button2); // post canceled
        assertEquals("share false", Engine.calls.get(0));
        assertEquals("share false", Engine.calls.get(Engine.calls.size() - 1));
        assertTrue(Request.POSTS.isEmpty());
    }

    @Test
    public void shareAndStoryDialogsNeedTheFacebookApp() {
        SIFFacebookOGStory story = new SIFFacebookOGStory("game:beat", "race", "game:race");
        // Without the Facebook app installed, the story can't be shared, and PostStoryToFeed
        // starts no activity and sends no callback.
        assertFalse(facebook.CanShareStory());
        facebook.PostStoryToFeed(story);
        idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        Intent share = installFacebookAppAndStart(() -> facebook.PostToFeed(new Bundle()));
        assertEquals(FacebookDialog.ACTION_SHARE, share.getAction());
        answer(share, "post");

        // The tagged friend's id appears as {42} inside the action extra of the story intent.
        story.tagFriend("42");
        story.setTitle("Race won");
        Intent storyIntent = installFacebookAppAndStart(() -> facebook.PostStoryToFeed(story));
        assertEquals(FacebookDialog.ACTION_OG_ACTION, storyIntent.getAction());
        assertTrue(storyIntent.getStringExtra("action").contains("{42}"));
        answer(storyIntent, "cancel");
        // Only the two answered dialogs reached the engine.
        assertEquals(Arrays.asList("share true", "share false"), Engine.calls);
    }

    @Test
    public void friendsAndUserDetail() {
        facebook.GetFriendsList();
        idle();
        // While signed out, the friends callback still arrives, with empty arrays.
        assertEquals(Arrays.asList("friends [][]"), Engine.calls);
        signIn();
        Engine.calls.clear();
        GraphUser friend = GraphObject.Factory.create(GraphUser.class);
        friend.setId("7");
        friend.setProperty("name", "Ann");
        Request.FRIENDS.add(friend);
        facebook.GetFriendsList();
        facebook.GetUserDetail();
        idle();
        assertEquals("friends [7][Ann]", Engine.calls.get(0));
        // The user callback carries a numeric id and the session's token.
        assertTrue(Engine.calls.get(1).matches("user \\d+ " + facebook.GetAuthenticationToken()));
    }

    @Test
    public void publishPermissionsAreGrantedThroughTheActivityResult() {
        signIn();
        assertFalse(facebook.HasPublishPermissions());
        // Asks for publish permissions through an activity started for a result; RESULT_OK grants
        // them and calls back with true.
        facebook.AddPublishPermissions();
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(facebook.HasPublishPermissions());
        assertTrue(Engine.calls.contains("permissions true"));

        // With no session, HasPublishPermissions is false and AddPublishPermissions starts
        // nothing.
        Session.setActiveSession(null);
        assertFalse(facebook.HasPublishPermissions());
        facebook.AddPublishPermissions();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void playRequestCountsRecipients() {
        Bundle request = new Bundle();
        request.putString("to", "1,2,3");
        // Accepting counts the three comma-separated ids in "to" and reports invite 3; canceling
        // the same request reports invite 0.
        facebook.SendPlayAppRequest(request);
        idle();
        press(android.R.id.button1);
        facebook.SendPlayAppRequest(request);
        idle();
        press(android.R.id.button2);
        assertEquals(Arrays.asList("invite 3", "invite 0"), Engine.calls);
    }

    @Test
    public void publishingPostsToMeOrLogsTheError() {
        Bundle story = new Bundle();
        story.putString("race", "http://example.com/race");
        // Runs the four publish calls together. Without a session none of them posts and each logs
        // a failure; after sign-in each posts and logs success.
        Runnable publish = () -> {
            facebook.PublishStory("me/game:beat", story);
            facebook.PublishCustomStory("me/game:win", story);
            facebook.PublishScore(1500);
            facebook.PublishAchievement("http://example.com/a1");
            idle();
        };
        publish.run();
        assertTrue(Request.POSTS.isEmpty());
        signIn();
        publish.run();
        List<String> paths = new ArrayList<>();
        for (GraphObject post : Request.POSTS) {
            paths.add((String) post.getProperty("path"));
        }
        // Paths keep call order, and the score is sent as the string "1500".
        assertEquals(Arrays.asList("me/game:beat", "me/game:win", "me/scores", "me/achievements"), paths);
        assertEquals("1500", Request.POSTS.get(2).getProperty("score"));
        String log = ShadowLog.getLogs().toString();
        for (String method : new String[] {"PublishStory", "PublishCustomStory", "PublishScore", "PublishAchievement"}) {
            assertTrue(method, log.contains(method + "() failed: Session is not open"));
            assertTrue(method, log.contains(method + "() success"));
        }
    }
}
