// Stand-in for the GDT native ad SDK, which these machines lack: loadAD hands the listener that
// many ads at once.
package com.qq.e.ads.nativ;

import android.app.Activity;

import java.util.Collections;

public class NativeAD {
    public interface NativeAdListener {
        void onADLoaded(java.util.List ads);
    }

    private final NativeAdListener listener;

    public NativeAD(Activity activity, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        // Synchronous here; the SDK calls back asynchronously.
        listener.onADLoaded(Collections.nCopies(count, new Object()));
    }
}
