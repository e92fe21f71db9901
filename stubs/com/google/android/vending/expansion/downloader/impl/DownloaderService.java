// Stand-in for the Google Play expansion downloader library (not served by a registry): the download
// service. To learn what to download it asks the licensing server with the app's public key and
// salt; that server's stand-in always refuses, so a download ends in STATE_FAILED_UNLICENSED. It
// sends its states to the client that gives it its messenger.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public abstract class DownloaderService extends Service implements IDownloaderService {
    private Messenger mServiceMessenger;
    private IDownloaderClient mClient;
    private int mState = IDownloaderClient.STATE_IDLE;
    int mFlags;

    /** The app's public key for the licensing server. */
    public abstract String getPublicKey();

    /** The app's salt for the licence answer kept on the device. */
    public abstract byte[] getSALT();

    @Override
    public IBinder onBind(Intent intent) {
        if (mServiceMessenger == null) {
            mServiceMessenger = DownloaderServiceMarshaller.CreateStub(this);
        }
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestContinueDownload();
        return START_NOT_STICKY;
    }

    public void requestContinueDownload() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        new LicenseChecker(getPublicKey(), getSALT()).checkAccess(new LicenseCheckerCallback() {
            public void dontAllow() {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
                stopSelf();
            }
        });
    }

    public void requestPauseDownload() {
        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    public void setDownloadFlags(int flags) {
        mFlags = flags;
    }

    public void onClientUpdated(Messenger clientMessenger) {
        mClient = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        mClient.onDownloadStateChanged(mState);
    }

    private void setState(int state) {
        mState = state;
        if (mClient != null) {
            mClient.onDownloadStateChanged(state);
        }
    }
}
