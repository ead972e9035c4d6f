/*
 * Stand-in for the Xposed framework, which cannot be had here: a callback that runs after a hooked
 * method, with the call's object and its result or throwable.
 */
package de.robv.android.xposed;

public abstract class XC_MethodHook {
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {}

    public static final class MethodHookParam {
        public final Object thisObject;
        private final Object result;
        private final Throwable throwable;

        MethodHookParam(Object thisObject, Object result, Throwable throwable) {
            this.thisObject = thisObject;
            this.result = result;
            this.throwable = throwable;
        }

        public Object getResult() { return result; }

        public boolean hasThrowable() { return throwable != null; }

        Throwable getThrowable() { return throwable; }
    }
}
