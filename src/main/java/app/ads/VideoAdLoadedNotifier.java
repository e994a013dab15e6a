/*
 * Runnable that delivers a load success for its ad to the manager's listener on the main thread.
 */
package app.ads;

class VideoAdLoadedNotifier implements Runnable {

    final VideoAdManager owner;
    final VideoAd ad;

    VideoAdLoadedNotifier(VideoAdManager videoAdManager, VideoAd videoAd) {
        owner = videoAdManager;
        ad = videoAd;
    }

    @Override
    public void run() {
        owner.listener.adLoadSucceeded(ad);
    }

}
