// Stand-in for the Google Play expansion downloader library (not served by a registry): the client's
// end of its connection to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    void connect(Context c);

    void disconnect(Context c);

    Messenger getMessenger();
}
