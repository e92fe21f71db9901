// Stand-in for the PlayHaven SDK: what a placement reports about its content.
package com.playhaven.android;

import android.os.Bundle;

import com.playhaven.android.view.PlayHavenView;

public interface PlacementListener {
    void contentLoaded(Placement placement);

    void contentFailed(Placement placement, PlayHavenException error);

    void contentDismissed(Placement placement, PlayHavenView.DismissType type, Bundle data);
}
