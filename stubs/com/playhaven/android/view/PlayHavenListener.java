// Stand-in for the PlayHaven SDK: what a shown view reports.
package com.playhaven.android.view;

import android.os.Bundle;

import com.playhaven.android.PlayHavenException;

public interface PlayHavenListener {
    void viewDismissed(PlayHavenView view, PlayHavenView.DismissType type, Bundle data);

    void viewFailed(PlayHavenView view, PlayHavenException error);
}
