/*
 * Produces JavaScript source as a string; execJs builds it and returns it.
 */
package com.garvonia.lib.utils.jsbridge;

public interface JsMethodRun {
    String execJs();
}
