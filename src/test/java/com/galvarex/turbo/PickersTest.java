/*
 * Tests the competition date and state picker dialogs under Robolectric. The two shadow classes
 * replace each picker's nativeOnPickerSet, so every call is written as a space-joined string into
 * the shared list calls. Before each test, launch clears that list and starts the game activity.
 * Each test then shows a picker with a fixed handle (8 for dates, 9 for states), works its dialog
 * by list taps and click, and compares calls with the expected strings in order. Showing and
 * clicking are each followed by idle before anything is asserted.
 */
package com.galvarex.turbo;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.galvarex.Launch;
import com.galvarex.SIFActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PickersTest.DateEngine.class, PickersTest.StateEngine.class})
public class PickersTest {
    // Static so that the shadows, whose instances Robolectric makes, and the tests share one list;
    // entries stay in call order, which the asserts compare exactly.
    static final List<String> calls = new ArrayList<>();

    @Implements(CompetitionDatePicker.class)
    public static class DateEngine {
        @Implementation
        protected void nativeOnPickerSet(long handle, int year, int month, int day) {
            // Handle 8 with 15 January 2027 gives "8 2027 0 15": the test expects the month
            // zero-based, as Calendar.JANUARY is 0.
            calls.add(handle + " " + year + " " + month + " " + day);
        }
    }

    @Implements(CompetitionStatePicker.class)
    public static class StateEngine {
        @Implementation
        protected void nativeOnPickerSet(long handle, String state) {
            // Handle 9 with Texas gives "9 Texas".
            calls.add(handle + " " + state);
        }
    }

    SIFActivity game;

    @Before
    public void launch() throws Exception {
        // Cleared first so that entries left by an earlier test can't match this test's asserts.
        calls.clear();
        game = Launch.game().get();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void datePickerStartsAtTodayAndSendsTheSetDate() {
        new CompetitionDatePicker(8).ShowPicker();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), dialog.getDatePicker().getYear());
        assertEquals(today.get(Calendar.MONTH), dialog.getDatePicker().getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), dialog.getDatePicker().getDayOfMonth());
        // Moves the picker off today, so the date that is sent can't come from the dialog's
        // default.
        dialog.updateDate(2027, Calendar.JANUARY, 15);
        click(dialog, DatePickerDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("8 2027 0 15"), calls);
    }

    AlertDialog states() {
        return show(new CompetitionStatePicker(9), "Ohio,Texas,Utah");
    }

    static AlertDialog show(CompetitionStatePicker picker, String states) {
        picker.ShowPicker(states);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void statePickerSendsTheTappedOrFirstStateAndCancelNothing() {
        AlertDialog dialog = states();
        assertEquals("Choose your state", shadowOf(dialog).getTitle().toString());
        assertEquals("Continue", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(game.getString(android.R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ListView list = (ListView) shadowOf(dialog).getView();
        // Builds row 1 straight from the adapter to check that the order of "Ohio,Texas,Utah" is
        // kept; that row view is then tapped with position and id 1.
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("Texas", row.getText().toString());
        list.performItemClick(row, 1, 1);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // A fresh picker confirmed with no tap sends its first state, so the second entry is "9
        // Ohio".
        click(states(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog cancelled = states();
        // Cancel closes the dialog and sends nothing, which leaves two entries.
        click(cancelled, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(cancelled.isShowing());
        assertEquals(Arrays.asList("9 Texas", "9 Ohio"), calls);

        // The same picker shown again with a shorter list: Continue without a tap gives its first state.
        CompetitionStatePicker picker = new CompetitionStatePicker(9);
        dialog = show(picker, "Ohio,Texas,Utah");
        list = (ListView) shadowOf(dialog).getView();
        // Tapping row 2, Utah, and then Continue sends "9 Utah".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Reshown with "Iowa,Ohio" and confirmed with no tap, the picker sends Iowa, so the
        // earlier choice of row 2 is not carried over.
        click(show(picker, "Iowa,Ohio"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("9 Texas", "9 Ohio", "9 Utah", "9 Iowa"), calls);
    }
}
