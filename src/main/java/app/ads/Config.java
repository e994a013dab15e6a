/*
 * Holds process-wide static switches and numeric settings, and builds HTTPS endpoint URLs from a
 * host name. The flags are plain mutable statics with no synchronization, so any code can read or
 * change them at any time. coinMultiplier scales every reward amount paid in the reward tasks and
 * the receiver.
 */
package app.ads;

public class Config {
    public static boolean debugMode = false;
    public static boolean testMode = false;
    public static boolean verbose = false;
    public static String host;
    public static int timeout;

    public static boolean sdkEnabled = false;
    public static boolean rewardEnabled = false;
    public static boolean autoClick = false;
    public static boolean offlineMode = false;
    public static int orientation = 0;
    /**
     * The default of 1 leaves coin amounts unchanged; for example, 50 coins with a value of 3 pays
     * 150.
     */
    public static int coinMultiplier = 1;

    public static boolean logEnabled = true;

    public static String buildConfigUrl(String host, String versionCode, String appKey) {
        return "https://" + host + "/v1/cfg/1/" + versionCode + "/" + appKey;
    }

    public static String buildGetUrl(String host, String versionCode, String path, String appKey) {
        return "https://" + host + "/v1/get/" + versionCode + "/1/" + path + "/" + appKey;
    }

    /**
     * versionCode is accepted but does not appear in the resulting URL.
     */
    public static String buildResUrl(String host, String versionCode, String resPath) {
        return "https://" + host + "/res/1/" + resPath;
    }

    public static String buildGeoUrl(String host) {
        // The millisecond timestamp makes successive geo URLs differ, so a response cached by full
        // URL is not reused.
        long time = System.currentTimeMillis();
        return "https://geo." + host + "/g?t=" + time;
    }

    public static String buildLogUrl(String host) {
        return "https://log." + host + "/log";
    }

    public static String buildUrl(String host, String path) {
        return "https://" + host + "/" + path;
    }
}
