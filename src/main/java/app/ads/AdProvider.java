package app.ads;

/**
 * A rewarded-video network. load() plays the video as soon as it is ready; the results arrive
 * through the AdProviderCallback.
 */
interface AdProvider {
    boolean isReady();

    /**
     * The callback also receives the play events, since loading leads straight into playing.
     */
    void load(AdProviderCallback callback);

    void show();

    void pause();

    void destroy();
}
