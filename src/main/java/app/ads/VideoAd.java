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
}
