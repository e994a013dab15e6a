package app.ads;

import com.garvonia.lib.model.AdBase;

/**
 * The consumed flag starts false.
 */
public class VideoAd extends AdBase{
    public String label;
    public String tag;
    public int weight;
    public boolean consumed = false;
    /**
     * The network's unit id for the ecpm level the config picked.
     */
    public String unitId;
    /**
     * The game position the ad was requested for.
     */
    public String placementId;
}
