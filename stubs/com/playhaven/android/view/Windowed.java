// Stand-in for the PlayHaven SDK: a placement's content shown in a dialog over the game; closing
// it dismisses the dialog and reports to the listener.
package com.playhaven.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.playhaven.android.Placement;
import com.playhaven.android.PlayHavenException;

public class Windowed extends Dialog {
    public Windowed(Context context, Placement placement, final PlayHavenListener listener) {
        super(context);
        setCancelable(false);
        setContentView(new PlayHavenView(context, placement.getPlacementTag(), new PlayHavenListener() {
            public void viewDismissed(PlayHavenView view, PlayHavenView.DismissType type, Bundle data) {
                dismiss();
                listener.viewDismissed(view, type, data);
            }

            public void viewFailed(PlayHavenView view, PlayHavenException error) {
                listener.viewFailed(view, error);
            }
        }));
    }
}
