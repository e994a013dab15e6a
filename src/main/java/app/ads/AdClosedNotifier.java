/*
 * When run, reports a close to the controller's current listener, passing the placement captured
 * at posting time, and skips a null listener.
 */
package app.ads;

class AdClosedNotifier implements Runnable {
    final InterstitialController intManager;
    final VideoAd placement;

    AdClosedNotifier(InterstitialController intManager, VideoAd placement) {
        this.intManager = intManager;
        this.placement = placement;
    }

    @Override
    public void run() {
        if (intManager.listener != null) {
            intManager.listener.adClosed(placement);
        }
    }
}
