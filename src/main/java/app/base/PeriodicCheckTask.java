/*
 * On each run, repeats the root, tamper and integrity checks from a CheckRegistry and refreshes
 * the keyguard state. When a key handle was obtained at construction, it then evaluates the device
 * lock and drives the keyguard credential steps with that handle.
 */
package app.base;

import android.content.Context;

import app.auth.KeyguardState;
import app.error.AuthException;
import app.keystore2.KeyHandle;
import app.keystore2.KeyHandleFactory;

public final class PeriodicCheckTask implements Runnable {
    public final CheckRegistry registry;
    public final Context context;
    public final KeyHandle keyHandle;

    public PeriodicCheckTask(CheckRegistry registry, Context context) {
        this.registry = registry;
        this.context = context;
        // The key handle is created once. If it is null after an AuthException, the lock check and
        // credential steps are skipped for the whole lifetime of this task.
        this.keyHandle = this.loadKeyHandle();
    }

    @Override
    public void run() {
        this.registry.getRootDetector().performCheck(this.context);
        this.registry.getTamperScanner().scan(this.context);
        this.registry.getIntegrityChecker().runChecks(this.context);
        KeyguardState keyguardModule = this.registry.getKeyguardState();
        if (keyguardModule != null) {
            keyguardModule.updateFromKeyguard();
        }
        if (this.keyHandle != null) {
            this.registry.getDeviceLockCheck().evaluate();
            keyguardModule = this.registry.getKeyguardState();
            if (keyguardModule != null) {
                // cancelIfUnverified runs before requestCredential, and both use the single handle
                // created in the constructor.
                keyguardModule.cancelIfUnverified(this.keyHandle);
                keyguardModule.requestCredential(this.keyHandle);
            }
        }
    }

    /**
     * Turns an AuthException from the factory into a null result; any other exception still
     * propagates to the constructor.
     */
    public final KeyHandle loadKeyHandle() {
        try {
            return KeyHandleFactory.createKeyHandle();
        } catch (AuthException ignored) {
        }
        return null;
    }
}
