/*
 * Runs on the main thread to pick a weighted self icon ad, create and attach the icon view on
 * first use, and bind the ad to it. It writes the picked ad and the view back into the manager,
 * and logs a show event only while the manager marks the icon as shown, so each refresh of a
 * visible icon counts as a new show.
 */
package app.ads;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

class IconCacheTask implements Runnable {
    final SelfAdIconManager manager;

    IconCacheTask(SelfAdIconManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // When config refuses icons nothing changes, so the previously bound ad stays on
            // screen.
            if (AdConfig.getInstance().canShow(AdSdk.TYPE_ICON, null)) {
                Logger.log("self", AdSdk.TYPE_ICON, "cache start");
                manager.adData = SelfAdManager.getInstance().pickWeightedAd(AdSdk.TYPE_ICON, null);
                // init resets the view to null, so the view is created once per init and added to
                // the manager's container at wrap-content size; later runs only rebind it.
                if (manager.iconView == null) {
                    Logger.log("self", AdSdk.TYPE_ICON, "adIcon == null");
                    manager.iconView = new SelfAdView(manager.activity);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    manager.iconContainer.addView(manager.iconView, lp);
                }
                manager.iconView.bindData(manager.adData);
                if(manager.iconShown){
                    AdEventTracker.getInstance().trackEvent(null, AdSdk.TYPE_ICON, "show", manager.adData);
                }
                Logger.log("self", AdSdk.TYPE_ICON, "cache end");
            }
        } catch (Exception e) {
            Logger.log("cache Icon error", e);
        }
    }
}
