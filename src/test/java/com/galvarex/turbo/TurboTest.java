package com.galvarex.turbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galvarex.Launch;
import com.galvarex.SIFActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TurboTest.OrientationEngine.class, TurboTest.DateEngine.class, TurboTest.StateEngine.class})
public class TurboTest {
    static final List<String> calls = new ArrayList<>();

    @Implements(DeviceOrientation.class)
    public static class OrientationEngine {
        @Implementation
        protected void nativeUpdateOrientation(long handle, float yaw, float pitch, float roll) {
            calls.add(String.format(Locale.ROOT, "%d %.3f %.3f %.3f", handle, yaw, pitch, roll));
        }
    }

    @Implements(CompetitionDatePicker.class)
    public static class DateEngine {
        @Implementation
        protected void nativeOnPickerSet(long handle, int year, int month, int day) {
            calls.add(handle + " " + year + " " + month + " " + day);
        }
    }

    @Implements(CompetitionStatePicker.class)
    public static class StateEngine {
        @Implementation
        protected void nativeOnPickerSet(long handle, String state) {
            calls.add(handle + " " + state);
        }
    }

    ActivityController<SIFActivity> controller;
    SIFActivity game;

    @Before
    public void launch() throws Exception {
        calls.clear();
        Launch.storage(1L << 30);
        controller = Launch.game();
        game = controller.get();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    SensorManager sensors;

    Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    void send(Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void deviceOrientationSendsLowPassedAnglesWhileRegistered() {
        sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gravity = sensor(Sensor.TYPE_GRAVITY);
        DeviceOrientation orientation = new DeviceOrientation(2);
        orientation.registerListeners();
        send(magnetic, 30, 0, -40);
        assertEquals(0, calls.size());
        send(accelerometer, 0, 0, 9.81f); // flat, screen up
        send(magnetic, 30, 0, -40); // top to the west: a yaw of -90 degrees, 20 % of the way
        send(gravity, 0, 0, 9.81f);
        send(accelerometer, 9.81f, 0, 0); // left aside once gravity reads
        send(magnetic, 30, 0, -40);
        orientation.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION),
                new float[] {90, 45, -30}).build());
        assertEquals(Arrays.asList("2 -0.314 0.000 0.000", "2 -0.565 0.000 0.000", "2 1.571 0.785 -0.524"), calls);

        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(orientation));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(orientation, accelerometer));
        assertTrue(shadowOf(sensors).hasListener(orientation, magnetic));
        assertTrue(shadowOf(sensors).hasListener(orientation, gravity));
        orientation.unregisterListeners();
        controller.pause().resume();
        assertFalse(shadowOf(sensors).hasListener(orientation));
        orientation.Destroy();
    }

    @Test
    public void datePickerStartsAtTodayAndSendsTheSetDate() {
        new CompetitionDatePicker(8).ShowPicker();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), dialog.getDatePicker().getYear());
        assertEquals(today.get(Calendar.MONTH), dialog.getDatePicker().getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), dialog.getDatePicker().getDayOfMonth());
        dialog.updateDate(2027, Calendar.JANUARY, 15);
        click(dialog, DatePickerDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("8 2027 0 15"), calls);
    }

    AlertDialog states() {
        new CompetitionStatePicker(9).ShowPicker("Ohio,Texas,Utah");
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void statePickerSendsTheTappedOrFirstStateAndCancelNothing() {
        AlertDialog dialog = states();
        assertEquals("Choose your state", shadowOf(dialog).getTitle().toString());
        assertEquals("Continue", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(game.getString(android.R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ListView list = (ListView) shadowOf(dialog).getView();
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("Texas", row.getText().toString());
        list.performItemClick(row, 1, 1);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        click(states(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog cancelled = states();
        click(cancelled, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(cancelled.isShowing());
        assertEquals(Arrays.asList("9 Texas", "9 Ohio"), calls);
    }
}
