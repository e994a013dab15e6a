/*
 * Runnable that delivers a close event for its ad to the manager's listener on the main thread.
 */
package app.ads;

class VideoAdClosedNotifier implements Runnable {

    final VideoAdManager owner;
    final VideoAd ad;

    VideoAdClosedNotifier(VideoAdManager videoAdManager, VideoAd videoAd) {
        owner = videoAdManager;
        ad = videoAd;
    }

    @Override
    public void run() {
        owner.listener.adClosed(ad);
    }

}
