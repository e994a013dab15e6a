package app.ads;

import android.content.Context;
import android.view.View;

/**
 * A natively rendered ad that builds its own view; the listener hears when the view is ready.
 */
public abstract class NativeAdBase {
    /**
     * Package-private, so any class in app.ads can read or replace them.
     */
    NativeAdBaseListener listener;
    VideoAd videoAd;

    public abstract boolean isExpired();

    public abstract void load(Context context, NativeAdBaseListener listener, VideoAd videoAd);

    public abstract View getView();

    public abstract boolean isLoaded();
}
