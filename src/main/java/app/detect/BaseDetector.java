package app.detect;

import app.keystore.BitFlags;
import app.keystore.Storage;

import app.host.ReportDispatcher;

import app.base.ReportListener;

import app.base.AbstractReporter;

import app.base.EnvironmentState;

import app.text.StringDecoder;

/**
 Base class to be used for all detectors
 **/
public abstract class BaseDetector extends AbstractReporter {

    /**
     * key under which the detector result is reported
     */
    public static final String REPORT_KEY = StringDecoder.decrypt("8E00E8D927");

    /**
     Used to register the outcome to be used for further checks
     **/
    public final BitFlags flags;

    /**
     Used to report the outcome
     **/
    public final ReportListener reporter;

    public BaseDetector(ReportDispatcher dispatcher, BitFlags flags, ReportListener reporter) {
        super(dispatcher);
        this.flags = flags;
        this.reporter = reporter;
    }

    /**
     Processes the result of a single check
     **/
    public void reportResult(EnvironmentState result) {
        // The flag is stored first, so later checks see this outcome even if an event below fails.
        saveFlag(result.hasFailedCheck());

        // The detail event is recorded for every result, passing or failing.
        addDetailEvent(REPORT_KEY, result);

        if (result.hasFailedCheck()) {
           sendOrFlush(
                   StringDecoder.decrypt(
                           StringDecoder.xor("8E00E8D927")
                   ),
                   reporter.getReactions()
                           .getDebuggerReaction()
           );
        }

        // Independent of the failure branch above, so one result can both flush and report.
        if (result.needsResponse()) {
            reporter.report(reporter.getReactions().getDebuggerReaction(),
                    StringDecoder.decrypt(
                            StringDecoder.xor("8E00E8D927")
                    ));
        }
    }

    /**
     * Reports a failed check with the given message.
     *
     * @param message description of the failed check.
     */
    public void reportFailure(String message) {
        super.addPairEvent(message, StringDecoder.decrypt("9E17FFC9"));
    }

    @Override
    public boolean isActive() {
        // Recomputed on each call from the current debugger reaction.
        return isRetryable(reporter.getReactions().getDebuggerReaction());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     Save the flag for further use
     **/
    public final void saveFlag(boolean isSuspicious) {
        // All detectors share this key, so the last result written wins.
        flags.setFlag(Storage.Keys.DETECT_FLAG, isSuspicious);
    }
}
