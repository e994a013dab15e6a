/*
 * Fluent setup for the bridge: a protocol name (default "JsBridge"), the page ready function name,
 * and the module and method-run classes to register. Each call returns a JsBridgeConfig so calls
 * can be chained.
 */
package com.garvonia.lib.utils.jsbridge;

public interface JsBridgeConfig {

    String DEFAULT_PROTOCOL = "JsBridge";

    JsBridgeConfig setProtocol(String protocolName);

    JsBridgeConfig setLoadReadyFuncName(String readyFuncName);

    JsBridgeConfig registerModule(Class... modules);

    JsBridgeConfig registerMethodRun(Class... methodRuns);
}
