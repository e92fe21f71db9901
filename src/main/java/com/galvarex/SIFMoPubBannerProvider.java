/*
 * Hosts one MoPub banner view in the activity's content layout for a native owner identified by a
 * long handle, and forwards the banner's events back to native code. Calls from the owner's thread
 * store the requested state (visible, position) under a lock on ad_view, then queue the actual
 * view work on the UI thread. Listener events are passed on to the render thread. Initialise must
 * finish before SetVisible, IsVisible, SetPosition or ShowAd, because those lock on ad_view.
 * Destroy zeroes the handle, so events forwarded after it pass 0.
 */
package com.galvarex;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class SIFMoPubBannerProvider implements MoPubView.BannerAdListener {
    
    // =========================================================================
    // Layout constants:
    static final int BANNER_TOP_LEFT = 0;
    static final int BANNER_TOP_CENTER = 1;
    static final int BANNER_TOP_RIGHT = 2;
    static final int BANNER_BOTTOM_LEFT = 3;
    static final int BANNER_BOTTOM_CENTER = 4;
    static final int BANNER_BOTTOM_RIGHT = 5;

    /**
     * Banner sizes are in dp and are scaled by screen density, so the phone banner at density 2.0
     * becomes 640 x 100 px.
     */
    static final int MOBPUB_PHONE_BANNER_WIDTH = 320;
    static final int MOBPUB_PHONE_BANNER_HEIGHT = 50;

    static final int MOBPUB_TABLET_BANNER_WIDTH = 728;
    static final int MOBPUB_TABLET_BANNER_HEIGHT = 90;

    // =========================================================================
    // Members:
    MabActivity activity;
    /**
     * Handle of the native owner, passed to every native callback; Destroy sets it to zero.
     */
    long thiz;
    CustomMoPubView ad_view = null;
    private boolean testing = false;
    /**
     * Read and written under the ad_view lock, so the UI-thread runnable in SetVisible sees the
     * latest request.
     */
    boolean visible = false;
    boolean is_tablet = false;

    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Guarded like visible; the SetPosition runnable reads it when it runs.
     */
    int position = BANNER_TOP_LEFT;

    // =========================================================================
    // Construction:
    public SIFMoPubBannerProvider(long in_thiz) {
        thiz = in_thiz;
        activity = MabActivity.getInstance();
    }

    // =========================================================================
    // Public methods:

    public void Initialise(final String publisher_id, boolean testing, boolean is_tablet) {
        this.testing = testing;
        this.is_tablet = is_tablet;

        final MoPubView.BannerAdListener callback_target = this;
        Runnable r = new Runnable() {
            public void run() {
                ad_view = new CustomMoPubView(SIFMoPubBannerProvider.this, activity);
                activity.getContentLayout().addView(ad_view);
                SIFMoPubBannerProvider.this.SetPosition(BANNER_TOP_CENTER);
                ad_view.setBannerAdListener(callback_target);
                ad_view.setAdUnitId(publisher_id);
                // Here this is the Runnable r, the same object the caller waits on, so this notify
                // wakes that caller.
                synchronized(this) {
                    notify();
                }
            }
        };

        // Block until the view has been created on the UI thread
        synchronized(r) {
            activity.runOnUiThread(r);
            try {
                r.wait();
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The view is destroyed later on the UI thread, but thiz is cleared at once, so any callback
     * forwarded after this returns passes 0.
     */
    public void Destroy() {
        if(ad_view != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ad_view.destroy();
                    ad_view = null;
                }
            });
        }
        thiz = 0;
    }

    /**
     * loadAd has to run on the UI thread; PreloadAd does nothing while there is no view.
     */
    public void Preload() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                PreloadAd();
            }
        });
    }

    public void StopPreloading() {
    }

    /**
     * Records the wanted state now and applies it later on the UI thread. The runnable reads the
     * field, not the parameter, so when several calls queue up, each run applies the latest value.
     */
    public void SetVisible(final boolean visible) {
        synchronized(ad_view) {
            this.visible = visible;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (ad_view != null) {
                    synchronized(ad_view) {
                        // When showing, the view is made visible before it is told its visibility
                        // changed; when hiding, it is told first and then set to GONE.
                        if (SIFMoPubBannerProvider.this.visible) {
                            ad_view.setVisibility(View.VISIBLE);
                            ad_view.updateVisibility(View.VISIBLE);
                        } else {
                            ad_view.updateVisibility(View.GONE);
                            ad_view.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    public boolean IsVisible() {
        synchronized(ad_view) {
            return visible;
        }
    }

    /**
     * Stores the slot and rebuilds the layout rules on the UI thread. The width and height are
     * always replaced by the fixed banner size for phone or tablet.
     */
    public void SetPosition(int position) {
        synchronized(ad_view) {
            this.position = position;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Destroy may have dropped the view by the time this runs.
                if (ad_view != null) {
                    synchronized(ad_view) {
                        // Uses the field rather than the parameter, so the newest stored position
                        // wins.
                        int position = SIFMoPubBannerProvider.this.position;
                        // Copies the current params and adds rules to the copy, which then
                        // replaces the old params.
                        RelativeLayout.LayoutParams new_layout_params = new RelativeLayout.LayoutParams(ad_view.getLayoutParams());
                        
                        if(is_tablet) {
                            new_layout_params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MOBPUB_TABLET_BANNER_WIDTH, MabActivity.getInstance().getResources().getDisplayMetrics());
                            new_layout_params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MOBPUB_TABLET_BANNER_HEIGHT, MabActivity.getInstance().getResources().getDisplayMetrics());
                        } else {
                            new_layout_params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MOBPUB_PHONE_BANNER_WIDTH, MabActivity.getInstance().getResources().getDisplayMetrics());
                            new_layout_params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MOBPUB_PHONE_BANNER_HEIGHT, MabActivity.getInstance().getResources().getDisplayMetrics());
                        }

                        // Vertical edge: 4 (bottom center) gives ALIGN_PARENT_BOTTOM and 1 (top
                        // center) gives ALIGN_PARENT_TOP; any value above 5 also counts as bottom.
                        if(position>=BANNER_BOTTOM_LEFT) {
                            new_layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        } else {
                            new_layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        }
    
                        // Left and right slots pin to that edge; every other value, including the
                        // center slots and anything outside 0 to 5, centers horizontally.
                        if(BANNER_TOP_LEFT == position || BANNER_BOTTOM_LEFT == position) {
                            new_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        } else if(BANNER_TOP_RIGHT == position || BANNER_BOTTOM_RIGHT == position) {
                            new_layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        } else {
                            new_layout_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        }
    
                        ad_view.setLayoutParams(new_layout_params);
                    }

                    // This height comes from the last measure pass, because the new params are not
                    // laid out until a later layout pass.
                    MabLog.msg("SIFMoPubBannerProvider::runOnUiThread() AdView measured height: "+ad_view.getMeasuredHeight());
                    
                }
            }
        });
    }
    
    public void SetOrientation(final int orientation) {
        synchronized (ad_view) {
        }
        
    }

    public void SetReloadDelay(float delay_in_seconds) {
    }
    
    // =========================================================================
    // Private methods:

    protected void InitialiseView() {
    }

    /**
     * Has to run on the UI thread; Preload posts it there.
     */
    protected void PreloadAd() {
        if (ad_view != null) synchronized(ad_view) {
            ad_view.loadAd();
            MabLog.msg("MoPub Banner loadRequest sent\n");
        }
    }

    /**
     * Only tells native code that the banner was shown and leaves the view unchanged.
     */
    protected final void ShowAd() {
        synchronized(ad_view) {
            activity.runOnRenderThread(new Runnable() { public void run() { nativeBannerShown(thiz); } });
        }
    }

    // =========================================================================
    // MopubAdListener:

    public void onBannerLoaded(MoPubView banner) {
        // Each listener event moves to the render thread before calling native code and reads thiz
        // when it runs.
        activity.runOnRenderThread(new Runnable() { public void run() { nativeBannerReady(thiz); } });
    }

    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        activity.runOnRenderThread(new Runnable() { public void run() { nativeBannerNotFilled(thiz); } });
    }

    public void onBannerExpanded(MoPubView banner) { }
    public void onBannerCollapsed(MoPubView banner) { }

    public void onBannerClicked(MoPubView banner) {
        activity.runOnRenderThread(new Runnable() { public void run() { nativeBannerClicked(thiz); } });
    }

    // =========================================================================
    // Utility methods:

    public float GetBannerHeight()
    {
        // Returns pixels as an unrounded float, for example phone at density 1.5 gives 50 * 1.5 =
        // 75.0; SetPosition instead truncates the converted size to an int.
        DisplayMetrics dm = MabActivity.getInstance().getResources().getDisplayMetrics();
        
        float banner_height = 0;
        if(is_tablet) {
            banner_height = MOBPUB_TABLET_BANNER_HEIGHT * dm.density;
        } else {
            banner_height = MOBPUB_PHONE_BANNER_HEIGHT * dm.density;
        }

        MabLog.msg("SIFMoPubBannerProvider::GetBannerHeight() selected banner height: "+banner_height);

        return banner_height;
    }

    // =========================================================================
    // Native methods:

    static native void nativeBannerClicked(long provider);
    private static native void nativeBannerError(long provider, int state);
    private static native void nativeBannerHidden(long provider);
    static native void nativeBannerNotFilled(long provider);
    static native void nativeBannerReady(long provider);
    static native void nativeBannerShown(long provider);

    // =========================================================================

    static class CustomMoPubView extends MoPubView {
        final SIFMoPubBannerProvider owner;

        public CustomMoPubView(SIFMoPubBannerProvider owner, Context context) {
            super(context);
            this.owner = owner;
        }

        public CustomMoPubView(SIFMoPubBannerProvider owner, Context context, AttributeSet attrs) {
            super(context, attrs);
            this.owner = owner;
        }

        /**
         * Calls the protected onWindowVisibilityChanged so the provider can report a visibility
         * change to the view while the window itself stays the same.
         */
        public void updateVisibility(int visibility) {
            onWindowVisibilityChanged(visibility);
        }
    }
}
