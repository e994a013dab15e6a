/*
 * Fills the native layout from the next ad of the AppLovin batch, mapping its title, description,
 * icon, image and call-to-action getters to render's slots in order. A click hands the tapped
 * view's context to the ad's own launchClickTarget.
 */
package app.ads;

import android.content.Context;
import android.view.View;

/**
 * Native ad taken from the AppLovin batch in AppLovinNativeAds; a click opens the ad's target.
 */
class ApplovinNativeAd extends NetworkNativeAd {
    private static ApplovinNativeAd instance = new ApplovinNativeAd();

    private ApplovinNativeAd() {
        super("applovin");
    }

    static NativeAd getInstance() {
        return instance;
    }

    @Override
    public void load(Context context, VideoAd config) {
        AppLovinNativeAds ads = AppLovinNativeAds.getInstance();
        // While the batch is not ready, ad stays null and is still passed to render with it.
        Object ad = ads.isReady() ? ads.nextAd() : null;
        render(context, ad, text(ad, "getTitle"), text(ad, "getDescriptionText"),
                text(ad, "getIconUrl"), text(ad, "getImageUrl"), text(ad, "getCtaText"));
    }

    @Override
    void onClick(View view, Object ad) {
        call(ad, "launchClickTarget", view.getContext());
    }
}
