/*
 * Stand-in for the Xposed framework, which cannot be had here: the interface that the framework
 * calls when an app's package is loaded into a process.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam param) throws Throwable;
}
