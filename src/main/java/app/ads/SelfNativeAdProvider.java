package app.ads;

import android.content.Context;
import android.view.View;

/**
 * The self native ad (SelfNativeAd) as a NativeAd that the native managers can show and place.
 */
class SelfNativeAdProvider extends ViewNativeAd implements NativeAdBaseListener {
    /**
     * Created eagerly once; every caller shares this provider and its shownView.
     */
    private static SelfNativeAdProvider instance = new SelfNativeAdProvider();

    static SelfNativeAdProvider getInstance() {
        return instance;
    }

    @Override
    public void load(Context context, VideoAd config) {
        // Passes itself as the listener, so results arrive in onLoaded and onLoadFailed.
        SelfNativeAd.getInstance().load(context, this, config);
    }

    /**
     * The exit dialog always takes a freshly loaded self ad.
     */
    void loadOnExit(Context context, VideoAd config) {
        load(context, config);
    }

    @Override
    public boolean isLoaded() {
        return SelfNativeAd.getInstance().isLoaded();
    }

    @Override
    public View getView() {
        // Recorded so setBounds sizes and places the view just handed out.
        shownView = SelfNativeAd.getInstance().getView();
        return shownView;
    }

    @Override
    public void onLoaded(View view) {
        Logger.log("self", AdPlacements.nativePlacement, "view ready");
    }

    @Override
    public void onLoadFailed() {
        Logger.log("self", AdPlacements.nativePlacement, "icon not ready");
    }
}
