/*
 * Stand-in for the Xposed framework, which cannot be had here. It keeps the hooks that modules
 * register, and `callHooked` plays the runtime's diversion of a hooked method: it runs the original
 * method, then each hook registered on it, and returns the result that the hooks leave.
 */
package de.robv.android.xposed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XposedBridge {
    private static final Map<Method, List<XC_MethodHook>> hooks = new ConcurrentHashMap<>();

    private XposedBridge() {}

    public static void log(String text) {
        System.out.println(text);
    }

    static void hookMethod(Method method, XC_MethodHook callback) {
        hooks.computeIfAbsent(method, key -> new CopyOnWriteArrayList<>()).add(callback);
    }

    public static Object callHooked(Object thisObject, String methodName, Object... args) throws Throwable {
        Method method = XposedHelpers.findMethod(thisObject.getClass(), methodName, args);
        Object result = null;
        Throwable throwable = null;
        try {
            result = method.invoke(thisObject, args);
        } catch (InvocationTargetException error) {
            throwable = error.getCause();
        }
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam(thisObject, result, throwable);
        for (XC_MethodHook hook : hooks.getOrDefault(method, List.of())) {
            try {
                hook.afterHookedMethod(param);
            } catch (Throwable error) {
                // As in the framework, a failing hook is logged and the call goes on with its result.
                log("hook failed: " + error);
            }
        }
        if (param.hasThrowable()) throw param.getThrowable();
        return param.getResult();
    }
}
