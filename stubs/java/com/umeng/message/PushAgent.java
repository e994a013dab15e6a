// Stand-in for Umeng push's PushAgent; the real SDK is not available on this machine.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance = null;

    private boolean started = false;
    private boolean enabled = false;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        started = true;
    }

    /**
     * This only sets a flag; Umeng's enable registers the device for push.
     */
    public void enable() {
        enabled = true;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
