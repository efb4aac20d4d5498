package app.base;

import android.content.Context;
import android.view.InputEvent;

import app.device.DeviceInfoProvider;
import app.keystore.Storage;
import app.keystore.StorageManager;
import app.config2.Limits;

import com.zallador.talsec_security.security.api.CryptogramResult;

import java.nio.ByteBuffer;
import java.security.PublicKey;

/**
 * Lazily created shared instance that wires together storage, settings and the {@link ThreatMonitor}.
 */
public final class SecurityGuard2 {

    public final Storage storage;
    public final ThreatMonitor guard;
    public final Settings2 settings;

    /**
     * Volatile so that other threads see the instance only after it is fully constructed by the
     * locked block.
     */
    public static volatile SecurityGuard2 instance;

    public SecurityGuard2(final Context context) {
        final StorageManager storageManager = new StorageManager(context);
        storage = new Storage(storageManager.getIdStore());
        // Settings come from another shared instance. The device info provider and the monitor
        // both depend on its lists and values, so this step must run before them.
        settings = SecurityGuard.getInstance(context);
        final DeviceInfoProvider infoProvider = DeviceInfoProvider.getInstance(storageManager, context, settings.getLists());
        guard = new ThreatMonitor(context, storage.getFlags(), storageManager.getIdStore().getId(), infoProvider, settings);
    }

    /**
     * Provides the shared instance, creating and starting it on first use.
     *
     * @param context application context
     * @return shared instance, or {@code null} once the expiry time has passed
     */
    public static SecurityGuard2 getInstance(final Context context) {
        Long expiryTime = Limits.expiryTime;
        // Once the expiry time has passed, callers always get null, even if an instance already
        // exists. A null expiryTime means there is no limit.
        if (expiryTime != null && System.currentTimeMillis() > expiryTime) {
            return null;
        }
        if (instance == null) {
            synchronized (SecurityGuard2.class) {
                if (instance == null) {
                    SecurityGuard2 created = new SecurityGuard2(context);
                    // The monitor starts inside the lock, so it starts only once. It runs before
                    // the instance is returned to any caller.
                    created.guard.start();
                    instance = created;
                }
            }
        }
        return instance;
    }

    public void pause() {
        // The guard is final and set in the constructor. These null checks only matter if the
        // ThreatMonitor constructor returns without throwing but the field is somehow unset.
        if (guard != null) {
            guard.cancelPeriodic();
        }
    }

    public void resume() {
        if (guard != null) {
            guard.runAsyncChecks();
        }
    }

    /**
     * Passes the input event to the monitor's filter.
     *
     * @param event input event captured by the host application
     * @return the monitor's verdict, or {@code false} when there is no monitor
     */
    public boolean checkInput(InputEvent event) {
        if (guard != null) {
            return guard.filterInputEvent(event);
        }
        return false;
    }

    /**
     * Creates a cryptogram for the given payload and key.
     *
     * @param payload           data to include
     * @param publicCertificate public key passed to the monitor
     * @return the cryptogram, or {@code null} when there is no monitor
     */
    public CryptogramResult createCryptogram(String payload, PublicKey publicCertificate) {
        if (guard != null) {
            return guard.createCryptogram(payload, publicCertificate);
        }
        return null;
    }

    /**
     * Returns the buffer held by the storage.
     *
     * @return byte buffer from the storage
     */
    public ByteBuffer getBuffer() {
        return storage.getBuffer();
    }
}
