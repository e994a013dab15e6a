/*
 * When run, reports a show to the controller's current listener, passing the placement captured at
 * posting time, and does nothing if no listener is set.
 */
package app.ads;

class AdShownNotifier implements Runnable {
    final InterstitialController intManager;
    final VideoAd placement;

    AdShownNotifier(InterstitialController intManager, VideoAd placement) {
        this.intManager = intManager;
        this.placement = placement;
    }

    @Override
    public void run() {
        if (intManager.listener != null) {
            intManager.listener.adShown(placement);
        }
    }
}
