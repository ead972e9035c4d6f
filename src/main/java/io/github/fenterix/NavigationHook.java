/*
 * Xposed entry point that runs only in the voice-assistant host process and hooks the host's
 * `Message.getPayload`. When an instruction message carries a query payload, its text is stored in
 * the `DialogGate` under the message's dialog id. When a later launch payload with an ACTIVITY
 * intent arrives in the same dialog, its URI and the stored query go to `RouteRewriter`, and a
 * non-null result is written back with `setUri`. All host access is reflective. A failure inside
 * the hook leaves the payload unchanged and is logged only the first time.
 */
package io.github.fenterix;

import android.os.SystemClock;
import android.util.Log;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NavigationHook implements IXposedHookLoadPackage {
    private static final String TAG = "FenteRix";
    private static final String HOST = "com.miui.voiceassist";
    private static final String QUERY = "com.xiaomi.ai.api.Template$Query";
    private static final String LAUNCH = "com.xiaomi.ai.api.Launcher$LaunchApp";
    /**
     * One gate is shared by every hook call; the dialog id is the only link between a query and
     * the launch that follows it.
     */
    private final DialogGate gate = new DialogGate();
    /**
     * Set by the first failure inside the hook so the incompatibility message is logged once,
     * while later failures are still caught silently.
     */
    private final AtomicBoolean errorLogged = new AtomicBoolean();

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam param) {
        // Both the package name and the process name must match, so the host's other processes are
        // not hooked.
        if (!HOST.equals(param.packageName) || !HOST.equals(param.processName)) return;
        try {
            Class<?> instruction = XposedHelpers.findClass("com.xiaomi.ai.api.common.Instruction", param.classLoader);
            Class<?> message = XposedHelpers.findClass("com.xiaomi.ai.api.common.Message", param.classLoader);
            XposedHelpers.findAndHookMethod(message, "getPayload", new XC_MethodHook() {
                @Override protected void afterHookedMethod(MethodHookParam frame) {
                    // The hook sits on `Message`, so only instances of the instruction class pass,
                    // and calls where the original `getPayload` threw are skipped.
                    if (frame.hasThrowable() || !instruction.isInstance(frame.thisObject)) return;
                    Object payload = frame.getResult();
                    if (payload == null) return;
                    String type = payload.getClass().getName();
                    // This is an exact runtime class-name comparison, so subclasses of either
                    // payload type are ignored.
                    if (!QUERY.equals(type) && !LAUNCH.equals(type)) return;
                    try {
                        Object header = XposedHelpers.callMethod(frame.thisObject, "getHeader");
                        if (header == null) return;
                        // `getDialogId` returns an optional-like wrapper, which `optional` unwraps
                        // to null when it is absent.
                        String dialogId = (String) optional(XposedHelpers.callMethod(header, "getDialogId"));
                        if (dialogId == null || dialogId.isEmpty()) return;
                        // The monotonic clock is used for both stamping and pruning, so changes to
                        // the wall clock cannot expire or revive entries.
                        long now = SystemClock.elapsedRealtime();
                        // Remember the spoken query so the later launch in the same dialog can be judged.
                        if (QUERY.equals(type)) {
                            gate.record(dialogId, (String) XposedHelpers.callMethod(payload, "getText"), now);
                            return;
                        }
                        Object intent = optional(XposedHelpers.callMethod(payload, "getIntent"));
                        // `String.valueOf` turns a null type into "null", which fails the check
                        // instead of throwing.
                        if (intent == null || !"ACTIVITY".equalsIgnoreCase(String.valueOf(XposedHelpers.callMethod(intent, "getType")))) return;
                        String uri = (String) XposedHelpers.callMethod(intent, "getUri");
                        // `gate.query` returns null for an unknown or expired dialog; `rewrite`
                        // then returns null because `navigationRequest` rejects null.
                        String rewritten = RouteRewriter.rewrite((String) XposedHelpers.callMethod(intent, "getPkgName"), uri, gate.query(dialogId, now));
                        if (rewritten != null) {
                            XposedHelpers.callMethod(intent, "setUri", rewritten);
                            log("converted resolved route to direct navigation: " + navigationMode(rewritten));
                        }
                    } catch (Throwable error) {
                        // Catching here lets the host continue with its original payload.
                        if (errorLogged.compareAndSet(false, true)) log("host API incompatible; keeping original request (" + error.getClass().getSimpleName() + ")");
                    }
                }
            });
            log("0.1.0 active in XiaoAi; dialog-scoped generic route repair");
        } catch (Throwable error) {
            // Reached when the host classes or method cannot be found while the hook is being
            // installed.
            log("hook unavailable; original behavior retained (" + error.getClass().getSimpleName() + ')');
        }
    }

    // Unwraps an Optional-like host value via reflection.
    private static Object optional(Object value) {
        // `Boolean.TRUE.equals` treats a null or non-Boolean `isPresent` result as absent.
        if (value == null || !Boolean.TRUE.equals(XposedHelpers.callMethod(value, "isPresent"))) return null;
        return XposedHelpers.callMethod(value, "get");
    }

    private static String navigationMode(String uri) {
        if (uri.startsWith("androidamap://navi?")) return "driving";
        return uri.contains("OnFootNavi") ? "walking" : "cycling";
    }

    private static void log(String message) {
        Log.i(TAG, message);
        XposedBridge.log(TAG + ": " + message);
    }
}
