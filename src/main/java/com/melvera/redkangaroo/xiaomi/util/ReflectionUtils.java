/*
 * Calls methods by name through reflection and turns every failure into a null return, so callers
 * can chain fallbacks by testing for null.
 */
package com.melvera.redkangaroo.xiaomi.util;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static final Object invokeMethod(Object object, String name,
            Class<?>[] paramsClasses, Object[] params) {
        // hasMethod matches declared methods by name only, while getMethod needs a public method
        // with these exact parameter types, so a name match can still fail and be logged.
        if (ReflectionUtils.hasMethod(object.getClass(), name)) {
            try {
                Method method = object.getClass().getMethod(name, paramsClasses);
                return method.invoke(object, params);
            } catch (Exception e) {
                Log.e("rk", "[ERROR] can not invoke: " + name + e.getMessage());
            }
        }
        return null;
    }
    
    public static final Object invokeStaticMethod(String className, String name,
            Class<?>[] paramsClasses, Object[] params) {
        try {
            Class<?> clazz = Class.forName(className);
            if (ReflectionUtils.hasMethod(clazz, name)) {
                    Method method = clazz.getMethod(name, paramsClasses);
                    // The receiver argument is ignored for a static method, so passing the Class
                    // object works the same as passing null.
                    return method.invoke(clazz, params);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static final boolean hasMethod(Class<?> clazz, String methodName) {
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }
}
