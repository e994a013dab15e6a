/*
 * Singleton self native ad that picks a weighted ad for the self native placement and builds a
 * view for it. loaded becomes true only when that view reports onLoaded through
 * SelfNativeAdListener. Taking the view clears loaded again, so each loaded view counts once.
 */
package app.ads;

import android.content.Context;
import android.view.View;

import com.garvonia.lib.model.SelfAdData;

/**
 * 自家原生广告
 * <p>用于在应用内展示自定义原生广告视图
 */
public class SelfNativeAd extends NativeAdBase {
    private static SelfNativeAd INSTANCE = new SelfNativeAd();
    SelfAdView adView;
    private SelfAdData adData;
    boolean loaded;
    private SelfNativeAd(){}

    public static NativeAdBase getInstance(){
        return INSTANCE;
    }

    public SelfAdData getAdData() {
        return adData;
    }

    @Override
    public boolean isExpired() {
        // Self ads never report expiry.
        return false;
    }

    @Override
    public void load(Context context, NativeAdBaseListener listener, VideoAd videoAd) {
        this.listener = listener;
        this.videoAd = videoAd;
        // Cleared before picking, so a new load cannot report the previous ad's readiness.
        loaded =false;
        Logger.log("self", AdPlacements.selfNativePlacement, "load start");
        adData = SelfAdManager.getInstance().pickWeightedAd(AdPlacements.selfNativePlacement, null);
        // With no picked ad, adView keeps any previous view and loaded stays false, so the ad does
        // not report as loaded; the listener hears that the load failed.
        if(adData != null) {
            adView = new SelfAdView(context);
            adView.setListener(createListener());
            adView.setAdData(adData);
            Logger.log("self", AdPlacements.selfNativePlacement, "load end");
        } else if(listener != null) {
            listener.onLoadFailed();
        }
    }

    @Override
    public View getView() {
        // Taking the view consumes it: isLoaded stays false until a new load ends in onLoaded.
        loaded = false;
        return adView;
    }

    private NativeAdListener createListener(){
        return new SelfNativeAdListener(this);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
