package com.galvarex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Launches the game as a device does: mounted external storage with free space, then create, start, resume. */
public final class Launch {
    public static File externalFilesDir() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /** The device's part: external storage mounted, with the given free bytes. */
    public static void storage(long freeBytes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = externalFilesDir();
        dir.mkdirs();
        ShadowStatFs.registerStats(dir, 1 << 20, (int) (freeBytes / 4096), (int) (freeBytes / 4096));
    }

    /** Creates SIFActivity, which shows the decompress screen while it extracts the game's data. */
    public static ActivityController<SIFActivity> create() {
        return Robolectric.buildActivity(SIFActivity.class).create();
    }

    /** Starts and resumes the created game, and waits (10 s at most) for its view tree. */
    public static ActivityController<SIFActivity> game(ActivityController<SIFActivity> controller) throws InterruptedException {
        controller.start().resume();
        for (int i = 0; i < 1000 && controller.get().getViewFlipper() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("the game's view tree within 10 s", controller.get().getViewFlipper());
        return controller;
    }

    /** Runs what is queued on the UI thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a call as the engine does, from a thread of its own, while the UI thread runs (10 s at most). */
    public static void fromRenderThread(Runnable call) throws InterruptedException {
        Thread render = new Thread(call);
        render.start();
        for (long end = System.currentTimeMillis() + 10000; render.isAlive() && System.currentTimeMillis() < end; render.join(5)) {
            idle();
        }
        assertFalse("the engine's call returns within 10 s", render.isAlive());
    }

    /** Runs a call from a thread of its own, as the engine does, then what it queued on the UI thread. */
    public static void queuedFromRenderThread(Runnable call) throws InterruptedException {
        Thread render = new Thread(call);
        render.start();
        render.join();
        idle();
    }

    /** Launches the game on a device with mounted storage and 1 GiB free. */
    public static ActivityController<SIFActivity> game() throws InterruptedException {
        storage(1L << 30);
        return game(create());
    }
}
