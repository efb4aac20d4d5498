package app.settings;

import android.os.Build;

/**
 * Device facts that the root module reads.
 */
public final class ShellUtils {

    /** Packages whose installed APK counts as an su app. */
    public static String[] getSuPackages() {
        // This returns the shared array itself, so a change to it also changes ROOT_PACKAGES.
        return SettingsKeys.ROOT_PACKAGES;
    }

    /** True when any su package is installed, that is, has an APK. */
    public static boolean containsSu(String[] sourceDirs) {
        // Only the length is used and the entries are never read: any non-empty array counts as
        // installed.
        return sourceDirs.length > 0;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isRooted() {
        return DeviceChecks.isDeviceCompromised();
    }

    private ShellUtils() {
    }
}
