/*
 * Loads a class by name and returns its public, possibly inherited, method matching the parameter
 * types; failures propagate as checked exceptions.
 */
package com.zallalor.timber.ui;

import java.lang.reflect.Method;

public class ReflectUtils
{
    public static Method findMethod(String className, String methodName, Class<?>... parameterTypes)
            throws NoSuchMethodException, ClassNotFoundException
    {
        Class<?> clz = Class.forName(className);
        return clz.getMethod(methodName, parameterTypes);
    }
}
