/*
 * Runnable posted to the main thread that tells the manager's listener no video ad was found.
 */
package app.ads;

class NoVideoAdFoundNotifier implements Runnable {

    final VideoAdManager owner;

    NoVideoAdFoundNotifier(VideoAdManager videoAdManager) {
        owner = videoAdManager;
    }

    @Override
    public void run() {
        owner.listener.noAdFound();
    }

}
