/*
 * Robolectric tests that launch SIFActivity with the enable_apkx_downloader meta-data flag set and
 * cover three paths through the expansion-file downloader. One test records a finished download in
 * DownloadsDB and checks that the obb's zip entries are extracted and the game starts. One binds
 * the real MabAPKXDownloaderService and checks that a file that is recorded but absent ends in the
 * unlicensed state. One binds a recording IDownloaderService and drives the downloader screen
 * through the client proxy it receives. The flag is set before each test, and any launched
 * controller is torn down after it.
 */
package com.galvarex;

import static com.galvarex.Launch.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvarex.MabCore.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Launches with enable_apkx_downloader on, as a build that ships expansion files does. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch() or by Launch.game(); destroy() tears it down only when a test has assigned
     * it.
     */
    private ActivityController<SIFActivity> controller;

    @Before
    public void enableDownloader() throws Exception {
        // Writes the flag into the mutable package info that Robolectric's package manager holds,
        // so it is in place before any test creates the activity.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("enable_apkx_downloader", true);
    }

    @After
    public void destroy() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /**
     * Makes a bindService call for MabAPKXDownloaderService's component connect to the given
     * messenger's binder, so the activity talks to whichever service end the test supplies.
     */
    private void bindService(Messenger service) {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MabAPKXDownloaderService.class), service.getBinder());
    }

    /**
     * Brings the activity to resumed, then idles the main looper so bind callbacks and posted UI
     * work have run before the activity is returned.
     */
    private SIFActivity launch() {
        controller = Launch.create().start().resume();
        idle();
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void recordedExpansionFileIsExtractedAndTheGameStarts() throws Exception {
        Launch.storage(1L << 30);
        String name = "main.1.com.galvarex.turbo.obb";
        File obb = new File(Helpers.generateSaveFileName(app, name));
        obb.getParentFile().mkdirs();
        // Forty characters, the length of a hex SHA-1 digest; the test only checks that it is
        // copied out unchanged.
        String sha1 = "0123456789012345678901234567890123456789";
        // 100000 bytes, all set to 7, compared byte for byte with the extracted copy.
        byte[] pak = new byte[100000];
        Arrays.fill(pak, (byte) 7);
        // Two entries, the data and its .sha1 sidecar; the try block closes the stream so
        // obb.length() below sees the finished archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("pkcmn.pak"));
            zip.write(pak);
            zip.putNextEntry(new ZipEntry("pkcmn.pak.sha1"));
            zip.write(sha1.getBytes());
        }
        // Records the file in the downloads database as STATUS_SUCCESS with its real length, so
        // the launch treats the download as done.
        DownloadsDB.getDB(app).updateDownload(new DownloadInfo(0, name, obb.length(), obb.length(),
                DownloadInfo.STATUS_SUCCESS));

        controller = Launch.game();

        // The main path is the obb itself, and with no patch file recorded the patch path is the
        // empty string.
        assertEquals(obb.getPath(), controller.get().getExpansionMainPath());
        assertEquals("", controller.get().getExpansionPatchPath());
        File out = new File(Launch.externalFilesDir(), "pkcmn.pak");
        assertArrayEquals(pak, Files.readAllBytes(out.toPath()));
        assertEquals(sha1, new String(Files.readAllBytes(new File(out.getPath() + ".sha1").toPath())));
        assertNotNull(controller.get().getViewFlipper());
        // No started service shows that the launch did not fall back to downloading.
        assertEquals(null, shadowOf(app).getNextStartedService());

        // A later launch finds the extracted file up to date (its size is the zip entry's) and keeps it.
        out.setLastModified(1000);
        controller.pause().stop().destroy();
        controller = Launch.game();
        assertNotNull(controller.get().getViewFlipper());
        // An unchanged timestamp shows the second launch did not rewrite the file.
        assertEquals(1000, out.lastModified());
    }

    @Test
    public void missingExpansionFileIsRefusedByTheLicenceCheckAndTheGameQuits() {
        // Recorded as downloaded, but not on the storage.
        DownloadsDB.getDB(app).updateDownload(new DownloadInfo(0, "main.1.com.galvarex.turbo.obb", 10, 10,
                DownloadInfo.STATUS_SUCCESS));
        // A real service instance; its onBind binder is what the activity receives when it binds.
        MabAPKXDownloaderService service = Robolectric.buildService(MabAPKXDownloaderService.class).create().get();
        bindService(new Messenger(service.onBind(null)));
        SIFActivity game = launch();
        assertEquals(app.getString(R.string.state_idle), text(R.id.com_galvarex_mabcore_apkx_statusText));

        // Runs by hand the start the activity requested, using the intent Robolectric captured,
        // then idles so the service's replies reach the client.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();

        // The 10-byte file recorded as downloaded is missing, so the client shows the unlicensed
        // state, hides the dashboard and finishes the activity.
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(R.id.com_galvarex_mabcore_apkx_statusText));
        assertEquals(View.GONE, game.findViewById(R.id.com_galvarex_mabcore_apkx_downloaderDashboard).getVisibility());
        assertTrue(game.isFinishing());
    }

    /** The download service's end, recording the client's requests. */
    static class Service implements IDownloaderService {
        final List<String> requests = new ArrayList<>();
        IDownloaderClient client;

        public void requestPauseDownload() {
            requests.add("pause");
        }

        public void requestContinueDownload() {
            requests.add("continue");
        }

        public void setDownloadFlags(int flags) {
            requests.add("flags " + flags);
        }

        public void onClientUpdated(Messenger clientMessenger) {
            // Null until the activity registers with the bound service, so the test uses client
            // only after launch().
            client = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        }
    }

    @Test
    public void downloaderScreenFollowsTheService() {
        Service service = new Service();
        bindService(DownloaderServiceMarshaller.CreateStub(service));
        SIFActivity game = launch();
        Button pause = game.findViewById(R.id.com_galvarex_mabcore_apkx_pauseButton);
        View cellular = game.findViewById(R.id.com_galvarex_mabcore_apkx_approveCellular);

        service.client.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        // Total 4 << 20 = 4194304 bytes, done 3 << 19 = 1572864, 125000 ms left, speed 2.048. The
        // asserts follow from these: bar max 4194304 / 256 = 16384 and progress 1572864 / 256 =
        // 6144, 37.5% truncated to 37%, 1.50MB of 4.00MB, 2.048 * 1000 / 1024 = 2.00 KB/s, and 125
        // seconds shown as 2:05.
        service.client.onDownloadProgress(new DownloadProgressInfo(4 << 20, 3 << 19, 125000, 2.048f));
        idle();
        assertEquals(app.getString(R.string.state_downloading), text(R.id.com_galvarex_mabcore_apkx_statusText));
        ProgressBar bar = game.findViewById(R.id.com_galvarex_mabcore_apkx_progressBar);
        assertEquals(16384, bar.getMax());
        assertEquals(6144, bar.getProgress());
        assertEquals("37%", text(R.id.com_galvarex_mabcore_apkx_progressAsPercentage));
        assertEquals("1.50MB / 4.00MB", text(R.id.com_galvarex_mabcore_apkx_progressAsFraction));
        assertEquals("2.00 KB/s", text(R.id.com_galvarex_mabcore_apkx_progressAverageSpeed));
        assertEquals("Time remaining: 2:05", text(R.id.com_galvarex_mabcore_apkx_progressTimeRemaining));

        // The button toggles: the first click asks to pause and relabels it resume, and the second
        // asks to continue and relabels it back.
        pause.performClick();
        assertEquals(app.getString(R.string.text_button_resume), pause.getText().toString());
        pause.performClick();
        assertEquals(app.getString(R.string.text_button_pause), pause.getText().toString());

        service.client.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        idle();
        assertEquals(View.VISIBLE, cellular.getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.com_galvarex_mabcore_apkx_downloaderDashboard).getVisibility());
        // Accepting cellular sends the cellular flag and then a continue request, and hides the
        // prompt.
        game.findViewById(R.id.com_galvarex_mabcore_apkx_resumeOverCellular).performClick();
        assertEquals(View.GONE, cellular.getVisibility());
        game.findViewById(R.id.com_galvarex_mabcore_apkx_wifiSettingsButton).performClick();
        idle();

        // The requests are checked as one ordered list, so an extra or reordered request fails the
        // test.
        assertEquals(Arrays.asList("pause", "continue", "flags " + IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR,
                "continue"), service.requests);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
