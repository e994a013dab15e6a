/*
 * Contract for a native ad that loads from a channel config, reports readiness and supplies a
 * sized, positioned view.
 */
package app.ads;

import android.content.Context;
import android.view.View;

public abstract class NativeAd {
    public abstract void load(Context context, VideoAd config);
    public abstract boolean isLoaded();
    public abstract View getView();
    public abstract void setSize(int width, int height);
    public abstract void setBounds(int w, int h, int x, int y);
}
