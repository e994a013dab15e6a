/*
 * When run, reports no fill to the controller's current listener, and does nothing if none is set.
 */
package app.ads;

class NoAdFoundNotifier implements Runnable {
    final InterstitialController intManager;

    NoAdFoundNotifier(InterstitialController intManager) {
        this.intManager = intManager;
    }

    @Override
    public void run() {
        if (intManager.listener != null) {
            intManager.listener.noAdFound();
        }
    }
}
