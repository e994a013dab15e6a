package app.ads;

/**
 * Fills the banner with a self ad from the "banner" group.
 */
class BannerLoader {
    static final String BANNER = "banner";

    /**
     * Only the latest banner is kept, and reset() reloads that one alone.
     */
    private static BannerView current;

    static void load(BannerView banner) {
        current = banner;
        banner.bind(SelfAdManager.getInstance().pickWeightedAd(BANNER, null));
    }

    /**
     * Loads the banner again at once, e.g. when new ad data has arrived.
     */
    static void reset() {
        if (current != null) {
            // Dropping the pending reload first keeps run() from leaving two reload timers queued.
            current.pause();
            current.run();
        }
    }
}
