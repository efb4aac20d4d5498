package app.device;

import android.content.Context;

import app.base.Settings2;

/**
 * The configured lists that the app checks compare with, and the app's installer.
 */
public final class AppDetails {
    public final Context context;
    public final Settings2.Lists lists;

    /**
     * The lists are read on every call, so later changes to them show.
     */
    public AppDetails(Context context, Settings2.Lists lists) {
        this.context = context;
        this.lists = lists;
    }

    /** Allowed stores besides the built-in ones. */
    public String[] getAllowedStores() {
        return lists.getStores();
    }

    /** Package name of the store that installed the app, or null. */
    public String getInstaller() {
        // IllegalArgumentException means the package manager doesn't know the package. That gives
        // null, the same as an app with no recorded installer.
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Allowed signing certificate hashes (Base64 of the SHA-256 digest). */
    public String[] getCertificateHashes() {
        return lists.getHashes();
    }

    /** Allowed package names. */
    public String[] getPackageNames() {
        return lists.getPackageNames();
    }
}
