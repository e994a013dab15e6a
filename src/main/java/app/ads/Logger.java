package app.ads;

import android.util.Log;

/**
 * Static logging facade of the SDK. Every method is safe to call from a catch block: it writes to
 * the Android log only while Config.logEnabled is set and never throws.
 */
public class Logger {
    /**
     * All SDK output uses this one tag, so a single logcat filter shows it.
     */
    private static final String TAG = "AdSdk";

    public static void debug(String msg) {
        write(Log.DEBUG, msg, null);
    }

    public static void log(String msg) {
        write(Log.INFO, msg, null);
    }

    /**
     * One step of an ad's life, e.g. ("self", "interstitial", "load success").
     */
    public static void log(String network, String adType, String event) {
        write(Log.INFO, "[" + network + "] [" + adType + "] " + event, null);
    }

    public static void event(String network, String adType, String event) {
        write(Log.INFO, "[event] [" + network + "] [" + adType + "] " + event, null);
    }

    public static void log(String msg, Throwable e) {
        write(Log.WARN, msg, e);
    }

    public static void log(Throwable e) {
        // String.valueOf gives "null" for a null throwable instead of throwing.
        write(Log.WARN, String.valueOf(e), e);
    }

    public static void error(String msg, Throwable e) {
        write(Log.ERROR, msg, e);
    }

    public static void exception(Throwable e) {
        write(Log.ERROR, String.valueOf(e), e);
    }

    public static void logError(String msg, Throwable e) {
        write(Log.ERROR, msg, e);
    }

    public static void logError(Throwable e) {
        write(Log.ERROR, String.valueOf(e), e);
    }

    /**
     * Every public method ends here, so the enable flag and the catch apply to all of them.
     */
    private static void write(int priority, String msg, Throwable e) {
        if (!Config.logEnabled) {
            return;
        }
        try {
            // A null message prints as "null"; a throwable adds its stack trace on the following
            // lines.
            Log.println(priority, TAG, e == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(e));
        } catch (Throwable ignore) {
            // logging must never break the caller
        }
    }
}
