/*
 * Calls a page-side callback, stored under callbackId in the JsMethod's callback-function object,
 * by loading a javascript: URL into the WebView on the main thread. The WebView is held through a
 * WeakReference, so once it has been collected, apply posts nothing.
 */
package com.garvonia.lib.utils.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class JSCallback {

    /**
     * One handler on the main looper is shared by all instances, so apply can be called from any
     * thread while loadUrl runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private JsMethod jsMethod;
    String script;
    WeakReference viewRef;
    private String callbackId;


    public JSCallback(WebView webView,  JsMethod jsMethod, String callbackId) {
        this.callbackId = callbackId;
        viewRef = new WeakReference<>(webView);
        this.jsMethod = jsMethod;
        // This is the prebuilt no-argument form. For example, callback function cb and id 3 give
        // javascript:cb[3](); with the id inserted unquoted between the brackets.
        script = String.format("javascript:%s[%s]();", jsMethod.getCallbackFunction(), callbackId);
    }

    public void apply(String params) {
        // Each call posts its own script, so a second call before the first runs keeps both
        // params. Params go inside single quotes and must be escaped; null or empty params call
        // the callback without arguments.
        final String js = TextUtils.isEmpty(params) ? script
                : String.format("javascript:%s[%s]('%s');", jsMethod.getCallbackFunction(), callbackId, escapeJsString(params));

        if(viewRef != null && viewRef.get()!=null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((WebView)(viewRef.get())).loadUrl(js);
                }
            });
        }
    }

    public void apply() {
        apply(null);
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
