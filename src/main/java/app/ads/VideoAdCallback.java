/*
 * Forwards provider events to the manager's notify methods, passing the manager's currentAd as it
 * stands when each event arrives.
 */
package app.ads;

class VideoAdCallback implements AdProviderCallback {

    final VideoAdManager owner;

    VideoAdCallback(VideoAdManager videoAdManager) {
        owner = videoAdManager;
    }

    @Override
    public void onLoaded(AdProvider provider) {
        owner.notifyAdLoaded(owner.currentAd);
    }

    @Override
    public void onFailed() {
        owner.notifyNoAdFound();
    }

    @Override
    public void onShown() {
        // The show time for the video placement is saved before the listener hears of the show.
        Prefs.getInstance().saveLastShown(AdPlacements.VIDEO, System.currentTimeMillis());
        owner.notifyAdShown(owner.currentAd);
    }

    @Override
    public void onClosed() {
        owner.notifyAdClosed(owner.currentAd);
    }

    @Override
    public void onClicked() {
        owner.notifyAdClicked();
    }

}
