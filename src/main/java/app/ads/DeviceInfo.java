/*
 * Static readers of device facts: screen density, model, app version code, default time zone id,
 * OS release and the ANDROID_ID secure setting. Each is returned as a string.
 */
package app.ads;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.TimeZone;

/**
 * Device facts reported with the ad events.
 */
class DeviceInfo {

    static String getDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    static String getModel() {
        return Build.MODEL;
    }

    /**
     * The app's version code, as text; "0" when it cannot be read.
     */
    static String getAppVersion(Context context) {
        try {
            // Only the version code is read; flags 0 asks for no extra package data.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            Logger.log("app version error", e);
            return "0";
        }
    }

    static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getTerminalId() {
        // Reads through the context held by AdPlacements, not one passed in.
        return Settings.Secure.getString(AdPlacements.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
