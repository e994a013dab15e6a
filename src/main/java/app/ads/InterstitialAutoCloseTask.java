package app.ads;

/**
 * Reports a close for the home placement if no real close cleared autoClosePending first.
 */
class InterstitialAutoCloseTask implements Runnable {
    final InterstitialController intManager;

    InterstitialAutoCloseTask(InterstitialController intManager) {
        this.intManager = intManager;
    }

    @Override
    public void run() {
        try {
            // A real close resets autoClosePending, which makes this a no-op and avoids a second
            // close callback.
            if (intManager.autoClosePending) {
                intManager.pauseAd();
                intManager.notifyClosed(intManager.placement);
                InterstitialController.getInstance().preload();
            }
        } catch (Exception e) {
            Logger.log("showInterstitial e", e);
        }
    }
}
