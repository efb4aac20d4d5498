package app.check;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Reads how the device is locked.
 */
public class LockStatusReader {

    public enum Status {
        /** A PIN, pattern or password protects the device. */
        SECURE,
        /** The keyguard is secured by other means, such as a locked SIM. */
        LOCKED,
        /** No secure lock is set. */
        UNLOCKED,
        /** The keyguard service is missing, so the state can't be read. */
        MODIFIED
    }

    public final KeyguardManager keyguardManager;

    public LockStatusReader(Context context) {
        // May be null; getStatus then returns MODIFIED instead of throwing.
        this.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Tests isDeviceSecure before isKeyguardSecure because a PIN also makes the keyguard secure;
     * the other order would report a device with a PIN as LOCKED.
     */
    public Status getStatus() {
        if (keyguardManager == null) {
            return Status.MODIFIED;
        }
        if (keyguardManager.isDeviceSecure()) {
            return Status.SECURE;
        }
        return keyguardManager.isKeyguardSecure() ? Status.LOCKED : Status.UNLOCKED;
    }
}
