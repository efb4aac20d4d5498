package app.integrity2;

import app.base.AbstractReporter;
import app.base.EnvironmentState;
import app.base.ReportListener;
import app.host.ReportDispatcher;
import app.keystore.BitFlags;
import app.keystore.Storage;
import app.text.StringDecoder;

/**
 * Base for checks that report under the store reaction. The same tag strings are decoded again
 * at each use rather than read from the constants.
 */
public abstract class ThreatDetector extends AbstractReporter {

    public final BitFlags flags;

    public static final String TAG_PRIMARY = StringDecoder.decrypt("9F0BFEDE358D901BD5E3DE94B216960D86CEB0B73C00B86B0D8AB1");
    public static final String TAG_SECONDARY = StringDecoder.decrypt(StringDecoder.hexToBytes("9F0BE5CA26978717D0C6E393A9059F"));

    public final ReportListener reporter;


    public ThreatDetector(ReportDispatcher dispatcher, BitFlags flags, ReportListener reporter) {
        super(dispatcher);
        this.flags = flags;
        this.reporter = reporter;
    }



    public void runCheck(EnvironmentState checkResult) {
        // The detail event is always recorded before any flag or report, whatever the outcome.
        addDetailEvent(StringDecoder.decrypt("9F0BE5CA26978717D0C6E393A9059F"), checkResult);

        if (checkResult.hasFailedCheck()) {
            sendOrFlush(
                    StringDecoder.decrypt(StringDecoder.hexToBytes("9F0BE5CA26978717D0C6E393A9059F")),
                    reporter.getReactions().getStoreReaction());
        }

        // A report is sent only when the result needs a response. It is independent of the
        // failed-check branch, so both may fire for one result.
        if (checkResult.needsResponse()) {
            reporter.report(reporter.getReactions().getStoreReaction(),
                    StringDecoder.decrypt(StringDecoder.hexToBytes("9F0BFEDE358D901BD5E3DE94B216960D86CEB0B73C00B86B0D8AB1")));
        }
    }

    @Override
    public boolean isActive() {
        return isRetryable(reporter.getReactions().getStoreReaction());
    }

    public void setDetected(boolean detected) {
        flags.setFlag(Storage.Keys.DETECTED, detected);
    }


    @Override
    public boolean isEnabled() {
        return true;
    }
}
