/*
 * Abstract base for ad loaders: subclasses request, preload and report readiness, and share the
 * config and listener fields declared here.
 */
package app.ads;

import android.content.Context;

public abstract class AdLoader {

    protected VideoAd adConfig;
    protected AdLoaderListener listener;

    public abstract void requestAd(Context context, AdLoaderListener listener, String placement);
    public abstract void preload(Context context, VideoAd config);
    public abstract boolean isLoaded();

    /**
     * Accepts every config by default; a subclass can override this to refuse a load.
     */
    public boolean canLoad(Context context, VideoAd config) {
        return true;
    }

    public void clearListener() {
        listener = null;
    }
}
