/*
 * Static wrappers for two platform calls: building a DelegateLastClassLoader, and letting an
 * activity show over the lock screen.
 */
package app.core2;

import dalvik.system.DelegateLastClassLoader;

public abstract class AppCompatHelper
{
    public AppCompatHelper() {}

    public static void noOp() {}
    public static DelegateLastClassLoader createClassLoader(ClassLoader parent, String dexPath) { return new DelegateLastClassLoader(dexPath, parent); }

    public static void showWhenLocked(android.app.Activity activity) { activity.setShowWhenLocked(true); }
}
