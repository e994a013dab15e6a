/*
 * When run, forwards a click to the controller's listener as it is at that moment, and does
 * nothing if none is set.
 */
package app.ads;

class AdClickedNotifier implements Runnable {
    final InterstitialController intManager;

    AdClickedNotifier(InterstitialController intManager) {
        this.intManager = intManager;
    }

    @Override
    public void run() {
        if (intManager.listener != null) {
            intManager.listener.adClicked();
        }
    }
}
