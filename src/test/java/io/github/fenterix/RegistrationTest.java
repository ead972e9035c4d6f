/*
 * Checks that the manifest metadata and resources carry what an Xposed manager and the framework
 * look for: the xposedmodule flag, a positive minimum version, a description, and a scope array
 * naming only com.miui.voiceassist. It also checks that the app icon resolves and that the data
 * extraction rules resource has its expected name. Finally, it checks that the class named in the
 * xposed_init asset loads and implements IXposedHookLoadPackage.
 */
package io.github.fenterix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import de.robv.android.xposed.IXposedHookLoadPackage;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Test
    public void managerAndFrameworkFindTheModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_META_DATA is needed, since without it the returned ApplicationInfo carries no
        // metaData bundle.
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        Bundle meta = info.metaData;
        assertTrue(meta.getBoolean("xposedmodule"));
        assertTrue(meta.getInt("xposedminversion") > 0);
        assertNotNull(meta.getString("xposeddescription"));
        // xposedscope holds the resource id of the scope array, not the package names themselves.
        assertEquals(R.array.xposed_scope, meta.getInt("xposedscope"));
        assertArrayEquals(new String[] {"com.miui.voiceassist"}, app.getResources().getStringArray(R.array.xposed_scope));
        assertEquals(R.drawable.ic_navigation, info.icon);
        assertNotNull(app.getDrawable(R.drawable.ic_navigation));
        assertEquals("io.github.fenterix:xml/data_extraction_rules", app.getResources().getResourceName(R.xml.data_extraction_rules));
        try (InputStream in = app.getAssets().open("xposed_init")) {
            // The asset text is trimmed first, so a trailing newline in xposed_init does not break
            // Class.forName.
            Class<?> entry = Class.forName(new String(in.readAllBytes(), UTF_8).trim());
            assertTrue(IXposedHookLoadPackage.class.isAssignableFrom(entry));
        }
    }
}
