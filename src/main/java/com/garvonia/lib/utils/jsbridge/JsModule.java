/*
 * A bridge module names itself by the string that getModuleName returns.
 */
package com.garvonia.lib.utils.jsbridge;

public interface JsModule {
    /**
     * 返回Module名称
     */
    String getModuleName();

}
