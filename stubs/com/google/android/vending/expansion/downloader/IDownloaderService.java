// Stand-in for the Google Play expansion downloader library (not served by a registry): the requests
// a client makes of the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Allows the download over a mobile connection. */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /** The client's messenger, to which the service sends its states and progress. */
    void onClientUpdated(Messenger clientMessenger);
}
