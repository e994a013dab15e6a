package app.ads;

import android.content.Context;

import com.garvonia.lib.model.SelfAdData;

/**
 * 自家插页广告
 * <p>在应用内弹出全屏自定义广告
 */
public class SelfInterstitialAd extends AdLoader {
    private static SelfInterstitialAd INSTANCE = new SelfInterstitialAd();
    /**
     * Created lazily once and reused for every later request.
     */
    private InterstitialManager adView; // 广告展示管理视图
    String placement;
    SelfAdData adData;
    private boolean showing;
    private SelfInterstitialAd() {
    }

    public static AdLoader getInstance() {
        return INSTANCE;
    }

    @Override
    public void preload(Context context, VideoAd config) {
        this.adConfig = config;
        // preload only clears the showing flag, so a self ad counts as loaded right after this.
        showing = false;
        if(adView == null) {
            adView = new InterstitialManager(context);
            adView.setListener(createListener());
        }
    }

    private AdLoaderListener createListener(){
        return new SelfInterstitialAdListener(this);
    }

    /**
     * "Loaded" here means no self ad is being shown; it also creates the view on first use, so it
     * is always safe to call.
     */
    @Override
    public boolean isLoaded() {
        if(adView == null) {
            adView = new InterstitialManager(AdPlacements.getInstance().getApplication());
            adView.setListener(createListener());
        }

        return !showing;
    }

    @Override
    public void requestAd(Context context, AdLoaderListener listener, String placement) {
        this.listener = listener;
        this.placement = placement;
        // A null pick or an ad whose images are not loaded ends silently, with no listener
        // callback.
        adData = SelfAdManager.getInstance().pickAd(AdPlacements.interstitialPlacement, placement);
        adView.setAdData(adData);
        if (adData != null && adData.isLoadImages()) {
            // onAdLoaded fires before the showing check, so a caller may see loaded and then
            // failed when a show is already in progress.
            if(this.listener !=null) this.listener.onAdLoaded(this);
            if (!isLoaded()) {
                if(this.listener !=null) this.listener.onAdFailed();
            } else {
                // showing is set before show, which keeps isLoaded() false until preload runs
                // again.
                this.showing =true;
                adView.show(context, placement);
            }
        }
    }

    @Override
    public void clearListener() {
        super.clearListener();
        if(adView != null) {
            adView.dismiss();
        }
    }
}
