/*
 * Robolectric tests of SIFActivity, its GL view and MabRenderer, observed through shadows that
 * record calls into one shared list. The shadows replace the engine's native methods, the
 * activity's audio focus handlers and SIFFacebook's lifecycle methods. Before each test a Listener
 * is attached by method name to fresh MabEvent instances stored in the static event fields, so
 * lifecycle, frame, result and back events land in the same list. Tests drive the activity through
 * its controller or call its methods directly, feed the renderer frames through a proxy GL10, and
 * assert the exact order of the recorded calls.
 */
package com.galvarex;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** The game's activity, GL view and renderer, seen through what reaches the engine (the shadows below). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameTest.Renderer.class, GameTest.Mab.class, GameTest.SIF.class, GameTest.Input.class, GameTest.Facebook.class})
public class GameTest {
	// Shared by every shadow, the Listener and the GL proxy; listen() and game() clear it so each
	// assertion sees only the calls made since then.
	static final List<String> calls = new ArrayList<>();
	// When true, the back-press listener absorbs the message, and the engine's back handler is not
	// reached.
	static boolean absorb;

	@Implements(MabRenderer.class)
	public static class Renderer {
		@Implementation protected static void nativeInitGraphics(int w, int h) { calls.add("initGraphics " + w + "x" + h); }
		@Implementation protected static void nativeResize(int w, int h) { calls.add("resize " + w + "x" + h); }
		/**
		 * Records whether the loading wheel is visible at the moment the context is reported; the
		 * renderer test expects it to be visible.
		 */
		@Implementation protected static void nativeOnGraphicsContextAquired() { calls.add("contextAquired, wheel " + MabActivity.getInstance().isLoadingWheelVisible()); }
		@Implementation protected static void nativeOnGraphicsContextLost() { calls.add("contextLost"); }
		@Implementation protected static void nativeDone() { calls.add("done"); }
		@Implementation protected static void nativeApplicationPaused() { calls.add("paused"); }
		@Implementation protected static void nativeApplicationResumed() { calls.add("resumed"); }
		@Implementation protected static void nativeApplicationRestarted() { calls.add("restarted"); }
		@Implementation protected static void nativeApplicationStopped() { calls.add("stopped"); }
		@Implementation protected static void nativeNetworkStateChanged(boolean connected) { calls.add("network " + connected); }
		@Implementation protected static void nativeGenericMessage(String name, int value) { calls.add(name + " " + value); }
		@Implementation protected static void nativeOnBackButtonPressed() { calls.add("back"); }
		@Implementation protected static void nativeRender() { calls.add("render"); }
	}

	@Implements(MabActivity.class)
	public static class Mab extends ShadowActivity {
		@Implementation protected void AudioFocusChangeGain() { calls.add("focus gain"); }
		@Implementation protected void AudioFocusChangeLoss() { calls.add("focus loss"); }
	}

	@Implements(SIFActivity.class)
	public static class SIF extends Mab {
		@Implementation protected void nativeHandleURLRequest(String url, String first, String second) { calls.add("url " + url + "," + first + "," + second); }
	}

	@Implements(MabInput.class)
	public static class Input {
		/**
		 * Only the first pointer's coordinates are recorded.
		 */
		@Implementation protected static void nativeTouchEvent(int action, int[] ids, float[] xs, float[] ys) { calls.add("touch " + action + " " + xs[0] + "," + ys[0]); }
	}

	@Implements(SIFFacebook.class)
	public static class Facebook {
		/**
		 * Records how the activity forwards its lifecycle and results to SIFFacebook.
		 */
		@Implementation protected void onPause() { calls.add("fb pause"); }
		@Implementation protected void onResume() { calls.add("fb resume"); }
		@Implementation protected void onStop() { calls.add("fb stop"); }
		@Implementation protected void onDestroy() { calls.add("fb destroy"); }
		@Implementation protected void onActivityResult(int request, int result, Intent data) { calls.add("fb result " + request); }
	}

	/** Listens to MabActivity's and MabRenderer's events. */
	public static class Listener {
		public void onStart() { calls.add("OnStart"); }
		public void onStop() { calls.add("OnStop"); }
		public void onPause() { calls.add("OnPause"); }
		public void onResume() { calls.add("OnResume"); }
		public void onDestroy() { calls.add("OnDestroy"); }
		public void onDrawFrame() { calls.add("OnDrawFrame"); }
		/**
		 * data.getAction() is part of the recorded text, so a result delivered here needs a
		 * non-null intent.
		 */
		public void onActivityResult(Integer request, Integer result, Intent data) { calls.add("OnActivityResult " + request + " " + result + " " + data.getAction()); }
		/**
		 * Absorbing the message stops dispatch before the engine, as the back test shows.
		 */
		public void onBackPressed(MabEventMessage<Void> message) {
			calls.add("OnBackPressed");
			if (absorb) message.absorbMessage();
		}
	}

