/*
 * Builds a script that looks up the configured ready function on window and, if it is a function,
 * calls it after 100 ms; any script error is swallowed by try/catch.
 */
package com.garvonia.lib.utils.jsbridge;

class JSBridgeReadyRun implements JsMethodRun {

    JsBridgeConfigImpl bridgeConfig = JsBridgeConfigImpl.getInstance();

    @Override
    public String execJs() {
        String onBridgeReady = "var ready = window." + bridgeConfig.getReadyFuncName() + ";";
        String js = onBridgeReady +
                "if(ready && typeof(ready) === 'function'){setTimeout(ready, 100)}";
        js = "try{" + js + "}catch(e){};";
        return js;
    }
}
