/*
 * Reads the tracer process id once at initialization, times that check, records the id as an event
 * when it is non-zero, and hands the outcome to applyStatus.
 */
package app.integrity;

import android.content.Context;

import app.base.EnvironmentState;
import app.base.ReportListener;
import app.host.ReportDispatcher;
import app.settings.DeviceChecks;

/**
 * Hook module: a process that traces this one.
 */
public class ReflectiveInstaller extends AbstractSecureStore {

    public ReflectiveInstaller(ReportDispatcher dispatcher, ReportListener listener) {
        super(dispatcher, listener);
    }

    @Override
    public void initialize(Context context) {
        applyStatus(timeRun(() -> {
            // Only a tracer id of 0 passes; any other value, say 1234, is recorded as text and
            // fails the check.
            int tracer = DeviceChecks.getTracerPid();
            if (tracer != 0) {
                addPairEvent(KEY_NAME, String.valueOf(tracer));
            }
            return new EnvironmentState(tracer == 0, true, true);
        }));
    }
}
