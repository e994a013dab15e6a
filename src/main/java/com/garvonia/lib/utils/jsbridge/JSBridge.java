/*
 * Connects page JavaScript to static Java methods registered in JsBridgeConfigImpl. injectJs()
 * writes one script into the page: a shared call function that packs module, method, parameter and
 * callback id into a prompt message, a stub for each registered method that forwards to it, then
 * the ready script and each configured method run. callJsPrompt() takes that message back, finds
 * the module and method, builds the argument list the method's params type asks for and invokes
 * it; the page receives the returned text as prompt's result.
 */
package com.garvonia.lib.utils.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.ads.Logger;

/**
 * Connects page JavaScript to static Java module methods. The page calls
 * {@code <protocol>.<module>.<method>(param, callback)}, which sends
 * {@code prompt('<protocol>:{"module":..,"method":..,"param":..,"callback":..}')}; the prompt is
 * handed to {@link #callJsPrompt} and its return value goes back to the page.
 */
public class JSBridge {

    /**
     * Only static members; the class is never instantiated.
     */
    private JSBridge() {
    }

    public static JsBridgeConfig getConfig() {
        return JsBridgeConfigImpl.getInstance();
    }

    /**
     * Defines the bridge object in the page, then runs the ready function and the method runs.
     */
    public static void injectJs(WebView webView) {
        if (webView == null) {
            return;
        }
        // A javascript: URL runs the script in the currently loaded page, whose window objects are
        // gone after the next navigation.
        webView.loadUrl("javascript:" + buildScript());
    }

    private static String buildScript() {
        JsBridgeConfigImpl config = JsBridgeConfigImpl.getInstance();
        String p = config.getProtocol();
        StringBuilder js = new StringBuilder();
        // Each line keeps any existing value (x = x || {}), so injecting twice keeps stored
        // callbacks and the counter; after two calls with callbacks the next id is 3.
        js.append("window.").append(p).append(" = window.").append(p).append(" || {};");
        js.append(p).append(".callbacks = ").append(p).append(".callbacks || {};");
        js.append(p).append(".callbackIndex = ").append(p).append(".callbackIndex || 0;");
        // Generic call: a function callback is stored under a new id; otherwise the id is ''.
        js.append(p).append(".call = function(module, method, param, callback){")
                .append("var id = '';")
                .append("if(typeof(callback) === 'function'){id = ++").append(p).append(".callbackIndex;")
                .append(p).append(".callbacks[id] = callback;}")
                .append("return prompt('").append(p).append(":' + JSON.stringify({module: module, method: method,")
                .append(" param: String(param == null ? '' : param), callback: id}));")
                .append("};");

        // Modules map a module name to a HashMap of method name to JsMethod, the same shape
        // callJsPrompt reads.
        Iterator modules = config.getModules().entrySet().iterator();
        while (modules.hasNext()) {
            Map.Entry module = (Map.Entry) modules.next();
            String m = (String) module.getKey();
            js.append(p).append(".").append(m).append(" = {};");
            Iterator methods = ((HashMap) module.getValue()).keySet().iterator();
            while (methods.hasNext()) {
                String name = (String) methods.next();
                js.append(p).append(".").append(m).append(".").append(name)
                        .append(" = function(param, callback){return ").append(p)
                        .append(".call('").append(m).append("', '").append(name)
                        .append("', param, callback);};");
            }
        }

        // The ready script follows all stubs so page code it triggers can already call them; a
        // method run whose class cannot be built with a no-argument constructor is logged and
        // skipped.
        js.append(new JSBridgeReadyRun().execJs());
        for (Object cls : config.getMethodRuns()) {
            try {
                JsMethodRun run = (JsMethodRun) ((Class) cls).getDeclaredConstructor().newInstance();
                js.append(run.execJs());
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        return js.toString();
    }

    /**
     * Handles a page prompt. Returns the method's result as text, or "" for a foreign message,
     * an unknown module or method, a void method, or any failure (which is logged).
     */
    public static String callJsPrompt(Activity activity, WebView view, String message) {
        JsBridgeConfigImpl config = JsBridgeConfigImpl.getInstance();
        String prefix = config.getProtocol() + ":";
        // A null message or one lacking the '<protocol>:' prefix gets "" without any parsing.
        if (message == null || !message.startsWith(prefix)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(message.substring(prefix.length()));
            HashMap methods = (HashMap) config.getModules().get(json.optString("module"));
            if (methods == null) {
                return "";
            }
            JsMethod jsMethod = (JsMethod) methods.get(json.optString("method"));
            if (jsMethod == null) {
                return "";
            }
            String param = json.optString("param");
            // Only methods that declare a callback get a JSCallback, built with the id the page
            // sent, which is '' when the page passed no function.
            JSCallback callback = jsMethod.hasCallback()
                    ? new JSCallback(view, jsMethod, json.optString("callback")) : null;

            Object[] args;
            // The first digit of the params type is the argument count and the second picks the
            // variant; for example 31 gives (activity, param, callback), and the activity is
            // always first.
            switch (jsMethod.getParamsType()) {
                case 11: args = new Object[]{activity}; break;
                case 21: args = new Object[]{activity, callback}; break;
                case 22: args = new Object[]{activity, param}; break;
                case 23: args = new Object[]{activity, view}; break;
                case 31: args = new Object[]{activity, param, callback}; break;
                case 32: args = new Object[]{activity, view, callback}; break;
                case 33: args = new Object[]{activity, view, param}; break;
                case 41: args = new Object[]{activity, view, param, callback}; break;
                default: return "";
            }
            // A null target works only for static methods; anything the method throws arrives
            // wrapped, is logged below and yields "", while a result such as 5 comes back as "5".
            Object result = jsMethod.getMethod().invoke(null, args);
            return result == null ? "" : String.valueOf(result);
        } catch (Exception e) {
            Logger.logError(e);
            return "";
        }
    }
}
