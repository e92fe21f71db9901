// Stand-in for the PlayHaven SDK: registration of this device for PlayHaven's push messages,
// kept with the SDK's requests.
package com.playhaven.android.push;

import android.content.Context;

import com.playhaven.android.PlayHaven;

public class GCMRegistrationRequest {
    public void register(Context context) {
        PlayHaven.send(this);
    }
}
