package app.ads;

import android.content.Context;

/**
 * An ad network's own interstitial, reached by class name. Subclasses build and load the network's
 * ad and show it; without the network's SDK nothing loads and every request fails.
 */
abstract class SdkInterstitialAd extends AdLoader {
    final String network;
    /**
     * The network's ad object, or null when none could be built.
     */
    Object ad;

    SdkInterstitialAd(String network) {
        this.network = network;
    }

    /**
     * Builds the network's ad and starts loading it; throws ClassNotFoundException without its SDK.
     */
    abstract Object create(Context context, VideoAd config) throws Exception;

    /**
     * Shows the loaded ad and reports what the network does not report itself.
     */
    abstract void show(Context context);

    @Override
    public void preload(Context context, VideoAd config) {
        this.adConfig = config;
        // Cleared first, so an ad from an earlier preload never survives a failed create.
        ad = null;
        try {
            ad = create(context, config);
        } catch (ClassNotFoundException e) {
            Logger.log(network, AdSdk.TYPE_INTERSTITIAL, "sdk not found");
        } catch (Exception e) {
            Logger.log(network + " interstitial preload e", e);
        }
    }

    @Override
    public void requestAd(Context context, AdLoaderListener listener, String placement) {
        this.listener = listener;
        if (!isLoaded()) {
            Logger.log(network, AdSdk.TYPE_INTERSTITIAL, "not loaded");
            if (listener != null) listener.onAdFailed();
            return;
        }
        // The listener hears loaded before show starts, so it is told even if show throws.
        if (listener != null) listener.onAdLoaded(this);
        show(context);
    }
}
