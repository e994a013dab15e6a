package app.ads;

/**
 * Builds the provider of the video network that the config's video strategy names.
 */
class AdProviderFactory {
    static final String UNITY = "unity";

    /**
     * The provider for that network, or null for a network the SDK has no provider for.
     */
    static AdProvider create(String name) {
        if (UNITY.equals(name)) {
            // The unit id comes from the first video entry named "unity" in the config.
            for (VideoAd ad : AdDataSource.getInstance().getAds(AdPlacements.VIDEO)) {
                if (UNITY.equals(ad.name)) {
                    // Uses the activity kept by AdSdk.init, so this must not run before it.
                    return new UnityAdProvider(AdSdk.getInstance().activity, ad.unitId);
                }
            }
        }
        // Also null when the config lists no "unity" video entry.
        return null;
    }

    /**
     * True when the config names a video network the SDK has a provider for.
     */
    static boolean isSupported() {
        for (VideoAd ad : AdDataSource.getInstance().getAds(AdPlacements.VIDEO)) {
            if (UNITY.equals(ad.name)) {
                return true;
            }
        }
        return false;
    }
}
