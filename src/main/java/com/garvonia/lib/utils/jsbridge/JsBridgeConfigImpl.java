package com.garvonia.lib.utils.jsbridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.ads.Logger;

/**
 * Holds the bridge setup: protocol name, ready-function name, modules and method runs.
 */
public class JsBridgeConfigImpl implements JsBridgeConfig {

    private static JsBridgeConfigImpl instance;

    /**
     * Set the protocol before registering modules; each module's methods keep the protocol current
     * at registration.
     */
    private String protocol = DEFAULT_PROTOCOL;
    private String readyFuncName = "onJsBridgeReady";
    /**
     * Module name -> (method name -> JsMethod).
     */
    private LinkedHashMap modules = new LinkedHashMap();
    /**
     * Classes, not instances; each is built anew whenever the script is generated.
     */
    private List methodRuns = new ArrayList();

    private JsBridgeConfigImpl() {
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized JsBridgeConfigImpl getInstance() {
        if (instance == null) {
            instance = new JsBridgeConfigImpl();
        }
        return instance;
    }

    @Override
    public JsBridgeConfigImpl setProtocol(String protocolName) {
        this.protocol = protocolName;
        return this;
    }

    @Override
    public JsBridgeConfigImpl setLoadReadyFuncName(String readyFuncName) {
        this.readyFuncName = readyFuncName;
        return this;
    }

    /**
     * Each class must implement JsModule and have a no-argument constructor. A later registration
     * of the same module name replaces the earlier one.
     */
    @Override
    public JsBridgeConfigImpl registerModule(Class... modules) {
        if (modules == null) {
            return this;
        }
        for (Class cls : modules) {
            try {
                // The instance is only used to read its module name.
                JsModule module = (JsModule) cls.getDeclaredConstructor().newInstance();
                HashMap methods = Utils.getAllMethod(protocol, cls);
                this.modules.put(module.getModuleName(), methods);
            } catch (Exception e) {
                // A class that cannot be built is logged and skipped; later classes are still
                // registered.
                Logger.logError(e);
            }
        }
        return this;
    }

    /**
     * Each class must implement JsMethodRun and have a no-argument constructor.
     */
    @Override
    public JsBridgeConfigImpl registerMethodRun(Class... methodRuns) {
        if (methodRuns == null) {
            return this;
        }
        for (Class cls : methodRuns) {
            // Nulls and repeats are dropped, so each run's code is injected once.
            if (cls != null && !this.methodRuns.contains(cls)) {
                this.methodRuns.add(cls);
            }
        }
        return this;
    }

    public String getReadyFuncName() {
        return readyFuncName;
    }

    String getProtocol() {
        return protocol;
    }

    HashMap getModules() {
        return modules;
    }

    List getMethodRuns() {
        return methodRuns;
    }
}
