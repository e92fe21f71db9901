/*
 * Checks the game's alert and assert dialogs under Robolectric. Shadows replace the engine
 * callbacks of SIFAlertView, MabAlertView and MabAssertView with recorders that append a line to
 * the shared calls list. Each test makes a request, lets queued work run and reads the latest
 * dialog. It then clicks buttons and compares calls with the exact sequence expected.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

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
@Config(shadows = {AlertsTest.Engine.class, AlertsTest.AlertEngine.class, AlertsTest.AssertEngine.class})
public class AlertsTest {
    // Static so both the static and the instance shadow methods can append to it; launch clears it
    // before each test.
    static final List<String> calls = new ArrayList<>();

    @Implements(SIFAlertView.class)
    public static class Engine {
        @Implementation
        protected static void nativeAlertViewResponse(int click, String message) {
            calls.add("alert " + click + " " + message);
        }

        @Implementation
        protected static void nativeAssertAlertViewResponse(int click) {
            calls.add("assert " + click);
        }
    }

    // Records the listener, button index and callback as "listener button callback", for example
    // "5 0 7".
    @Implements(MabAlertView.class)
    public static class AlertEngine {
        @Implementation
        protected void AlertResponse(long listener, int button, long callback) {
            calls.add(listener + " " + button + " " + callback);
        }
    }

    @Implements(MabAssertView.class)
    public static class AssertEngine {
        @Implementation
        protected void AssertResponse(long ptr, int mode) {
            calls.add(ptr + " " + mode);
        }
    }

    /** The latest dialog, after the queued request has run. */
    static AlertDialog shown() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The labels of the buttons the dialog shows, positive, neutral, negative. */
    static String buttons(AlertDialog dialog) {
        String s = "";
        // Buttons are read in positive, neutral, negative order and hidden ones are skipped, each
        // label ending in a slash. A Yes/No dialog gives "Yes/No/" and a dialog with no buttons
        // gives "".
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            Button b = dialog.getButton(which);
            if (b.getVisibility() == View.VISIBLE) {
                s += b.getText() + "/";
            }
        }
        return s;
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs what the click queued, so the response is in calls before the test checks it.
        idle();
    }

    @Before
    public void launch() throws Exception {
        calls.clear();
        SIFAlertView.CleanUp(); // the singleton outlives the previous test's activity
        Launch.game();
    }

    @Test
    public void alertViewShowsEachKindAndAnswersTheEngine() {
        SIFAlertView.Alert("Quit", "Quit the race?", "quit");
        AlertDialog alert = shown();
        assertEquals("Yes/No/", buttons(alert));
        // Positive on Alert reports 0 with the request's message. Negative, here and on
        // TwoButtonAlert, reports 1 with a null message.
        click(alert, AlertDialog.BUTTON_POSITIVE);
        SIFAlertView.OK("Done", "Saved", "ok");
        AlertDialog ok = shown();
        assertEquals("OK/", buttons(ok));
        click(ok, AlertDialog.BUTTON_POSITIVE);
        SIFAlertView.TwoButtonAlert("Buy", "Buy the car?", "Buy", "Later", "buy");
        AlertDialog two = shown();
        assertEquals("Buy/Later/", buttons(two));
        click(two, AlertDialog.BUTTON_NEGATIVE);
        SIFAlertView.Alert("Quit", "Quit the race?", "quit");
        click(shown(), AlertDialog.BUTTON_NEGATIVE);
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            SIFAlertView.AssertAlert("speed < 0");
            AlertDialog assertion = shown();
            assertEquals("Break/Continue/Ignore/", buttons(assertion));
            // Back must not close an assert dialog. Only a button press ends it, reporting 0, 1 or
            // 2 for positive, neutral and negative.
            assertion.onBackPressed();
            assertTrue(assertion.isShowing());
            click(assertion, which);
        }
        assertEquals(Arrays.asList("alert 0 quit", "alert 0 ok", "alert 1 null", "alert 1 null",
                "assert 0", "assert 1", "assert 2"), calls);
    }

    @Test
    public void aNewRequestReplacesTheDialogAndDismissClosesIt() {
        SIFAlertView.Alert("Quit", "Quit the race?", "quit");
        AlertDialog alert = shown();
        SIFAlertView.MessageAlert("Loading", "Please wait");
        AlertDialog message = shown();
        // The new request closes the old dialog without reporting a response for it, and Dismiss
        // reports nothing either, so calls stays empty.
        assertFalse(alert.isShowing());
        assertTrue(message.isShowing());
        assertEquals("", buttons(message));
        SIFAlertView.Dismiss();
        idle();
        assertFalse(message.isShowing());
        assertEquals(0, calls.size());
    }

    @Test
    public void mabAlertViewReportsPressesToItsListener() {
        MabAlertView two = new MabAlertView(5);
        assertFalse(two.Visible());
        // The third argument labels the negative button and the fourth the positive, as "Go/Back/"
        // shows. Negative reports 0 and positive reports 1.
        two.Display("Race", "Start the race?", "Back", "Go", 7);
        AlertDialog dialog = shown();
        assertEquals("Go/Back/", buttons(dialog));
        assertTrue(two.Visible());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(two.Visible());
        two.Display("Race", "Start the race?", "Back", "Go", 7);
        click(shown(), AlertDialog.BUTTON_POSITIVE);
        // With no fourth label only "OK" is shown, as the positive button, and it reports 0. The
        // callback 8L << 32 | 8 is 8 × 2^32 + 8 = 34359738376 and it arrives whole, so its high 32
        // bits are kept.
        new MabAlertView(6).Display("Race", "Over", "OK", null, 8L << 32 | 8);
        dialog = shown();
        assertEquals("OK/", buttons(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        MabAlertView always = new MabAlertView(9);
        always.DisplayAlways("Offline", "Connect to play", "Retry", 10);
        dialog = shown();
        // A DisplayAlways dialog stays visible after its button is pressed, so two clicks report
        // "9 0 10" twice.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(always.Visible());
        assertEquals(Arrays.asList("5 0 7", "5 1 7", "6 0 34359738376", "9 0 10", "9 0 10"), calls);
    }

    @Test
    public void mabAssertViewReportsEachButton() {
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        for (int which : buttons) {
            new MabAssertView(3).Assert("lap > 0", "lap is 0");
            AlertDialog dialog = shown();
            // The title is "Assert Failed: " followed by the first argument.
            assertEquals("Assert Failed: lap > 0", shadowOf(dialog).getTitle().toString());
            assertEquals("Break/Continue/Ignore/", buttons(dialog));
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            click(dialog, which);
        }
        assertEquals(Arrays.asList("3 0", "3 1", "3 2"), calls);
    }
}
