/*
 * Builds every security module against one shared dispatcher, flag set and responder, and exposes
 * them both through typed getters and as a single list. ThreatMonitor walks that list to
 * initialize modules, while PeriodicCheckTask uses the getters to rerun individual checks. The
 * order of construction in the constructor has no effect on list order, which getModules fixes on
 * its own.
 */
package app.base;

import android.content.Context;

import app.auth.KeyguardHelper;
import app.auth.KeyguardState;
import app.check.ThreatCheck;
import app.device.DeviceIdentity;
import app.host.ReportDispatcher;
import app.integrity.IntegrityChecker;
import app.integrity.ReflectiveInstaller;
import app.integrity2.DeviceCheck;
import app.integrity2.SignatureCheck;
import app.keystore.BitFlags;
import app.keystore3.KeyStoreManager;
import app.detect.DebugDetector;
import app.scan.TamperScanner;
import app.settings.RootDetector;
import app.overlay.OverlayDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CheckRegistry {
    public final SignatureCheck signatureCheck;
    public final DeviceCheck deviceCheck;
    public final OverlayDetector overlayDetector;
    public final KeyStoreManager keyStoreManager;
    public final IntegrityChecker integrityChecker;
    public final DebugDetector debugDetector;
    public final TamperScanner tamperScanner;
    public final RootDetector rootDetector;
    public final ReflectiveInstaller reflectiveInstaller;
    public KeyguardState keyguardState = null;
    /**
     * Not final, unlike most module fields; the constructor always assigns a new ThreatCheck, so
     * it is non-null after construction unless something reassigns it.
     */
    public ThreatCheck deviceLockCheck = null;

    public CheckRegistry(Context context, BitFlags flags, ReportDispatcher dispatcher,
                         DeviceIdentity identity, Settings2 settings) {
        // A single responder means all modules share the same reactions and the same kill path.
        ThreatResponder responder = new ThreatResponder(context, settings.getReactions());
        // Fetched before any module is built, but only its null-ness matters, and only at the end
        // of the constructor, where it decides whether a KeyguardState exists.
        KeyguardHelper keyguardHelper = KeyguardHelper.from(context);
        this.rootDetector = new RootDetector(dispatcher, flags, responder);
        this.tamperScanner = new TamperScanner(dispatcher, flags, responder);
        this.debugDetector = new DebugDetector(dispatcher, flags, responder);
        this.integrityChecker = new IntegrityChecker(dispatcher, flags, responder);
        this.signatureCheck = new SignatureCheck(dispatcher, flags, responder, identity.getAppDetails(), settings);
        this.deviceCheck = new DeviceCheck(dispatcher, flags, responder, identity.getAppDetails());
        // Unlike the other modules, the overlay detector gets neither the flags nor the responder,
        // only the dispatcher and the context.
        this.overlayDetector = new OverlayDetector(dispatcher, context);
        // The key store manager gets the device's info provider, while the signature and device
        // checks get the app details.
        this.keyStoreManager = new KeyStoreManager(dispatcher, responder, context, identity.getInfoProvider());
        this.deviceLockCheck = new ThreatCheck(context, flags, responder);
        this.reflectiveInstaller = new ReflectiveInstaller(dispatcher, responder);
        // KeyguardHelper.from may yield null. In that case keyguardState stays null and
        // getModules contains a null entry.
        if (keyguardHelper != null) {
            this.keyguardState = new KeyguardState(keyguardHelper, flags, responder);
        }
    }

    /**
     * Can return null, so callers must check before use.
     */
    public KeyguardState getKeyguardState() {
        return this.keyguardState;
    }

    public TamperScanner getTamperScanner() {
        return this.tamperScanner;
    }

    public RootDetector getRootDetector() {
        return this.rootDetector;
    }

    public OverlayDetector getOverlayDetector() {
        return this.overlayDetector;
    }

    public ThreatCheck getDeviceLockCheck() {
        return this.deviceLockCheck;
    }

    public IntegrityChecker getIntegrityChecker() {
        return this.integrityChecker;
    }

    /**
     * Returns a fresh, mutable list of eleven entries in a fixed order, and ThreatMonitor's loops
     * initialize modules in that order. Editing the returned list leaves the registry untouched.
     * Callers must skip null entries, because keyguardState may be null.
     */
    public List<Module> getModules() {
        return new ArrayList<>(
                Arrays.asList(
                        this.signatureCheck, this.rootDetector,
                        this.tamperScanner, this.debugDetector,
                        this.deviceCheck, this.deviceLockCheck,
                        this.keyguardState, this.integrityChecker,
                        this.overlayDetector, this.keyStoreManager,
                        this.reflectiveInstaller)
        );
    }
}
