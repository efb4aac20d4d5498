/*
 * Wraps the system keyguard service so callers can ask whether a secure lock is set; from returns
 * null without the service, and isDeviceSecure expects a non-null manager.
 */
package app.auth;

import android.app.KeyguardManager;
import android.content.Context;

public final class KeyguardHelper {
    public final KeyguardManager keyguardManager;

    public KeyguardHelper(KeyguardManager keyguardManager) {
        this.keyguardManager = keyguardManager;
    }

    /**
     * Null when the device has no keyguard service.
     */
    public static KeyguardHelper from(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return manager == null ? null : new KeyguardHelper(manager);
    }

    public boolean isDeviceSecure() {
        return keyguardManager.isDeviceSecure();
    }
}
