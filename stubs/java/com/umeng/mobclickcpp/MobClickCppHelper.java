// Stand-in for Umeng's MobClickCppHelper (native analytics bridge); the real SDK is not available on this machine.
package com.umeng.mobclickcpp;

import android.app.Activity;

public class MobClickCppHelper {

    private static boolean libraryRequested = false;
    private static Activity activity = null;

    /** The real helper loads Umeng's native analytics library; the stand-in loads nothing. */
    public static void loadLibrary() {
        libraryRequested = true;
    }

    public static void init(Activity act) {
        activity = act;
    }

    public static boolean isInitialized() {
        return activity != null;
    }
}
