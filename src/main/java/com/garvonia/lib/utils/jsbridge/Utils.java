package com.garvonia.lib.utils.jsbridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

final class Utils {
    /**
     * 获取方法列表
     * */
    public static HashMap getAllMethod(String protocol, Class superClass) {
        HashMap javaMethods = new HashMap();
        Method[] itfMethods = superClass.getDeclaredMethods();
        for (Method method : itfMethods) {

            // Exact match, so public static methods that are also final or synchronized are
            // skipped.
            if (method.getModifiers() != (Modifier.PUBLIC | Modifier.STATIC)) {
                continue;
            }

            String methodName = method.getName();
            if (methodName == null) {
                continue;
            }

            // Parameter type codes not listed below are skipped and not exposed.
            int paramsType = ParameterType.getParameterType(method.getParameterTypes());
            JsMethod jsMethod = null;
            switch (paramsType) {
                case 11:
                case 22:
                case 23:
                case 33:
                    jsMethod = JsMethod.create(false, protocol, method, paramsType);
                    javaMethods.put(methodName, jsMethod);
                    break;
                case 21:
                case 31:
                case 32:
                case 41:
                    jsMethod = JsMethod.create(true, protocol, method, paramsType);
                    javaMethods.put(methodName, jsMethod);
                    break;
            }
        }
        return javaMethods;
    }

    /**
     * True when clazz1 is clazz2 or a subtype of it; false if either is null.
     */
    public static boolean classIsRelative(Class clazz1, Class clazz2) {
        if (clazz1 == null || clazz2 == null) {
            return false;
        }
        //判断clazz1和clazz2是否是同类或子类
        if(clazz2.isAssignableFrom(clazz1) || clazz2.equals(clazz1)){
            return true;
        }
        return false;
    }

}
