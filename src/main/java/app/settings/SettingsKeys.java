package app.settings;

/**
 * The lists that the root module searches.
 */
public final class SettingsKeys {

    /** Names of root binaries, looked for under each base of {@link #SU_DIRECTORIES}. */
    public static final String[] SU_FILE_NAMES = {"su", "busybox", "magisk"};

    /** Commands that find a binary on the path. */
    public static final String[] LOOKUP_COMMANDS = {"which", "/system/bin/which", "/system/xbin/which"};

    /** Known paths of su binaries and apps. */
    public static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/system/bin/.ext/.su", "/system/usr/we-need-root/su-backup", "/system/app/Superuser.apk",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    /** Directories where root binaries are placed, each ending in a separator. */
    public static final String[] SU_DIRECTORIES = {
            "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/system/bin/", "/system/bin/.ext/",
            "/system/bin/failsafe/", "/system/sd/xbin/", "/system/xbin/", "/su/bin/", "/cache/"};

    /** System paths that must not be writable. */
    public static final String[] READ_ONLY_PATHS = {"/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin"};

    /** Packages of root apps. */
    public static final String[] ROOT_PACKAGES = {
            "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
            "com.topjohnwu.magisk", "com.kingroot.kinguser", "com.kingo.root", "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global", "com.alephzain.framaroot"};

    /** Packages of root managers and the tools that hide them. */
    public static final String[] MANAGER_PACKAGES = {
            "com.topjohnwu.magisk", "io.github.huskydg.magisk", "io.github.vvb2060.magisk", "me.weishu.kernelsu",
            "de.robv.android.xposed.installer", "org.lsposed.manager", "com.saurik.substrate"};

    /**
     * This class only holds constant lists and is never instantiated. The arrays are shared, not
     * copied, so writing to an element changes what every later search sees.
     */
    private SettingsKeys() {
    }
}
