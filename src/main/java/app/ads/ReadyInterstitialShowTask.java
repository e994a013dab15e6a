package app.ads;

import android.content.Context;

/**
 * Runs on the main thread. It reads adHolder at run time, so a newer call made before this runs
 * changes which loader is shown.
 */
class ReadyInterstitialShowTask implements Runnable {
    final InterstitialController intManager;
    final Context context;
    final AdLoaderListener adListener;
    final String placementId;

    ReadyInterstitialShowTask(InterstitialController intManager, Context context, AdLoaderListener adListener, String placementId) {
        this.intManager = intManager;
        this.context = context;
        this.adListener = adListener;
        this.placementId = placementId;
    }

    @Override
    public void run() {
        try {
            intManager.adHolder.requestAd(context, adListener, placementId);
            // notifyShown is sent right after requestAd returns, not on the loader's own shown
            // event.
            intManager.notifyShown(intManager.placement);
        } catch (Exception e) {
            Logger.log("showInterstitial e", e);
        }
    }
}
