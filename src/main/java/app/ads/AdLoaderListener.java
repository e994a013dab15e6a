package app.ads;

/**
 * Callbacks an AdLoader uses to report load results and ad lifecycle events.
 */
public interface AdLoaderListener {
    void onAdLoaded(AdLoader loader);
    void onAdFailed();
    void onAdShown();
    void onAdClosed();
    void onAdClicked();
}
