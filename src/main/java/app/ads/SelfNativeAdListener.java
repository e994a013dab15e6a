/*
 * Carries view events back to SelfNativeAd: a finished load sets its loaded flag and passes the
 * view on, and a failure is forwarded.
 */
package app.ads;

class SelfNativeAdListener implements NativeAdListener {
    final SelfNativeAd owner;

    SelfNativeAdListener(SelfNativeAd selfNativeAd){
        this.owner = selfNativeAd;
    }

    @Override
    public void onLoaded() {
        // Set before the caller's listener runs, so isLoaded is already true inside that callback.
        owner.loaded = true;
        Logger.log("self", AdPlacements.selfNativePlacement, "load success");
        if(owner.listener !=null) owner.listener.onLoaded(owner.adView);
    }

    @Override
    public void onLoadFailed() {
        if(owner.listener !=null) owner.listener.onLoadFailed();
    }
}
