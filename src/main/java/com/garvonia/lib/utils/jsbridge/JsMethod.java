package com.garvonia.lib.utils.jsbridge;

import java.lang.reflect.Method;

/**
 * A static Java method exposed to the page, with its parameter-type code (see ParameterType).
 */
public class JsMethod {

    private boolean hasCallback;
    private String protocol;
    private Method method;
    private int paramsType;

    private JsMethod() {
    }

    /**
     * Package-private, so only the bridge package builds these.
     */
    static JsMethod create(boolean hasCallback, String protocol, Method method, int paramsType) {
        JsMethod jsMethod = new JsMethod();
        jsMethod.hasCallback = hasCallback;
        jsMethod.protocol = protocol;
        jsMethod.method = method;
        jsMethod.paramsType = paramsType;
        return jsMethod;
    }

    /**
     * JavaScript expression of the page-side callback registry, e.g. "OfferBridge.callbacks".
     */
    public String getCallbackFunction() {
        // Follows the protocol given at creation, not any later setProtocol.
        return protocol + ".callbacks";
    }

    boolean hasCallback() {
        return hasCallback;
    }

    Method getMethod() {
        return method;
    }

    int getParamsType() {
        // 0 marks a parameter list the bridge cannot call.
        return paramsType;
    }
}
