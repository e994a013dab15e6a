package app.ads;

/**
 * Bridges loader events to InterstitialController. All callbacks read the manager's current
 * placement rather than one captured at creation.
 */
class InterstitialListener implements AdLoaderListener {
    final InterstitialController manager;

    InterstitialListener(InterstitialController manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(AdLoader holder) {
        manager.notifyAdLoaded(manager.placement);
    }

    @Override
    public void onAdFailed() {
        // A failed loader ends the request with no ad. The fallback below runs only when adHolder
        // is null.
        if (manager.adHolder != null) {
            manager.notifyNoAd();
            return;
        }

        if (manager.placement != null) {
            manager.notifyAdLoaded(manager.placement);
        } else {
            manager.notifyNoAd();
        }
    }


    @Override
    public void onAdShown() {
        // Records the time used by the show gap checks.
        manager.lastShowTime = System.currentTimeMillis();
    }

    @Override
    public void onAdClosed() {
        try {
            // Listeners are detached before close is reported, so later loader events cannot fire
            // again.
            manager.pauseAd();
            manager.notifyClosed(manager.placement);
            InterstitialController.getInstance().preload();
        } catch (Exception e) {
            Logger.log("onInterstitialClosed e", e);
        }
    }

    @Override
    public void onAdClicked() {
        manager.notifyClicked();
    }
}
