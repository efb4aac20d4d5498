package app.auth;

import android.content.Context;

import app.base.Module;
import app.base.RemoteConfig;
import app.base.ThreatResponder;
import app.error.AuthException;
import app.keystore.BitFlags;
import app.keystore.Storage;
import app.keystore2.KeyHandle;

/**
 * Device lock module for a running app: reports when the lock is removed, and keeps the
 * lock-bound key usable.
 */
public final class KeyguardState implements Module {
    public final KeyguardHelper helper;
    public final BitFlags flags;
    public final ThreatResponder responder;
    public Boolean lastSecure = null;

    public KeyguardState(KeyguardHelper helper, BitFlags flags, ThreatResponder responder) {
        this.helper = helper;
        this.flags = flags;
        this.responder = responder;
    }

    @Override
    public void initialize(Context context) {
        updateFromKeyguard();
    }

    /**
     * Reports only on a change from secure to not secure. The first call has no earlier state, so
     * it only records; CHECK_FLAG follows the current state on every call.
     */
    public synchronized void updateFromKeyguard() {
        boolean secure = helper.isDeviceSecure();
        flags.setFlag(Storage.Keys.CHECK_FLAG, secure);
        if (Boolean.TRUE.equals(lastSecure) && !secure) {
            report();
        }
        lastSecure = secure;
    }

    /**
     * Deletes the key when it can no longer be used, for example after the lock changed.
     */
    public void cancelIfUnverified(KeyHandle handle) {
        try {
            // getKey throws AuthException when the key can no longer be used. A missing key is
            // left alone.
            if (handle.exists()) {
                handle.getKey();
            }
        } catch (AuthException unusable) {
            try {
                // A failed delete is ignored; the unusable key is reported either way.
                handle.delete();
            } catch (AuthException ignored) {
            }
            report();
        }
    }

    /**
     * Makes the key when there is none.
     */
    public void requestCredential(KeyHandle handle) {
        try {
            if (!handle.exists()) {
                // A failure to generate is ignored, so the key may still be missing afterwards.
                handle.generateKey();
            }
        } catch (AuthException ignored) {
        }
    }

    public void report() {
        responder.report(responder.getReactions().getDeviceLockReaction(), RemoteConfig.KEY_DEVICE_LOCK);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
