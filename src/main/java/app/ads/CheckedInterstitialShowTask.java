/*
 * Show step that showWithCallbacks posts to the main handler: the controller's current loader
 * shows its ad with the listener given at posting, then the controller records and reports the
 * show.
 */
package app.ads;

import android.content.Context;

class CheckedInterstitialShowTask implements Runnable {
    final InterstitialController intManager;
    final Context context;
    final AdLoaderListener adListener;
    final String placementId;

    CheckedInterstitialShowTask(InterstitialController intManager, Context context, AdLoaderListener adListener, String placementId) {
        this.intManager = intManager;
        this.context = context;
        this.adListener = adListener;
        this.placementId = placementId;
    }

    @Override
    public void run() {
        try {
            // The loader and placement are read when the task runs, not when it is posted; a null
            // loader throws here and lands in the catch, so no shown report follows.
            intManager.adHolder.requestAd(context, adListener, placementId);
            intManager.notifyShown(intManager.placement);
        } catch (Exception e) {
            Logger.log("showInterstitial e", e);
        }
    }
}
