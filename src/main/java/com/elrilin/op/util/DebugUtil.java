package com.elrilin.op.util;

import android.util.Log;

/**
 * Error log of the game's bridge code.
 */
public class DebugUtil {

    public static void e(String tag, String msg) {
        // valueOf logs a null message as the text "null".
        Log.e(tag, String.valueOf(msg));
    }
}
