package app.ads;

/**
 * Forwards events from the self interstitial's view to the listener the caller set on
 * SelfInterstitialAd. It logs each event and records shows and clicks with the placement and ad
 * data saved by requestAd.
 */
class SelfInterstitialAdListener implements AdLoaderListener {
    final SelfInterstitialAd owner;

    SelfInterstitialAdListener(SelfInterstitialAd selfInterstitialAd){
        this.owner = selfInterstitialAd;
    }

    @Override
    public void onAdLoaded(AdLoader adLoader) {
        // Only logs, because requestAd already calls the caller's onAdLoaded directly.
        Logger.log("self", AdPlacements.interstitialPlacement, "load success");
    }

    @Override
    public void onAdFailed() {
        Logger.log("self", AdPlacements.interstitialPlacement, "load failed");
        // The caller's listener is null-checked here and below, because view events can arrive
        // when none is set.
        if(owner.listener != null) owner.listener.onAdFailed();
    }

    @Override
    public void onAdShown() {
        Logger.log("self", AdPlacements.interstitialPlacement, "show");
        // Reads owner.placement and owner.adData from the latest requestAd, so those must be set
        // before the view reports a show.
        AdEventTracker.getInstance().track(owner.placement, AdPlacements.interstitialPlacement,"show", owner.adData);
        if(owner.listener != null) owner.listener.onAdShown();
    }

    @Override
    public void onAdClosed() {
        Logger.log("self", AdPlacements.interstitialPlacement, "close");
        if(owner.listener != null) owner.listener.onAdClosed();

    }

    @Override
    public void onAdClicked() {
        Logger.log("self", AdPlacements.interstitialPlacement, "click");
        AdEventTracker.getInstance().track(owner.placement, AdPlacements.interstitialPlacement, "click" , owner.adData);
        if(owner.listener !=null) owner.listener.onAdClicked();
    }
}
