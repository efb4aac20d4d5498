/*
 * Decides whether the app's recorded installer is acceptable and reports the outcome through
 * ThreatDetector's store-reaction path. initialize calls checkEnvironment. Inside timeRun,
 * checkEnvironment first tests the installer against two decoded prefixes and the configured
 * allowed stores, and sets the DETECTED flag from that result. It then asks
 * AppVerifier.checkInstallerStore about the allowed stores, and both booleans go into the
 * EnvironmentState handed to runCheck. Each failing step records a pair event with the offending
 * value before returning false.
 */
package app.integrity2;

import android.content.Context;

import app.base.EnvironmentState;
import app.base.ReportListener;
import app.device.AppDetails;
import app.host.ReportDispatcher;
import app.keystore.BitFlags;
import app.text.StringDecoder;

public class DeviceCheck extends ThreatDetector {

    public final AppDetails config;

    /**
     * Both prefixes are decoded once, when the class loads, and are compared case-sensitively by
     * startsWithPrefix.
     */
    public static final String PRIMARY_PREFIX = StringDecoder.decrypt("890AE7822190800CDEC3D4C9B01294058ED4BE");
    public static final String SECONDARY_PREFIX = StringDecoder.decrypt(StringDecoder.hexToBytes("890AE782288B8509D4C39E86B607970095D1BCAC"));

    public DeviceCheck(ReportDispatcher dispatcher, BitFlags flags, ReportListener reporter, AppDetails config) {
        super(dispatcher, flags, reporter);
        this.config = config;
    }

    @Override
    public void initialize(Context context) {
        checkEnvironment(context);
    }

    public void checkEnvironment(Context context) {
        super.runCheck(timeRun(() -> {
            final boolean fromKnownStore = isFromKnownStore();
            setDetected(fromKnownStore);

            // This runs even when the prefix test failed, so one run can record both events.
            final boolean validState = checkInstallerStore(context);

            return new EnvironmentState(fromKnownStore, validState, true);
        }));
    }


    public final boolean checkInstallerStore(Context context) {
        final String foundProperty = AppVerifier.checkInstallerStore(context, config.getAllowedStores());

        // A non-null result is the value AppVerifier found, and it makes the state invalid. Null
        // means the installer passes this step.
        if (foundProperty != null) {
            addPairEvent(StringDecoder.decrypt("9F0BE5CA26978717D0C6F989B5039B0D8BDBADB13D3D84710A9BB781B25B9E6A9C00"), foundProperty);
            return false;
        }

        return true;
    }

    /**
     * Checks whether the configured value starts with one of the known prefixes.
     *
     * @return true if a known prefix matches
     */
    public final boolean isFromKnownStore() {
        return hasKnownStorePrefix(config.getInstaller());
    }

    public final boolean startsWithPrefix(String installer, String prefix) {
        return installer.startsWith(prefix);
    }

    public final boolean hasKnownStorePrefix(String installer) {
        // A null installer becomes a decoded fallback string, so startsWith never sees null. That
        // fallback is also the value reported when nothing matches.
        if (installer == null) {
            installer = StringDecoder.decrypt("8B01E8");
        }
        // All three tests run before they are combined, so every allowed entry is scanned even
        // after an early match.
        final boolean hasPrimaryPrefix = startsWithPrefix(installer, PRIMARY_PREFIX);
        final boolean hasSecondaryPrefix = startsWithPrefix(installer, SECONDARY_PREFIX);
        boolean hasListedPrefix = false;
        // Allowed stores serve as prefixes here and also as lookup keys in checkInstallerStore. An
        // empty entry matches every value.
        for (String s : config.getAllowedStores()) {
            hasListedPrefix |= startsWithPrefix(installer, s);
        }

        // For example, installer "x.y" with no matching prefix and an empty allowed list leaves
        // all three false, so the event is recorded and the method returns false.
        if (hasSecondaryPrefix || hasPrimaryPrefix || hasListedPrefix) {
            return true;
        }
        addPairEvent(StringDecoder.decrypt(StringDecoder.hexToBytes("9F0BE5CA26978717D0C6F989B5039B0D8BDBADB13D3D84710A9BB781")), installer);
        return false;
    }


    @Override
    public boolean isEnabled() {
        return true;
    }
}
