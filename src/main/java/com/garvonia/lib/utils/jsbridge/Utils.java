/*
 * Reflection helpers for the bridge. getAllMethod collects the methods of a class that can be
 * bridged into a map keyed by method name, each wrapped by JsMethod.create. classIsRelative tests
 * whether one class is the same as, or a subtype of, another.
 */
package com.garvonia.lib.utils.jsbridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

final class Utils {
    /**
     * 获取方法列表
     * */
    public static HashMap getAllMethod(String protocol, Class moduleClass) {
        HashMap javaMethods = new HashMap();
        Method[] declaredMethods = moduleClass.getDeclaredMethods();
        for (Method method : declaredMethods) {

            // Modifiers must equal public|static exactly, so public static methods that are also
            // final or synchronized are skipped.
            if (method.getModifiers() != (Modifier.PUBLIC | Modifier.STATIC)) {
                continue;
            }

            String methodName = method.getName();
            if (methodName == null) {
                continue;
            }

            // The parameter-list code from ParameterType decides whether JsMethod.create gets true
            // or false, and any code not listed leaves the method out. Overloads share a name, so
            // a later one replaces an earlier one in the map, and getDeclaredMethods gives no
            // fixed order.
            int paramsType = ParameterType.getParameterType(method.getParameterTypes());
            switch (paramsType) {
                case 11:
                case 22:
                case 23:
                case 33:
                    javaMethods.put(methodName, JsMethod.create(false, protocol, method, paramsType));
                    break;
                case 21:
                case 31:
                case 32:
                case 41:
                    javaMethods.put(methodName, JsMethod.create(true, protocol, method, paramsType));
                    break;
            }
        }
        return javaMethods;
    }

    /**
     * True when type is baseType or a subtype of it; false if either is null.
     */
    public static boolean classIsRelative(Class type, Class baseType) {
        if (type == null || baseType == null) {
            return false;
        }
        //判断type和baseType是否是同类或子类
        if(baseType.isAssignableFrom(type) || baseType.equals(type)){
            return true;
        }
        return false;
    }

}
