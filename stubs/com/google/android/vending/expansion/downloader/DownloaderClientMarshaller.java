// Stand-in for the Google Play expansion downloader library (not served by a registry): starts the
// download service when the recorded expansion files are not all in place, and carries the service's
// calls to the client as messages on the main thread.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 1;

    private static final int MSG_STATE = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_CONNECTED = 3;

    /**
     * Starts serviceClass unless DownloadsDB holds records and each is complete with its file present at
     * its size. The stand-in's service shows no notification, so notificationClient goes unused.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        DownloadInfo[] downloads = DownloadsDB.getDB(context).getDownloads();
        boolean required = downloads.length == 0;
        for (DownloadInfo info : downloads) {
            File file = new File(Helpers.generateSaveFileName(context, info.mFileName));
            required |= info.mStatus != DownloadInfo.STATUS_SUCCESS || file.length() != info.mTotalBytes;
        }
        if (!required) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    /** The client's end: binds to serviceClass and hands the client's calls from the service to it. */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_STATE) {
                    client.onDownloadStateChanged(msg.arg1);
                } else if (msg.what == MSG_PROGRESS) {
                    client.onDownloadProgress((DownloadProgressInfo) msg.obj);
                } else {
                    client.onServiceConnected(msg.replyTo);
                }
                return true;
            }
        }));
        final ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                client.onServiceConnected(new Messenger(service));
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return new IStub() {
            boolean bound;

            public void connect(Context c) {
                bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
            }

            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                }
                bound = false;
            }

            public Messenger getMessenger() {
                return messenger;
            }
        };
    }

    /** The service's end: an IDownloaderClient that sends each call to the client's messenger. */
    public static IDownloaderClient CreateProxy(final Messenger clientMessenger) {
        return new IDownloaderClient() {
            public void onServiceConnected(Messenger m) {
                Message msg = Message.obtain(null, MSG_CONNECTED);
                msg.replyTo = m;
                send(msg);
            }

            public void onDownloadStateChanged(int newState) {
                send(Message.obtain(null, MSG_STATE, newState, 0));
            }

            public void onDownloadProgress(DownloadProgressInfo progress) {
                send(Message.obtain(null, MSG_PROGRESS, progress));
            }

            private void send(Message msg) {
                DownloaderClientMarshaller.send(clientMessenger, msg);
            }
        };
    }

    /** Sends msg to the other end; one that is gone gets nothing. */
    static void send(Messenger to, Message msg) {
        try {
            to.send(msg);
        } catch (RemoteException e) {
            // The other end is gone: nothing is listening.
        }
    }
}
