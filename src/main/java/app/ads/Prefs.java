package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences. Missing numbers read as 0, missing strings as null, and storing a null
 * string or value removes the key.
 */
class Prefs {
    /**
     * The last self-ad data downloaded (OptDataCallback), loaded again when the SDK starts.
     */
    static final String DATA = "opt_data";
    /**
     * The last config downloaded (AdSdk), loaded again when the SDK starts.
     */
    static final String CONFIG = "ad_config";
    static final String SERVERS_URL = "servers_url";
    private static final String PUSH_BASE_TIME = "push_base_time";

    private static Prefs instance = new Prefs();

    static Prefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // Fetched on every call through AdPlacements, which must already hold a context.
        return AdPlacements.getInstance().getContext().getSharedPreferences("garvonia_ads", Context.MODE_PRIVATE);
    }

    String getString(String key) {
        return prefs().getString(key, null);
    }

    int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    void putString(String key, String value) {
        // commit() writes to disk before returning, unlike apply().
        prefs().edit().putString(key, value).commit();
    }

    void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    /**
     * Stores a long as a long and anything else as its text.
     */
    void put(String key, Object value) {
        // An Integer is stored as text, and reading it back with getInt would throw
        // ClassCastException.
        if (value instanceof Long) {
            putLong(key, (Long) value);
        } else {
            putString(key, value == null ? null : String.valueOf(value));
        }
    }

    void saveData(String json) {
        putString(DATA, json);
    }

    void saveLastShown(String type, long millis) {
        // One key per ad type, e.g. "last_shown_native".
        putLong("last_shown_" + type, millis);
    }

    void setServersUrl(String url) {
        putString(SERVERS_URL, url);
    }

    /**
     * Time of the SDK's first start in milliseconds; push delays count from it.
     */
    long getPushBaseTime() {
        long base = getLong(PUSH_BASE_TIME);
        // 0 means nothing was stored yet, so the first call fixes the base to now and later calls
        // return that value.
        if (base == 0L) {
            base = System.currentTimeMillis();
            putLong(PUSH_BASE_TIME, base);
        }
        return base;
    }
}
