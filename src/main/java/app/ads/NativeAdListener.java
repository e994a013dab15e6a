package app.ads;

/**
 * Tells a native ad whether the view it filled has its image ready.
 */
interface NativeAdListener {
    /**
     * Fired when the filled view's image is ready.
     */
    void onLoaded();

    void onLoadFailed();
}
