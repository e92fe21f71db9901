/*
 * Runnable that detaches the current ad network banner view from the banner container, catching
 * and printing any failure.
 */
package com.ironsource.adcore;

class RemoveBannerViewsTask implements Runnable {
    final AdInstance instance;

     RemoveBannerViewsTask(final AdInstance instance) {
        this.instance = instance;
    }
    
    public void run() {
        try {
            // Removes only when the network view is a direct child of this container, so a view
            // already moved or removed is left alone.
            if (this.instance.mIronSourceBanner != null && this.instance.mCurrentAdNetworkBanner != null && this.instance.mCurrentAdNetworkBanner.getParent() == this.instance.mIronSourceBanner) {
                this.instance.mIronSourceBanner.removeView(this.instance.mCurrentAdNetworkBanner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
