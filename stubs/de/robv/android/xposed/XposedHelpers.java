/*
 * Stand-in for the Xposed framework, which cannot be had here: finding classes, hooking a method
 * and calling methods by name through reflection.
 */
package de.robv.android.xposed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class XposedHelpers {
    private XposedHelpers() {}

    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException error) {
            throw (NoClassDefFoundError) new NoClassDefFoundError(className).initCause(error);
        }
    }

    // The last argument is the callback; those before it are the method's parameter types.
    public static void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        int count = parameterTypesAndCallback.length - 1;
        Class<?>[] types = Arrays.copyOf(parameterTypesAndCallback, count, Class[].class);
        try {
            XposedBridge.hookMethod(clazz.getDeclaredMethod(methodName, types), (XC_MethodHook) parameterTypesAndCallback[count]);
        } catch (NoSuchMethodException error) {
            throw new NoSuchMethodError(clazz.getName() + '#' + methodName);
        }
    }

    public static Object callMethod(Object obj, String methodName, Object... args) {
        try {
            return findMethod(obj.getClass(), methodName, args).invoke(obj, args);
        } catch (InvocationTargetException error) {
            throw new IllegalStateException(error.getCause());
        } catch (IllegalAccessException error) {
            throw new IllegalAccessError(error.getMessage());
        }
    }

    // Finds the first method, public or declared in the class or a superclass, that takes these arguments.
    static Method findMethod(Class<?> clazz, String methodName, Object... args) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodError(clazz.getName() + '#' + methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) return false;
        }
        return true;
    }
}
