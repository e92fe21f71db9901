// Stand-in for the Google Play expansion downloader library (not served by a registry): where the
// expansion files are saved, and the texts a download client shows.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    /** Status texts, indexed by the IDownloaderClient.STATE_* values. */
    private static final int[] STATE_STRINGS = { R.string.state_unknown, R.string.state_idle,
            R.string.state_fetching_url, R.string.state_connecting, R.string.state_downloading,
            R.string.state_completed, R.string.state_paused_by_request, R.string.state_paused_roaming,
            R.string.state_paused_sdcard_unavailable, R.string.state_paused_wifi_disabled,
            R.string.state_paused_need_cellular_permission, R.string.state_failed_unlicensed,
            R.string.state_failed_fetching_url, R.string.state_failed_canceled, R.string.state_failed };

    /** The path of fileName in the app's OBB folder on shared storage. */
    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator
                + fileName;
    }

    /** bytesPerMillisecond as kilobytes per second, e.g. 2.048 gives "2.00". */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** Milliseconds as minutes:seconds, e.g. 125000 gives "2:05". */
    public static String getTimeRemaining(long durationInMilliseconds) {
        return String.format("%d:%02d", durationInMilliseconds / 60000, durationInMilliseconds / 1000 % 60);
    }

    /** Bytes done of total in megabytes, e.g. "1.50MB / 4.00MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format("%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        return state > 0 && state < STATE_STRINGS.length ? STATE_STRINGS[state] : R.string.state_unknown;
    }
}
