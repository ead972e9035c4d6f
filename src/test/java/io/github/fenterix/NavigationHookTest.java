/*
 * Installs NavigationHook through handleLoadPackage as the framework would. It then drives the
 * hooked getPayload with XposedBridge.callHooked, sending a query instruction and then an AMap
 * launch instruction, and reads back the launch URI and the INFO logs under the "FenteRix" tag.
 * The expected results show a route-plan URI is rewritten only when a query in the same dialog is
 * an immediate navigation command recorded less than DialogGate.TTL_MS earlier. A remote process
 * name, missing host classes and a failing host header all leave the URI as sent.
 */
package io.github.fenterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.xiaomi.ai.api.Launcher;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionHeader;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NavigationHookTest {
    private static final String HOST = "com.miui.voiceassist";
    private static final String ROUTE = "amapuri://route/plan/?sourceApplication=voice&dlat=39.9&dlon=116.4&dev=0&t=0";

    // Each test stands for a new host process, so the hooks that the last one installed go.
    @After
    public void unhook() throws Exception {
        // The hook map is a private static field of XposedBridge, hence getDeclaredField,
        // setAccessible and get(null).
        Field hooks = XposedBridge.class.getDeclaredField("hooks");
        hooks.setAccessible(true);
        ((Map<?, ?>) hooks.get(null)).clear();
    }

    @Test
    public void hostProcessRepairsRouteInQueryDialog() throws Throwable {
        install(HOST, getClass().getClassLoader());
        // The first INFO message after installing in the host's main process contains "active".
        assertTrue(logs().get(0).contains("active"));
        query("d1", "导航去天安门");
        assertEquals("androidamap://navi?sourceApplication=voice&lat=39.9&lon=116.4&dev=0&style=0", launch(new InstructionHeader("d1"), ROUTE));
        assertTrue(logs().contains("converted resolved route to direct navigation: driving"));
    }

    @Test
    public void launchOutsideAnImmediateCommandInItsDialogIsKept() throws Throwable {
        install(HOST, getClass().getClassLoader());
        query("d1", "导航去天安门");
        // d2 has no recorded query, so d1's navigation command does not reach this launch.
        assertEquals(ROUTE, launch(new InstructionHeader("d2"), ROUTE));
        // This query is recorded for d3, but its wording leads to no rewrite.
        query("d3", "查一下去天安门的路线");
        assertEquals(ROUTE, launch(new InstructionHeader("d3"), ROUTE));
        query("d4", "导航去天安门");
        // Advancing the shadowed system clock by exactly TTL_MS is enough for d4's query to no
        // longer count.
        ShadowSystemClock.advanceBy(Duration.ofMillis(DialogGate.TTL_MS));
        assertEquals(ROUTE, launch(new InstructionHeader("d4"), ROUTE));
    }

    @Test
    public void otherProcessOrMissingHostClassesInstallNoHook() throws Throwable {
        NavigationHook hook = new NavigationHook();
        XC_LoadPackage.LoadPackageParam param = param(HOST, getClass().getClassLoader());
        // Same package but a ":remote" process: nothing is installed and nothing is logged.
        param.processName = HOST + ":remote";
        hook.handleLoadPackage(param);
        assertTrue(logs().isEmpty());
        // A loader with a null parent cannot see the host classes, so installation falls back and
        // logs why.
        install(HOST, new ClassLoader(null) {});
        assertTrue(logs().get(0).startsWith("hook unavailable; original behavior retained"));
        query("d1", "导航去天安门");
        // No hook is registered, so callHooked returns the payload as it was built.
        assertEquals(ROUTE, launch(new InstructionHeader("d1"), ROUTE));
    }

    @Test
    public void unexpectedHostAnswerKeepsRequestAndIsLoggedOnce() throws Throwable {
        install(HOST, getClass().getClassLoader());
        // A header whose getDialogId throws simulates a host whose API no longer matches.
        InstructionHeader changed = new InstructionHeader("d1") {
            @Override public Optional<String> getDialogId() { throw new UnsupportedOperationException(); }
        };
        assertEquals(ROUTE, launch(changed, ROUTE));
        assertEquals(ROUTE, launch(changed, ROUTE));
        // Both launches keep the URI, but the incompatibility is logged only on the first.
        assertEquals(1, logs().stream().filter(m -> m.startsWith("host API incompatible")).count());
    }

    /**
     * Package and process names are both set to the given name, which is how the main process of
     * the host is recognised in these tests.
     */
    private static XC_LoadPackage.LoadPackageParam param(String name, ClassLoader loader) {
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = name;
        param.processName = name;
        param.classLoader = loader;
        return param;
    }

    private static void install(String name, ClassLoader loader) {
        new NavigationHook().handleLoadPackage(param(name, loader));
    }

    private static void query(String dialogId, String text) throws Throwable {
        XposedBridge.callHooked(new Instruction<>(new InstructionHeader(dialogId), new Template.Query(text)), "getPayload");
    }

    // Launches AMap in the header's dialog through the hooked `getPayload` and returns the URI it leaves.
    private static String launch(InstructionHeader header, String uri) throws Throwable {
        Launcher.LaunchApp app = new Launcher.LaunchApp(new Launcher.IntentInfo("ACTIVITY", RouteRewriter.AMAP, uri));
        return ((Launcher.LaunchApp) XposedBridge.callHooked(new Instruction<>(header, app), "getPayload")).getIntent().get().getUri();
    }

    private static List<String> logs() {
        // Only INFO messages count, so assertions that index the list ignore other log levels.
        return ShadowLog.getLogsForTag("FenteRix").stream().filter(l -> l.type == Log.INFO).map(l -> l.msg).collect(Collectors.toList());
    }
}
