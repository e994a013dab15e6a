/*
 * Runnable that delivers a show event for its ad to the manager's listener on the main thread.
 */
package app.ads;

class VideoAdShownNotifier implements Runnable {

    final VideoAdManager owner;
    final VideoAd ad;

    VideoAdShownNotifier(VideoAdManager videoAdManager, VideoAd videoAd) {
        owner = videoAdManager;
        ad = videoAd;
    }

    @Override
    public void run() {
        // The ad is fixed when posted, while the listener is read when this runs.
        owner.listener.adShown(ad);
    }

}
