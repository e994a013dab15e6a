package app.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad networks configured per ad type (built by AdConfig.parseStrategies) and the pick among
 * them: the type's order list first, then a weighted random pick.
 */
class AdDataSource {
    private static AdDataSource instance = new AdDataSource();

    private Map weights = new HashMap();

    static AdDataSource getInstance() {
        return instance;
    }

    /**
     * Ad type to VideoAd[] of its networks.
     */
    void setWeights(Map weights) {
        // Null becomes an empty map, so lookups never meet a null map.
        this.weights = weights == null ? new HashMap() : weights;
    }

    /**
     * The type's networks, empty when none is configured.
     */
    List<VideoAd> getAds(String type) {
        VideoAd[] ads = (VideoAd[]) weights.get(type);
        // A copy, so callers can change the list without touching the config's array.
        return ads == null ? new ArrayList<VideoAd>() : new ArrayList<VideoAd>(Arrays.asList(ads));
    }

    /**
     * The next entry of the type's order list while it lasts, then a pick weighted by the networks'
     * weights; null when the type has no network with a positive weight.
     */
    VideoAd pickVideoAd(String type, String page) {
        // The order list wins over the weights; an ordered network is returned even when its
        // weight is 0.
        VideoAd ordered = AdConfig.getInstance().popOrder(type);
        if (ordered != null) {
            return ordered;
        }
        List<VideoAd> ads = getAds(type);
        int[] adWeights = new int[ads.size()];
        int total = 0;
        for (int i = 0; i < adWeights.length; i++) {
            // Negative weights count as 0, e.g. 3, -1, 1 become 3, 0, 1 with total 4.
            adWeights[i] = Math.max(ads.get(i).weight, 0);
            total += adWeights[i];
        }
        // pickIndex is reached only with at least one positive weight.
        if (total == 0) {
            return null;
        }
        return ads.get(WeightedRandom.pickIndex(adWeights));
    }

    VideoAd pickAd(String type, String page) {
        return pickVideoAd(type, page);
    }

    /**
     * The network to use on that page, or null when the ad weights do not let the type show there.
     */
    VideoAd getAdInfo(String type, String page) {
        // canShow comes first, so a blocked type does not use up an entry of its order list.
        return AdConfig.getInstance().canShow(type, page) ? pickVideoAd(type, page) : null;
    }
}
