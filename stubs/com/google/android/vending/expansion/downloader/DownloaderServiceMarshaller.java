// Stand-in for the Google Play expansion downloader library (not served by a registry): carries a
// client's requests to the download service as messages on the main thread. The service runs in the
// app's process, so a message carries the client's messenger as it is.
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderServiceMarshaller {
    private static final int MSG_PAUSE = 1;
    private static final int MSG_CONTINUE = 2;
    private static final int MSG_FLAGS = 3;
    private static final int MSG_CLIENT_UPDATED = 4;

    /** The client's end: an IDownloaderService that sends each request to the service's messenger. */
    public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
        return new IDownloaderService() {
            public void requestPauseDownload() {
                send(Message.obtain(null, MSG_PAUSE));
            }

            public void requestContinueDownload() {
                send(Message.obtain(null, MSG_CONTINUE));
            }

            public void setDownloadFlags(int flags) {
                send(Message.obtain(null, MSG_FLAGS, flags, 0));
            }

            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
                msg.replyTo = clientMessenger;
                send(msg);
            }

            private void send(Message msg) {
                DownloaderClientMarshaller.send(serviceMessenger, msg);
            }
        };
    }

    /** The service's end: the messenger that hands each request to service. */
    public static Messenger CreateStub(final IDownloaderService service) {
        return new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_PAUSE) {
                    service.requestPauseDownload();
                } else if (msg.what == MSG_CONTINUE) {
                    service.requestContinueDownload();
                } else if (msg.what == MSG_FLAGS) {
                    service.setDownloadFlags(msg.arg1);
                } else {
                    service.onClientUpdated(msg.replyTo);
                }
                return true;
            }
        }));
    }
}
