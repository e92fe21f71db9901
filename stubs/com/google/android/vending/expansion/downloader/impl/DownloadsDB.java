// Stand-in for the Google Play expansion downloader library (not served by a registry): the download
// records, kept across runs in the app's preferences, one per expansion file index.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class DownloadsDB {
    private final SharedPreferences mPrefs;

    private DownloadsDB(Context context) {
        mPrefs = context.getSharedPreferences("DownloadsDB", Context.MODE_PRIVATE);
    }

    public static DownloadsDB getDB(Context context) {
        return new DownloadsDB(context);
    }

    public DownloadInfo[] getDownloads() {
        Map<String, ?> records = mPrefs.getAll();
        DownloadInfo[] downloads = new DownloadInfo[records.size()];
        int i = 0;
        for (Object record : records.values()) {
            // A file name holds no '/', so it can separate the fields.
            String[] f = ((String) record).split("/");
            downloads[i++] = new DownloadInfo(Integer.parseInt(f[0]), f[1], Long.parseLong(f[2]),
                    Long.parseLong(f[3]), Integer.parseInt(f[4]));
        }
        return downloads;
    }

    /** Records info, in place of any earlier record of its index. */
    public void updateDownload(DownloadInfo info) {
        mPrefs.edit().putString(Integer.toString(info.mIndex), info.mIndex + "/" + info.mFileName + "/"
                + info.mTotalBytes + "/" + info.mCurrentBytes + "/" + info.mStatus).commit();
    }
}
