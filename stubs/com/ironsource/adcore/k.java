// Stand-in for the IronSource SDK, under the shrunk name SIFIronSource calls: a banner's layout.
// A loaded banner shows a plain placeholder of its size.
package com.ironsource.adcore;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.b.f.b;

public class k extends FrameLayout {
    final f_2 size;
    b listener;
    boolean destroyed = false;

    k(Activity activity, f_2 size) {
        super(activity);
        this.size = size;
    }

    public void setBannerListener(b listener) {
        this.listener = listener;
    }

    void showAd() {
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("Ad (" + size + ")");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.LTGRAY);
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
