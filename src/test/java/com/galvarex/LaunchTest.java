/*
 * Checks a first launch on a device with mounted storage and 1 GiB free: the activity's view tree,
 * and the data files copied out of the assets.
 */
package com.galvarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void firstLaunchExtractsTheDataAndShowsTheGame() throws Exception {
        SIFActivity game = Launch.game().get();

        ViewGroup content = game.findViewById(android.R.id.content);
        ViewFlipper flipper = (ViewFlipper) content.getChildAt(0);
        assertSame(game.getViewFlipper(), flipper);
        ViewGroup container = (ViewGroup) flipper.getChildAt(0);
        // The flipper's first child holds three views in order: the GL surface, a group led by a
        // progress bar, and the content layout.
        assertEquals(3, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof MabGLSurfaceView);
        assertTrue(((ViewGroup) container.getChildAt(1)).getChildAt(0) instanceof ProgressBar);
        assertSame(game.getContentLayout(), container.getChildAt(2));

        for (String name : new String[] {"pkcmn.pak", "pkcmn.pak.sha1"}) {
            // Each pack and its sha1 file in the external files directory must match the asset
            // byte for byte.
            assertArrayEquals(game.getAssets().open(name).readAllBytes(),
                Files.readAllBytes(new File(Launch.externalFilesDir(), name).toPath()));
        }
    }
}
