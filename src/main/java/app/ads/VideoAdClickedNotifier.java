/*
 * Runnable posted to the main thread that reports an ad click to the manager's listener.
 */
package app.ads;

class VideoAdClickedNotifier implements Runnable {

    final VideoAdManager owner;

    VideoAdClickedNotifier(VideoAdManager videoAdManager) {
        owner = videoAdManager;
    }

    @Override
    public void run() {
        owner.listener.adClicked();
    }

}
