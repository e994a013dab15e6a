// Stand-in for the Facebook SDK's AppEventsLogger; the real SDK is not available on this machine.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private static int activations = 0;

    /**
     * This only counts; the real call logs an app activation event.
     */
    public static void activateApp(Context context) {
        activations++;
    }

    public static int getActivations() {
        return activations;
    }
}
