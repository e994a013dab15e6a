/*
 * Adapts the Appnext native ad to the interstitial flow under the network name "annative", using
 * the shared NativeInterstitialAd dialog.
 */
package app.ads;

/**
 * Full-screen interstitial showing an Appnext native ad.
 */
class AppNativeInterstitialAd extends NativeInterstitialAd {
    private static AppNativeInterstitialAd instance = new AppNativeInterstitialAd();

    private AppNativeInterstitialAd() {
        super(AppnextNativeAd.getInstance(), "annative");
    }

    static AdLoader getInstance() {
        return instance;
    }
}
