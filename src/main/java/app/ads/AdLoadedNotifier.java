/*
 * When run, reports a load success to the controller's current listener, passing the placement
 * captured at posting time; a null listener means nothing happens.
 */
package app.ads;

class AdLoadedNotifier implements Runnable {
    final InterstitialController intManager;
    final VideoAd placement;

    AdLoadedNotifier(InterstitialController intManager, VideoAd placement) {
        this.intManager = intManager;
        this.placement = placement;
    }

    @Override
    public void run() {
        if (intManager.listener != null) {
            intManager.listener.adLoadSucceeded(placement);
        }
    }
}
