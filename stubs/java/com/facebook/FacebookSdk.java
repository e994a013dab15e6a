// Stand-in for the Facebook SDK's FacebookSdk; the real SDK is not available on this machine.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static boolean initialized = false;

    /**
     * This only sets a flag, unlike the real call, which sets up the SDK.
     */
    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
