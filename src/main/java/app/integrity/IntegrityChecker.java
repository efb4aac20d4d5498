package app.integrity;

import android.content.Context;

import app.base.EnvironmentState;
import app.base.ReportListener;
import app.host.ReportDispatcher;
import app.keystore.BitFlags;
import app.scan.TamperScanner;
import app.settings.DeviceChecks;

import java.util.Arrays;

/**
 * Tamper module for the device: files that hooking tools leave.
 */
public class IntegrityChecker extends TamperScanner {

    public IntegrityChecker(ReportDispatcher dispatcher, BitFlags flags, ReportListener listener) {
        super(dispatcher, flags, listener);
    }

    /**
     * Replaces the APK scan of TamperScanner with the path check. Results still go under the
     * tamper key, reaction and TAMPERED flag.
     */
    @Override
    public void initialize(Context context) {
        runChecks(context);
    }

    /**
     * Runs on the caller's thread, like the other modules' checks.
     */
    public void runChecks(Context context) {
        bind(timeRun(() -> {
            String[] paths = DeviceChecks.getSuspiciousPaths();
            // The event lists every path found.
            if (paths.length > 0) {
                addListEvent(getKey(), Arrays.asList(paths));
            }
            // Passes only when no suspicious path is found.
            return new EnvironmentState(paths.length == 0, true, true);
        }));
    }
}
