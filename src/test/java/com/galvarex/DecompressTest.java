/*
 * Tests the launch path that unpacks game data before the game starts. Launch.storage sets the
 * free space reported, Launch.create builds the activity, and idle runs pending work. A null
 * getViewFlipper means the game view is not up yet. pak and sha1 are the unpacked file and its
 * stored hash under the external files dir.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import com.galvarex.MabCore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/** Launch with data decompression: extraction, the up-to-date and changed-hash branches, the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class DecompressTest {
	private final File pak = new File(Launch.externalFilesDir(), "pkcmn.pak");
	private final File sha1 = new File(Launch.externalFilesDir(), "pkcmn.pak.sha1");

	@Before
	public void runTasksAtOnce() {
		// Runs each AsyncTask on the calling thread, so idle finishes the unpacking before the
		// assertions that follow it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void firstLaunchShowsProgressThenStartsTheGame() {
		// 1 << 30 bytes, which is 1 GiB, passes the free-space check that the 10 bytes in the last
		// test fail.
		Launch.storage(1L << 30);
		ActivityController<SIFActivity> controller = Launch.create();
		SIFActivity game = controller.get();
		TextView status = game.findViewById(R.id.com_galvarex_mabcore_decompress_statusText);
		TextView percentage = game.findViewById(R.id.com_galvarex_mabcore_decompress_percentageText);
		assertEquals(game.getString(R.string.decompressing), status.getText().toString());
		// Before idle only the progress screen exists; the game view appears once unpacking
		// completes at 100%.
		assertNull(game.getViewFlipper());
		idle();
		assertEquals("100%", percentage.getText().toString());
		assertNotNull(game.getViewFlipper());
		assertTrue(pak.isFile());
	}
	@Test
	public void laterLaunchStartsAtOnceUnlessTheHashChanged() throws Exception {
		Launch.storage(1L << 30);
		Launch.create();
		idle();
		// A known modification time shows whether a launch rewrites the pak. With an up-to-date
		// hash the game starts at once and the time stays 1000.
		pak.setLastModified(1000);
		assertNotNull(Launch.create().get().getViewFlipper());
		assertEquals(1000, pak.lastModified());

		try (FileWriter writer = new FileWriter(sha1)) {
			// Replacing the stored hash sends the next launch back through unpacking, which
			// rewrites both the pak and the hash file.
			writer.write("0000000000000000000000000000000000000000");
		}
		SIFActivity game = Launch.create().get();
		assertNull(game.getViewFlipper());
		idle();
		assertNotNull(game.getViewFlipper());
		assertTrue(pak.lastModified() != 1000);
		assertEquals(new String(Files.readAllBytes(sha1.toPath())), "6aee69ade91055c64287c2fb5dea9c38f19f5a9d");
	}

	private static AlertDialog errorDialog(ActivityController<SIFActivity> controller, int message) {
		// Start, resume and idle bring up the dialog. Its message must match the given string
		// resource.
		controller.start().resume();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(controller.get().getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void unmountedStorageShowsTheDialogWhoseRetryChecksAgain() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ActivityController<SIFActivity> controller = Launch.create();
		AlertDialog dialog = errorDialog(controller, R.string.decompress_sdcard_unavailable);
		Launch.storage(1L << 30);
		// Retry, pressed after Launch.storage gives room again, checks the storage once more and
		// this time unpacks and starts the game.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(controller.get().getViewFlipper());
	}

	@Test
	public void tooLittleSpaceShowsTheDialogWhoseCancelFinishes() {
		Launch.storage(10);
		ActivityController<SIFActivity> controller = Launch.create();
		AlertDialog dialog = errorDialog(controller, R.string.decompress_sdcard_full);
		// Cancel finishes the activity instead of checking again.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
	}
}
