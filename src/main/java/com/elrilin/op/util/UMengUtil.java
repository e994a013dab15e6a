package com.elrilin.op.util;

import android.text.TextUtils;

import com.elrilin.op.Const;
import com.garvonia.lib.SDKAgent;

/**
 * Share texts, taken from the online parameters under Const.SHARE_TITLE and Const.SHARE_TEXT when
 * this class is first used, with built-in defaults. In both, %s is the app's name and %u the market
 * URL.
 */
public class UMengUtil {
    /**
     * Read once when the class loads; a config loaded later does not change these texts.
     */
    public static String sShareTitle = onlineParam(Const.SHARE_TITLE, "%s");
    public static String sShareText = onlineParam(Const.SHARE_TEXT, "I am playing %s. Get it at %u");

    private static String onlineParam(String key, String defaultValue) {
        String value = SDKAgent.getOnlineParam(key);
        // An empty parameter counts as missing and falls back to the default.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
