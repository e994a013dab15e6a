package app.ads;

class AdLoadedNotifier2 implements Runnable {

    final VideoAdManager owner;
    final VideoAd ad;

    AdLoadedNotifier2(VideoAdManager videoAdManager, VideoAd videoAd) {
        owner = videoAdManager;
        ad = videoAd;
    }

    @Override
    public void run() {
        // Passes the ad that was captured when this was posted, not the owner's current ad.
        owner.listener.adLoadSucceeded(ad);
    }

}
