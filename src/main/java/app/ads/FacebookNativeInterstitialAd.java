/*
 * Adapts the Facebook native banner to the interstitial flow under the network name "fbnative".
 * Loading, readiness and the dialog come from NativeInterstitialAd.
 */
package app.ads;

/**
 * Full-screen interstitial showing the Facebook native banner.
 */
class FacebookNativeInterstitialAd extends NativeInterstitialAd {
    private static FacebookNativeInterstitialAd instance = new FacebookNativeInterstitialAd();

    private FacebookNativeInterstitialAd() {
        super(FacebookNativeBanner.getInstance(), "fbnative");
    }

    static AdLoader getInstance() {
        return instance;
    }
}
