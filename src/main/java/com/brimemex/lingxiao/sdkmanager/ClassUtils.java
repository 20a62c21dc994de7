/*
 * Calls a public method of an object by name through reflection, choosing the signature by whether
 * a parameter is passed.
 */
package com.brimemex.lingxiao.sdkmanager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ClassUtils {

    /**
     * Calls target's public method methodName: the form taking a Map when param is given, the one
     * taking nothing when it is null. Returns its result, or null for a void method.
     */
    public static Object Invoke(Object target, String methodName, Object param)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (param == null) {
            return target.getClass().getMethod(methodName).invoke(target);
        }
        // The lookup needs a parameter declared exactly as Map. Pay(Map) is found, but a method
        // declared with HashMap is not, and NoSuchMethodException is thrown.
        Method method = target.getClass().getMethod(methodName, Map.class);
        return method.invoke(target, param);
    }
}
