/*
 * Stand-in for the Xposed framework, which cannot be had here: what the framework hands a module
 * about the package that is being loaded.
 */
package de.robv.android.xposed.callbacks;

public final class XC_LoadPackage {
    private XC_LoadPackage() {}

    public static final class LoadPackageParam {
        public String packageName;
        public String processName;
        public ClassLoader classLoader;
    }
}