	@Before
	public void listen() {
		Launch.storage(1L << 30);
		// Each static event gets a new MabEvent before the listener is added, so listeners from
		// earlier tests are not still attached.
		Listener listener = new Listener();
		(MabActivity.OnStart = new MabEvent()).add(listener, "onStart");
		(MabActivity.OnStop = new MabEvent()).add(listener, "onStop");
		(MabActivity.OnPause = new MabEvent()).add(listener, "onPause");
		(MabActivity.OnResume = new MabEvent()).add(listener, "onResume");
		(MabActivity.OnDestroy = new MabEvent()).add(listener, "onDestroy");
		(MabRenderer.OnDrawFrame = new MabEvent()).add(listener, "onDrawFrame");
		(MabActivity.OnActivityResult = new MabEvent<>()).add(listener, "onActivityResult");
		(MabActivity.OnBackPressed = new MabEvent<>()).add(listener, "onBackPressed");
		// Reset here so a test that set absorb does not carry it into the next.
		absorb = false;
		calls.clear();
	}

	// Clearing after the launch leaves only the calls the test itself causes.
	private static SIFActivity game() throws InterruptedException {
		SIFActivity game = Launch.game().get();
		calls.clear();
		return game;
	}

	@Test
	public void lifecycleReachesTheEngineTheListenersAndFacebook() throws Exception {
		ActivityController<SIFActivity> controller = Launch.game();
		calls.clear();
		// Pause runs Facebook, then the listeners, then the engine, with contextLost after paused.
		// Resume runs in the reverse order: engine, then listeners, then Facebook.
		controller.pause().stop().restart().resume();
		assertEquals(asList("fb pause", "OnPause", "paused", "contextLost", "fb stop", "OnStop", "stopped",
				"restarted", "OnStart", "resumed", "OnResume", "fb resume"), calls);
		calls.clear();
		// With the activity finishing, stop followed by destroy reports done to the engine before
		// Facebook and the listeners hear of the destroy, and no restarted appears.
		controller.get().finish();
		controller.pause().stop().destroy();
		assertEquals(asList("fb pause", "OnPause", "paused", "contextLost", "fb stop", "OnStop", "stopped", "done",
				"fb destroy", "OnDestroy"), calls);
	}
	@Test
	public void backHidesASlidingViewElseGoesToListenersThenTheEngine() throws Exception {
		SIFActivity game = game();
		MabSlidingView sliding = new MabSlidingView() {
			protected void onBackPressed() {
			}
		};
		sliding.show();
		assertSame(sliding, game.getViewFlipper().getCurrentView());
		// With a sliding view shown, back only removes it from the flipper, and nothing else is
		// told.
		game.onBackPressed();
		assertEquals(1, game.getViewFlipper().getChildCount());
		assertEquals(asList(), calls);
		absorb = true;
		// This press is absorbed by the listener and stops there; the next one reaches the engine
		// as back.
		game.onBackPressed();
		absorb = false;
		game.onBackPressed();
		assertEquals(asList("OnBackPressed", "OnBackPressed", "back"), calls);
	}

	@Test
	public void activityResultReachesListenersAndFacebook() throws Exception {
		SIFActivity game = game();
		game.onActivityResult(7, android.app.Activity.RESULT_OK, new Intent("done"));
		// RESULT_OK is -1, and listeners hear of the result before Facebook does.
		assertEquals(asList("OnActivityResult 7 -1 done", "fb result 7"), calls);
	}

