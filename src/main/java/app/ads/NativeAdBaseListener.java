package app.ads;

import android.view.View;

/**
 * Load result of a NativeAdBase.
 */
interface NativeAdBaseListener {
    /**
     * The built view arrives here; a failed load gets no view.
     */
    void onLoaded(View view);

    void onLoadFailed();
}
