// Stand-in for the PlayHaven SDK: an activity showing the loaded content of a placement tag full
// screen. Closing it reports to the placement's listener and finishes with the tag and the
// dismiss type as its result.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.playhaven.android.Placement;
import com.playhaven.android.PlayHavenException;

public class FullScreen extends Activity implements PlayHavenListener {
    public static Intent createIntent(Context context, String tag) {
        return new Intent(context, FullScreen.class).putExtra("placementTag", tag);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(new PlayHavenView(this, getIntent().getStringExtra("placementTag"), this));
    }

    public void viewDismissed(PlayHavenView view, PlayHavenView.DismissType type, Bundle data) {
        String tag = getIntent().getStringExtra("placementTag");
        Placement placement = Placement.getLoaded(tag);
        if (placement != null && placement.getListener() != null) {
            placement.getListener().contentDismissed(placement, type, data);
        }
        setResult(RESULT_OK, new Intent().putExtra("placementTag", tag).putExtra("dismissType", type));
        finish();
    }

    public void viewFailed(PlayHavenView view, PlayHavenException error) {
        finish();
    }
}
