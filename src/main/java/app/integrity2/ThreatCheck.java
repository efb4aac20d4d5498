/*
 * Base for signature-related checks. It holds the shared BitFlags and ReportListener and turns
 * each EnvironmentState into events and reactions under the signature reaction. runCheck always
 * records the result as a detail event. It calls sendOrFlush when any check failed, and then
 * separately calls report when the result needs a response, so one result can trigger both.
 * Subclasses set the WARNING and BLOCK flags through the setters, and isActive follows whether the
 * signature reaction is retryable.
 */
package app.integrity2;

import app.base.AbstractReporter;
import app.base.EnvironmentState;
import app.base.ReportListener;
import app.host.ReportDispatcher;
import app.keystore.BitFlags;
import app.keystore.Storage;
import app.text.StringDecoder;

/**
 * Counterpart of ThreatDetector that reports under the signature reaction instead of the store reaction.
 */
public abstract class ThreatCheck extends AbstractReporter {


    public static final String TAG_KEY = StringDecoder.decrypt("9E04E7DC258C");
    public static final String TAG_VALUE = StringDecoder.decrypt(StringDecoder.hexToBytes("8B15FAE52E8A8119C3C3C49E"));

    /**
     * This BitFlags instance is passed in by the constructor, and subclasses set its WARNING and
     * BLOCK flags only through the setters below.
     */
    public final BitFlags flags;
    public final ReportListener reporter;


    public ThreatCheck(ReportDispatcher dispatcher, BitFlags flags, ReportListener reporter) {
        super(dispatcher);
        this.flags = flags;
        this.reporter = reporter;
    }



    public void runCheck(EnvironmentState checkResult) {
        // The result is recorded on every run, passing or not, before any reaction is chosen.
        addDetailEvent(StringDecoder.decrypt("8B15FAE52E8A8119C3C3C49E"), checkResult);

        if (checkResult.hasFailedCheck()) {
            sendOrFlush(
                    StringDecoder.decrypt(StringDecoder.hexToBytes("8B15FAE52E8A8119C3C3C49E")),
                    reporter.getReactions().getSignatureReaction());
        }

        // A result needing a response triggers a report even when a failed check was also flagged
        // above.
        if (checkResult.needsResponse()){
                reporter.report(reporter.getReactions().getSignatureReaction(), StringDecoder.decrypt(StringDecoder.hexToBytes("9E04E7DC258C")));
        }
    }


    public void setWarningFlag(boolean warning) {
        flags.setFlag(Storage.Keys.WARNING, warning);
    }

    @Override
    public boolean isActive() {
        // The check counts as active only when isRetryable accepts the current signature reaction.
        return isRetryable(reporter.getReactions().getSignatureReaction());
    }

    public void setBlockFlag(boolean block) {
        flags.setFlag(Storage.Keys.BLOCK, block);
    }


    @Override
    public boolean isEnabled() {
        return true;
    }
}
