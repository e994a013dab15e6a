package app.ads;

import android.content.Context;
import android.view.View;

/**
 * Native ad taken from the Appnext batch in AppnextAds; impressions and clicks are reported back
 * through it.
 */
class AppnextNativeAd extends NetworkNativeAd {
    private static AppnextNativeAd instance = new AppnextNativeAd();

    private AppnextNativeAd() {
        super("appnext");
    }

    static NativeAd getInstance() {
        return instance;
    }

    @Override
    public void load(Context context, VideoAd config) {
        AppnextAds ads = AppnextAds.getInstance();
        // A batch that is not ready yields a null ad, which render still receives.
        Object ad = ads.isReady() ? ads.nextAd() : null;
        // getImageURL fills the icon slot and getWideImageURL fills the media slot.
        render(context, ad, text(ad, "getAdTitle"), text(ad, "getAdDescription"),
                text(ad, "getImageURL"), text(ad, "getWideImageURL"), text(ad, "getButtonText"));
    }

    @Override
    void onShown(Object ad) {
        // Impressions go through the batch holder, not the ad object.
        AppnextAds.getInstance().reportImpression(ad);
    }

    @Override
    void onClick(View view, Object ad) {
        // Appnext opens the ad's target itself when the click is reported.
        AppnextAds.getInstance().reportClick(ad);
    }
}
