/*
 * Robolectric tests that check touch and sensor input reaches the engine's native callbacks with
 * the expected values, and stops reaching it once the Java objects are destroyed, stopped or
 * paused. Three shadows stand in for the native methods of MabGesture, MabSensors and
 * DeviceOrientation. Each formats its arguments into a string and appends it to the one shared
 * calls list, which launch clears before every test. Each test launches the game, adds
 * accelerometer, magnetic-field and gravity sensors to the activity's SensorManager, drives
 * MotionEvents or sensor events, and compares the recorded strings. The activity controller's
 * pause and resume check which listeners are dropped and which are registered again.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.galvarex.turbo.DeviceOrientation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {InputTest.GestureEngine.class, InputTest.SensorEngine.class, InputTest.OrientationEngine.class})
public class InputTest {
    // Static so that all three shadows, whose instances Robolectric creates, append to one list
    // that a test reads back in call order.
    static final List<String> calls = new ArrayList<>();

    @Implements(MabGesture.class)
    public static class GestureEngine {
        @Implementation
        protected static void nativeGesture(long object, int type, int state, float x, float y, float scale) {
            // Positions print as whole numbers and the scale to three decimals, so float noise in
            // the gesture maths cannot break the string comparison; a span ratio of 400 / 300
            // prints as 1.333.
            calls.add(String.format(Locale.ROOT, "%d %d %d %.0f %.0f %.3f", object, type, state, x, y, scale));
        }
    }

    @Implements(MabSensors.class)
    public static class SensorEngine {
        @Implementation
        protected void nativeUpdateOrientation(long handle, float w, float x, float y, float z) {
            // Three decimals each, so a component of cos 45 degrees (0.7071…) prints as 0.707.
            calls.add(String.format(Locale.ROOT, "%d %.3f %.3f %.3f %.3f", handle, w, x, y, z));
        }
    }

    @Implements(DeviceOrientation.class)
    public static class OrientationEngine {
        @Implementation
        protected void nativeUpdateOrientation(long handle, float yaw, float pitch, float roll) {
            // The angles arrive in radians: the test's 90 degrees prints as 1.571.
            calls.add(String.format(Locale.ROOT, "%d %.3f %.3f %.3f", handle, yaw, pitch, roll));
        }
    }

    ActivityController<SIFActivity> controller;
    SIFActivity game;

    @Before
    public void launch() throws Exception {
        calls.clear();
        controller = Launch.game();
        game = controller.get();
        // Sensors are added only after launch, because they go to the launched activity's
        // SensorManager, and before any test builds an object that registers listeners on them.
        sensors();
    }

    /** A touch on the GL view with one pointer at each x, all at y 200. */
    void touch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Every pointer id equals its index, and the down and event times are the same instant;
        // the other arguments are zero meta and button state, unit precision, and zero device,
        // edge flags, source and flags.
        game.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // The two fingers start at x 100 and 300 (span 200), then spread by 100 on each move to spans
    // 300 and 400, while their midpoint stays at x 200; the scale from the first move to the
    // second is 400 / 300 = 1.333.
    void pinch() {
        touch(MotionEvent.ACTION_DOWN, 100);
        // Pointer index 1, shifted into the action's index bits, marks the second finger as the
        // one going down; the same is done when it goes up.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300);
        touch(MotionEvent.ACTION_MOVE, 50, 350);
        touch(MotionEvent.ACTION_MOVE, 0, 400);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 400);
        touch(MotionEvent.ACTION_UP, 0);
    }

    @Test
    public void aPinchOnTheGameViewReachesTheEngineUntilDestroyed() {
        // 4 is the handle that opens each recorded string.
        MabGesture gesture = new MabGesture(4);
        pinch();
        // Starts at a span of 300 and ends at 400, when the second finger lifts at (400, 200).
        assertEquals(Arrays.asList("4 0 0 200 200 1.000", "4 0 1 200 200 1.000", "4 0 1 200 200 1.333",
                "4 0 2 0 200 1.333"), calls);
        gesture.Destroy();
        pinch();
        // After Destroy the second pinch adds nothing: the list still holds only the first pinch's
        // four calls.
        assertEquals(4, calls.size());
    }

    SensorManager sensors;
    Sensor accelerometer, magnetic, gravity;

    Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    void sensors() {
        sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        gravity = sensor(Sensor.TYPE_GRAVITY);
    }

    void send(Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    boolean listens(SensorEventListener listener, Sensor... all) {
        for (Sensor s : all) {
            if (!shadowOf(sensors).hasListener(listener, s)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void sensorReadingsReachTheEngineAsTheDisplaysRotation() {
        // 6 is the handle that opens each recorded reading.
        MabSensors orientation = new MabSensors(6);
        orientation.Start();
        assertTrue(listens(orientation, accelerometer, magnetic, gravity));
        send(accelerometer, 0, 0, 9.81f); // flat, screen up
        // An accelerometer reading alone reports nothing; a magnetic reading is needed as well.
        assertEquals(0, calls.size());
        send(magnetic, 0, 30, -40); // top to the north
        // A quarter turn of the display changes what the next reading of the same field reports,
        // so readings are given relative to the display's rotation.
        shadowOf(((WindowManager) game.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        send(magnetic, 0, 30, -40); // the screen's x axis (the device's -y) to the south: -90 degrees about z
        send(gravity, 0, 0, 9.81f);
        // Once a gravity reading arrives, the accelerometer listener is dropped; the gravity
        // reading itself reports the same rotation as the magnetic one before it.
        assertFalse(shadowOf(sensors).hasListener(orientation, accelerometer));
        assertEquals(Arrays.asList("6 1.000 0.000 0.000 0.000", "6 0.707 0.000 0.000 -0.707", "6 0.707 0.000 0.000 -0.707"), calls);

        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(orientation));
        // Resuming registers only magnetic and gravity again, as the accelerometer was dropped for
        // gravity; once Stop is called, a pause and resume register nothing.
        controller.resume();
        assertTrue(listens(orientation, magnetic, gravity));
        assertFalse(shadowOf(sensors).hasListener(orientation, accelerometer));
        orientation.Stop();
        assertFalse(shadowOf(sensors).hasListener(orientation));
        controller.pause().resume();
        assertFalse(shadowOf(sensors).hasListener(orientation));
        orientation.Destroy();
    }

    @Test
    public void deviceOrientationSendsLowPassedAnglesWhileRegistered() {
        // 2 is the handle that opens each recorded set of angles.
        DeviceOrientation orientation = new DeviceOrientation(2);
        orientation.registerListeners();
        send(magnetic, 30, 0, -40);
        // A magnetic reading before any accelerometer reading reports nothing.
        assertEquals(0, calls.size());
        send(accelerometer, 0, 0, 9.81f); // flat, screen up
        send(magnetic, 30, 0, -40); // top to the west: a yaw of -90 degrees, 20 % of the way
        send(gravity, 0, 0, 9.81f);
        send(accelerometer, 9.81f, 0, 0); // left aside once gravity reads
        // The two filtered readings each move the yaw 20 % of the way to -1.571: from 0 to -0.314,
        // then -0.314 + 0.2 × (-1.571 + 0.314) = -0.565.
        send(magnetic, 30, 0, -40);
        // An orientation-sensor event handed straight to onSensorChanged is reported in radians
        // without the 20 % filter: 90, 45 and -30 degrees become 1.571, 0.785 and -0.524.
        orientation.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION),
                new float[] {90, 45, -30}).build());
        assertEquals(Arrays.asList("2 -0.314 0.000 0.000", "2 -0.565 0.000 0.000", "2 1.571 0.785 -0.524"), calls);
        // From a yaw of 170 degrees toward -170 (2.967 and -2.967), the shorter way round.
        orientation.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION),
                new float[] {170, 0, 0}).build());
        // The 170-degree event is calls[3] and this reading calls[4]; the shorter way is +20
        // degrees (0.349), so 20 % of it gives 2.967 + 0.070 = 3.037, toward π rather than back
        // through zero.
        send(magnetic, 5.209f, -29.544f, -40);
        assertEquals("2 3.037 0.000 0.000", calls.get(4));

        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(orientation));
        // Unlike MabSensors, resuming here registers all three sensors again, the accelerometer
        // included; after unregisterListeners a pause and resume register none.
        controller.resume();
        assertTrue(listens(orientation, accelerometer, magnetic, gravity));
        orientation.unregisterListeners();
        controller.pause().resume();
        assertFalse(shadowOf(sensors).hasListener(orientation));
    }
}
