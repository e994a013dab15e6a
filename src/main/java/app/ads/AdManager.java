/*
 * Picks which full-screen ad to show from the style AdConfig.pickGiftStyle returns: 0 prefers a
 * ready video and 1 prefers an interstitial for the placement, each falling back to the other type
 * when that type is enabled. hasGift is a looser check that ignores isGiftTypeEnabled.
 */
package app.ads;

import android.content.Context;

import com.garvonia.lib.AdListener;

public class AdManager {

    private static AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * True when the picked gift style is not -1 and either a video or an interstitial for
     * placementId is ready.
     */
    public static boolean hasGift(String placementId) {
        try {
            // Any result other than -1 counts, including values that showAd does not handle.
            int result = AdConfig.pickGiftStyle();
            if (result == -1)
                return false;
            else {
                return VideoAdManager.getInstance().isVideoReady() || InterstitialController.getInstance()
                        .hasInterstitial(placementId);
            }
        } catch (Exception e) {
            Logger.error("hasGift e", e);
            return false;
        }
    }

    public void showAd(final Context context, final String placementId, AdListener listener) {
        // pickGiftStyle is called again here; a value other than 0 or 1, or no ready ad of either
        // type, shows nothing and leaves the listener uncalled.
        int result = AdConfig.pickGiftStyle();
        if (result == 0) {
            if (VideoAdManager.getInstance().isVideoReady()) {
                VideoAdManager.getInstance().loadAd(listener);
            } else if (AdConfig.isGiftTypeEnabled(SdkCore.INTERSTITIAL) && InterstitialController.getInstance().hasInterstitial(placementId)) {
                InterstitialController.getInstance()
                        .loadAndShow(context, placementId, listener);
            }

        } else if (result == 1) {
            // The preferred type is not checked against isGiftTypeEnabled; only the fallback is.
            if (InterstitialController.getInstance().hasInterstitial(placementId)) {
                InterstitialController.getInstance().loadAndShow(context, placementId, listener);
            } else if (AdConfig.isGiftTypeEnabled(SdkCore.VIDEO) && VideoAdManager.getInstance().isVideoReady()) {
                VideoAdManager.getInstance().loadAd(listener);
            }

        }
    }
}
