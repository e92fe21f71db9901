// Stand-in for the Google Play expansion downloader library (not served by a registry): the record of
// one expansion file's download.
package com.google.android.vending.expansion.downloader.impl;

public class DownloadInfo {
    /** mStatus of a finished download. */
    public static final int STATUS_SUCCESS = 200;

    /** 0 for the main expansion file, 1 for the patch. */
    public int mIndex;
    public String mFileName;
    public long mTotalBytes;
    public long mCurrentBytes;
    public int mStatus;

    public DownloadInfo(int index, String fileName, long totalBytes, long currentBytes, int status) {
        mIndex = index;
        mFileName = fileName;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mStatus = status;
    }
}
