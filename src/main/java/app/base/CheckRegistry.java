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

/**
 * Builds and owns every check module. All of them share one ReportDispatcher, one BitFlags and one
 * ThreatResponder.
 */
public final class CheckRegistry {
    public final SignatureCheck primaryModule;
    public final DeviceCheck secondaryModule;
    public final OverlayDetector lifecycle;
    public final KeyStoreManager environmentCheck;
    public final IntegrityChecker responder;
    public final DebugDetector cryptoChecker;
    public final TamperScanner integrityChecker;
    public final RootDetector scanner;
    public final ReflectiveInstaller eventListener;
    public KeyguardState optionalModule = null;
    public ThreatCheck reporter = null;

    public CheckRegistry(Context context, BitFlags builder, ReportDispatcher environmentCheck,
                         DeviceIdentity uarProvider, Settings2 listener) {
        Settings2.Counters responseListener = listener.getReactions();
        // A single responder means all modules share the same reactions and the same kill path.
        ThreatResponder responseCb = new ThreatResponder(context, responseListener);
        KeyguardHelper keyguardHelper = KeyguardHelper.from(context);
        this.scanner = new RootDetector(environmentCheck, builder, responseCb);
        this.integrityChecker = new TamperScanner(environmentCheck, builder, responseCb);
        this.cryptoChecker = new DebugDetector(environmentCheck, builder, responseCb);
        this.responder = new IntegrityChecker(environmentCheck, builder, responseCb);
        this.primaryModule = new SignatureCheck(environmentCheck, builder, responseCb, uarProvider.getAppDetails(), listener);
        this.secondaryModule = new DeviceCheck(environmentCheck, builder, responseCb, uarProvider.getAppDetails());
        this.lifecycle = new OverlayDetector(environmentCheck, context);
        // The key store manager gets the secondary id, while the signature and device checks get
        // the primary id.
        this.environmentCheck = new KeyStoreManager(environmentCheck, responseCb, context, uarProvider.getInfoProvider());
        this.reporter = new ThreatCheck(context, builder, responseCb);
        this.eventListener = new ReflectiveInstaller(environmentCheck, responseCb);
        // KeyguardHelper.from may yield null. In that case optionalModule stays null and
        // getModules contains a null entry.
        if (keyguardHelper != null) {
            this.optionalModule = new KeyguardState(keyguardHelper, builder, responseCb);
        }
    }

    public KeyguardState getOptionalModule() {
        return this.optionalModule;
    }

    public TamperScanner getIntegrityChecker() {
        return this.integrityChecker;
    }

    public RootDetector getScanner() {
        return this.scanner;
    }

    public OverlayDetector getLifecycle() {
        return this.lifecycle;
    }

    public ThreatCheck getReporter() {
        return this.reporter;
    }

    public IntegrityChecker getResponder() {
        return this.responder;
    }

    /**
     * Returns a fresh list on each call, in a fixed order that sets the initialize order. It may
     * contain null, so every caller checks for null before use.
     */
    public List<Module> getModules() {
        return new ArrayList<>(
                Arrays.asList(
                        this.primaryModule, this.scanner,
                        this.integrityChecker, this.cryptoChecker,
                        this.secondaryModule, this.reporter,
                        this.optionalModule, this.responder,
                        this.lifecycle, this.environmentCheck,
                        this.eventListener)
        );
    }
}
