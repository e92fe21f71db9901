// Stand-in for the MoPub SDK's banner view (an ad service that can't be had here): loading an ad unit
// fills the view with a plain banner (a click on it is the ad's click) unless the ad unit id is empty;
// destroying it empties it and takes it off its parent. Its listener is told as the SDK would. Nothing
// is sent anywhere.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);
    }

    private BannerAdListener listener;
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        removeAllViews();
        if (adUnitId == null || adUnitId.length() == 0) {
            listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            return;
        }
        Button ad = new Button(getContext());
        ad.setText("Ad: " + adUnitId);
        ad.setBackgroundColor(0xFF37474F);
        ad.setTextColor(0xFFFFFFFF);
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onBannerClicked(MoPubView.this);
            }
        });
        addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onBannerLoaded(this);
    }

    public void destroy() {
        removeAllViews();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
