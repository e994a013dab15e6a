package app.ads;

import java.util.Locale;

/**
 * The device's language and region, reported with the events and tested by conditions.
 */
class LocaleInfo {

    /**
     * Read on every call, so a locale change applies at once.
     */
    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static String getRegion() {
        return Locale.getDefault().getCountry();
    }
}
