package app.base;

import android.content.Context;

import app.auth.KeyguardState;
import app.error.AuthException;
import app.keystore2.KeyHandle;
import app.keystore2.KeyHandleFactory;

public final class PeriodicCheckTask implements Runnable {
    public final CheckRegistry registry;
    public final Context context;
    public final KeyHandle info;

    public PeriodicCheckTask(CheckRegistry registry, Context context) {
        this.registry = registry;
        this.context = context;
        // The key handle is created once. If it is null after an AuthException, the lock check and
        // credential steps are skipped for the whole lifetime of this task.
        this.info = this.loadInfo();
    }

    @Override
    public void run() {
        // Steps run in this order on every tick: root scan, tamper scan, async integrity check,
        // then keyguard update.
        this.registry.getScanner().performCheck(this.context);
        this.registry.getIntegrityChecker().scan(this.context);
        this.registry.getResponder().runCheckAsync(this.context);
        KeyguardState keyguardModule = this.registry.getOptionalModule();
        if (keyguardModule != null) {
            keyguardModule.updateFromKeyguard();
        }
        if (this.info != null) {
            this.registry.getReporter().evaluate();
            // Fetched again because the registry field is not final.
            keyguardModule = this.registry.getOptionalModule();
            if (keyguardModule != null) {
                keyguardModule.cancelIfUnverified(this.info);
                keyguardModule.requestCredential(this.info);
            }
        }
    }

    public final KeyHandle loadInfo() {
        try {
            return KeyHandleFactory.createKeyHandle();
        } catch (AuthException ignored) {
        }
        return null;
    }
}
