package com.garvonia.lib.utils.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Codes for the parameter lists a bridge method may have. The first digit is the number of
 * parameters, and the first parameter is always the Activity.
 */
final class ParameterType {

    private ParameterType() {
    }

    /**
     * 11 = (Activity); 21 = (Activity, JSCallback); 22 = (Activity, String);
     * 23 = (Activity, WebView); 31 = (Activity, String, JSCallback);
     * 32 = (Activity, WebView, JSCallback); 33 = (Activity, WebView, String);
     * 41 = (Activity, WebView, String, JSCallback); any other list gives 0.
     */
    static int getParameterType(Class[] types) {
        // Without an Activity-like first parameter no code applies.
        if (types == null || types.length == 0 || !Utils.classIsRelative(types[0], Activity.class)) {
            return 0;
        }
        switch (types.length) {
            case 1:
                return 11;
            case 2:
                // Later types are matched exactly with ==, so a subclass does not count.
                if (types[1] == JSCallback.class) {
                    return 21;
                }
                if (types[1] == String.class) {
                    return 22;
                }
                if (types[1] == WebView.class) {
                    return 23;
                }
                // Two parameters of any other types fall through to 0.
                break;
            case 3:
                if (types[1] == String.class && types[2] == JSCallback.class) {
                    return 31;
                }
                if (types[1] == WebView.class && types[2] == JSCallback.class) {
                    return 32;
                }
                if (types[1] == WebView.class && types[2] == String.class) {
                    return 33;
                }
                break;
            case 4:
                if (types[1] == WebView.class && types[2] == String.class
                        && types[3] == JSCallback.class) {
                    return 41;
                }
                break;
        }
        // 0 makes callJsPrompt answer '' without invoking the method.
        return 0;
    }
}
