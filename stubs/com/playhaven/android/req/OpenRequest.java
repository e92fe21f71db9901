// Stand-in for the PlayHaven SDK: the request that tells PlayHaven the game was opened, kept with
// the SDK's requests.
package com.playhaven.android.req;

import android.content.Context;

import com.playhaven.android.PlayHaven;

public class OpenRequest {
    public void send(Context context) {
        PlayHaven.send(this);
    }
}
