// Stand-in for Umeng analytics' MobclickAgent; the real SDK is not available on this machine.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static int resumes = 0;
    private static int pauses = 0;

    /**
     * This only counts, unlike Umeng's call, which starts session tracking.
     */
    public static void onResume(Context context) {
        resumes++;
    }

    public static void onPause(Context context) {
        pauses++;
    }

    public static int getResumes() {
        return resumes;
    }

    public static int getPauses() {
        return pauses;
    }
}
