package app.ads;

class AdShownNotifier2 implements Runnable {

    final VideoAdManager owner;
    final VideoAd ad;

    AdShownNotifier2(VideoAdManager videoAdManager, VideoAd videoAd) {
        owner = videoAdManager;
        ad = videoAd;
    }

    @Override
    public void run() {
        // Uses the ad captured when this was posted, which may be null.
        owner.listener.adShown(ad);
    }

}
