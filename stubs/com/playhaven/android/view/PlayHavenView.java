// Stand-in for the PlayHaven SDK: the view that shows a placement's content, here a plain
// placeholder naming the placement, with a Close button that dismisses it.
package com.playhaven.android.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlayHavenView extends LinearLayout {
    public enum DismissType { NormalDismiss, SelfClose, Purchase, Reward }

    public PlayHavenView(Context context, String tag, final PlayHavenListener listener) {
        super(context);
        setOrientation(VERTICAL);
        TextView text = new TextView(context);
        text.setText(tag);
        addView(text);
        Button close = new Button(context);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.viewDismissed(PlayHavenView.this, DismissType.NormalDismiss, new Bundle());
            }
        });
        addView(close);
    }
}
