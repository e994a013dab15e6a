package app.ads;

/**
 * Events of a rewarded video.
 */
interface AdProviderCallback {
    /**
     * Passes the loaded provider, so the receiver can show or destroy it.
     */
    void onLoaded(AdProvider provider);

    void onFailed();

    void onShown();

    void onClosed();

    void onClicked();
}
