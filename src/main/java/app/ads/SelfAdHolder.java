/*
 * Holds a page's ad data and chooses which ad to show, preferring a loaded current ad and
 * remembering it so it can be reused later.
 */
package app.ads;

import com.garvonia.lib.model.SelfAdData;

import java.util.List;

/**
 * holder for ad content
 */
public class SelfAdHolder {
    public SelfAdData currentAd;
    public SelfAdData lastLoadedAd;
    public List adItems;
    public String adType;
    public String page;

    /**
     * If neither ad is loaded, currentAd is returned, which may be null.
     */
    public SelfAdData getAd() {
        return (currentAd != null && currentAd.isLoad()) ?
                lastLoadedAd = currentAd :
                (lastLoadedAd != null && lastLoadedAd.isLoad()) ? lastLoadedAd :
                        currentAd;
    }
}
