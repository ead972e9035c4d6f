package io.github.fenterix;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.xiaomi.ai.api.Launcher;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionHeader;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the framework's and the host's part: loads the module named in xposed_init into the host's
 * process, then sends a query (-Dquery) and an AMap launch (-Duri) in one dialog through the hooked
 * `getPayload`. Run with `mvn -q test -Dtest=HostExample -Dquery=... -Duri=...`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Throwable {
        String name;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("xposed_init")) {
            name = new String(in.readAllBytes(), UTF_8).trim();
        }
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = "com.miui.voiceassist";
        param.processName = "com.miui.voiceassist";
        param.classLoader = getClass().getClassLoader();
        ((IXposedHookLoadPackage) Class.forName(name).getDeclaredConstructor().newInstance()).handleLoadPackage(param);

        String uri = System.getProperty("uri", "amapuri://route/plan/?sourceApplication=voice&dlat=39.909&dlon=116.397&dname=天安门&dev=0&t=0");
        Launcher.IntentInfo intent = new Launcher.IntentInfo("ACTIVITY", "com.autonavi.minimap", uri);
        XposedBridge.callHooked(new Instruction<>(new InstructionHeader("dialog-1"), new Template.Query(System.getProperty("query", "导航去天安门"))), "getPayload");
        XposedBridge.callHooked(new Instruction<>(new InstructionHeader("dialog-1"), new Launcher.LaunchApp(intent)), "getPayload");
        System.out.println("before: " + uri);
        System.out.println("after:  " + intent.getUri());
    }
}