	@Test
	public void aViewIntentHandsItsUriToTheEngine() throws Exception {
		Launch.game();
		// A second activity without data hands no URL on; one with a VIEW intent passes its URI
		// with both further arguments empty.
		Robolectric.buildActivity(SIFActivity.class).setup();
		assertFalse(calls.toString().contains("url"));
		Robolectric.buildActivity(SIFActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("turbo://race/7"))).setup();
		assertTrue(calls.contains("url turbo://race/7,,"));
	}

	@Test
	public void aFirstLaunchHandsItsLinkOnOnceTheGameStarts() throws Exception {
		ActivityController<SIFActivity> controller = Robolectric.buildActivity(SIFActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("turbo://race/8"))).create();
		// The activity is created with its link before the game runs, and the link must still
		// reach the engine exactly once.
		Launch.game(controller);
		assertEquals(1, calls.stream().filter(call -> call.equals("url turbo://race/8,,")).count());
	}

	@Test
	public void networkChangesReachTheEngineOnceEachAndNotWhilePaused() throws Exception {
		ActivityController<SIFActivity> controller = Launch.game();
		SIFActivity game = controller.get();
		ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
		NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(down);
		// A first check while the network is down sets the known state, and its call is cleared.
		game.getNetworkStateAndSignal();
		calls.clear();
		shadowOf(connectivity).setActiveNetworkInfo(up);
		// Two checks while up report one change, and going down later reports the second.
		game.getNetworkStateAndSignal();
		game.getNetworkStateAndSignal();
		shadowOf(connectivity).setActiveNetworkInfo(down);
		game.getNetworkStateAndSignal();
		assertEquals(asList("network true", "network false"), calls);
		// While paused, a change is not passed to the engine.
		controller.pause();
		calls.clear();
		shadowOf(connectivity).setActiveNetworkInfo(up);
		game.getNetworkStateAndSignal();
		assertEquals(asList(), calls);
	}

	@Test
	public void audioFocusChangesReachTheEngine() throws Exception {
		SIFActivity game = game();
		ShadowAudioManager audio = shadowOf(game.getSystemService(AudioManager.class));
		assertTrue(game.requestAudioFocus());
		// The listener the activity registered with its focus request; a transient loss goes to
		// the loss handler and a gain to the gain handler.
		AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(asList("focus loss", "focus gain"), calls);
		game.abandonAudioFocus();
		// Abandoning focus passes back that same listener.
		assertSame(listener, audio.getLastAbandonedAudioFocusListener());
		// A refused request makes requestAudioFocus return false.
		audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		assertFalse(game.requestAudioFocus());
	}

	@Test
	public void screenWakeLockLoadingWheelAndImmersiveMode() throws Exception {
		ActivityController<SIFActivity> controller = Launch.game();
		SIFActivity game = controller.get();
		game.keepScreenOn(true);
		// Two true calls followed by one false leave the wake lock released.
		game.keepScreenOn(true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.keepScreenOn(false);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Showing the wheel also sets FLAG_KEEP_SCREEN_ON on the window, and hiding it clears the
		// flag.
		game.displayLoadingWheel(true, 0.5f);
		assertTrue(game.isLoadingWheelVisible());
		assertEquals(View.VISIBLE, game.progress_bar.getVisibility());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		game.displayLoadingWheel(false, 0.5f);
		assertFalse(game.isLoadingWheelVisible());
		assertEquals(View.GONE, game.progress_bar.getVisibility());
		assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		View root = game.getViewFlipper();
		// Leaving immersive mode sets the view's flags back to the activity's system_ui_visibility
		// value.
		game.setFullscreenImmersiveMode(false);
		assertEquals(game.system_ui_visibility, root.getSystemUiVisibility());
		game.setFullscreenImmersiveMode(true);
		assertTrue((root.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		assertTrue((root.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

		game.keepScreenOn(true);
		// Destroy releases a wake lock that is still held.
		controller.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void genericMessageQuitAndRenderThread() throws Exception {
		ActivityController<SIFActivity> controller = Launch.create();
		SIFActivity game = controller.get();
		// Before the game is running, runOnRenderThread refuses the task and returns false.
		assertFalse(game.runOnRenderThread(() -> calls.add("ran")));
		Launch.game(controller);
		calls.clear();
		// Once the game runs, the task runs and is recorded ahead of the generic message sent
		// after it.
		assertTrue(game.runOnRenderThread(() -> calls.add("ran")));
		game.genericMessage("boost", 3);
		assertEquals(asList("ran", "boost 3"), calls);
		game.quitApp();
		assertTrue(game.isFinishing());
	}

	// A GL10 built from a dynamic proxy whose calls all return null; glReadPixels also records its
	// x, y, width and height and fills its IntBuffer, the seventh argument, with the given pixels.
	private static GL10 gl(int... pixels) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			if (method.getName().equals("glReadPixels")) {
				calls.add("read " + args[0] + "," + args[1] + " " + args[2] + "x" + args[3]);
				((IntBuffer) args[6]).put(pixels);
			}
			return null;
		});
	}

	@Test
	public void rendererFramesSplashThenGraphicsThenRender() throws Exception {
		SIFActivity game = game();
		MabRenderer renderer = game.mGLView.mRenderer;
		GL10 gl = gl();
		// Right after onSurfaceCreated the wheel is hidden, while the recorded context report saw
		// it visible.
		renderer.onSurfaceCreated(gl, null);
		assertFalse(game.isLoadingWheelVisible());
		renderer.onSurfaceChanged(gl, 640, 480);
		// After the size change and one frame, the engine has seen only the context and the size,
		// and a splash renderer is in place. The next frame drops it, and by the third frame the
		// engine has had initGraphics, the OnDrawFrame listener and render, in that order.
		renderer.onDrawFrame(gl);
		assertNotNull(renderer.splash_renderer);
		assertEquals(asList("contextAquired, wheel true", "resize 640x480"), calls);
		renderer.onDrawFrame(gl);
		assertNull(renderer.splash_renderer);
		renderer.onDrawFrame(gl);
		assertEquals(asList("contextAquired, wheel true", "resize 640x480", "initGraphics 640x480", "OnDrawFrame", "render"), calls);
	}

	@Test
	public void screenshotSwapsRedAndBlueAndFlipsRows() throws Exception {
		SIFActivity game = game();
		MabRenderer renderer = game.mGLView.mRenderer;
		// Read as RGBA bytes into ints: 0xAABBGGRR. The bottom row is green and red, the top row blue.
		GL10 gl = gl(0xff00ff00, 0xff0000ff, 0xffff0000, 0xffff0000);
		// Three frames take the renderer past the splash and graphics start-up before the
		// screenshot is requested.
		renderer.onSurfaceChanged(gl, 2, 2);
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		Bitmap[] shot = new Bitmap[1];
		// The 8x8 rect is larger than the 2x2 surface, and the shot comes back 2x2.
		game.takeScreenshot(new Rect(0, 0, 8, 8), bitmap -> shot[0] = bitmap);
		calls.clear();
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		// The request is served on the third frame after it: two plain renders, then one pixel
		// read with no render recorded.
		assertNull(shot[0]);
		renderer.onDrawFrame(gl);
		assertEquals(asList("render", "render", "read 0,0 2x2"), calls);
		assertEquals(2, shot[0].getWidth());
		assertEquals(2, shot[0].getHeight());
		// 0xff0000ff has its red byte lowest and becomes Color.RED after the red and blue swap,
		// while 0xffff0000 becomes Color.BLUE. The rows are flipped, so the GL top row becomes
		// bitmap row 0.
		assertEquals(Color.BLUE, shot[0].getPixel(0, 0));
		assertEquals(Color.BLUE, shot[0].getPixel(1, 0));
		assertEquals(Color.GREEN, shot[0].getPixel(0, 1));
		assertEquals(Color.RED, shot[0].getPixel(1, 1));
	}

	@Test
	public void aScreenshotAskedBeforeGraphicsInitWaitsForIt() throws Exception {
		SIFActivity game = game();
		MabRenderer renderer = game.mGLView.mRenderer;
		GL10 gl = gl(0xff00ff00, 0xff0000ff, 0xffff0000, 0xffff0000);
		Bitmap[] shot = new Bitmap[1];
		// A null rect covers the whole surface, here 2x2; asked for before onSurfaceChanged, the
		// read waits until initGraphics and two renders have come first.
		game.takeScreenshot(null, bitmap -> shot[0] = bitmap);
		renderer.onSurfaceChanged(gl, 2, 2);
		for (int frame = 0; frame < 5; frame++) {
			renderer.onDrawFrame(gl);
		}
		// Unlike the frames test, which calls onSurfaceCreated first, no context report is
		// recorded here.
		assertEquals(asList("resize 2x2", "initGraphics 2x2", "render", "render", "read 0,0 2x2"), calls);
		assertEquals(Color.BLUE, shot[0].getPixel(0, 0));
	}

	@Test
	public void touchesReachTheEngineOnlyWhileValidated() throws Exception {
		SIFActivity game = game();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
		// A validated view hands the touch on (action 0 is ACTION_DOWN) and reports it handled;
		// after setGLViewValidated(false) it returns false and forwards nothing.
		assertTrue(game.mGLView.dispatchTouchEvent(down));
		game.setGLViewValidated(false);
		assertFalse(game.mGLView.dispatchTouchEvent(down));
		assertEquals(asList("touch 0 10.0,20.0"), calls);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void pathsEndWithASeparatorAndDpiFollowsDensity() throws Exception {
		SIFActivity game = game();
		// Each path getter returns the matching directory with a trailing slash.
		assertEquals(game.getCacheDir().getAbsolutePath() + "/", game.getCachePath());
		assertEquals(game.getFilesDir().getAbsolutePath() + "/", game.getFilePath());
		assertEquals(game.getExternalFilesDir(null).getAbsolutePath() + "/", game.getExternalFilesPath());
		// The xhdpi density gives 320 dpi.
		assertEquals(320, game.GetScreenDPI());
	}
}
