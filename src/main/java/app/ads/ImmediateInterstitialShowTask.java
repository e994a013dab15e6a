/*
 * Show step that load posts when the delay is zero or less; when run, it has the current loader
 * show with a fresh controller listener, then reports the show.
 */
package app.ads;

import android.content.Context;

class ImmediateInterstitialShowTask implements Runnable {
    final InterstitialController intManager;
    final Context context;
    final String placementId;

    ImmediateInterstitialShowTask(InterstitialController intManager, Context context, String placementId) {
        this.intManager = intManager;
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public void run() {
        try {
            // The loader is read when the task runs; a null loader throws and is logged, so no
            // shown report follows.
            intManager.adHolder.requestAd(context, intManager.createListener(), placementId);
            intManager.notifyShown(intManager.placement);
        } catch (Exception e) {
            Logger.log("showInterstitial e", e);
        }
    }
}
