/*
 * Records an EnvironmentState under this reporter's key name. Depending on the state's flags, it
 * passes the listener's hook reaction to the inherited sendIfChanged, to the listener's report
 * method, or to both. Subclasses supply the state, and isEnabled is fixed to false.
 */
package app.integrity;

import app.base.AbstractReporter;
import app.base.EnvironmentState;
import app.base.ReportListener;
import app.host.ReportDispatcher;
import app.text.StringDecoder;

public abstract class AbstractSecureStore extends AbstractReporter {

    public static final String KEY_NAME = StringDecoder.decrypt("8507ECD9339D850AD8C5DEAEB5048F0494");
    public final ReportListener listener;


    public AbstractSecureStore(ReportDispatcher dispatcher, ReportListener listener) {
        super(dispatcher);
        this.listener = listener;
    }

    public void applyStatus(EnvironmentState result) {
        addDetailEvent(StringDecoder.decrypt("8507ECD9339D850AD8C5DEAEB5048F0494"), result);

        // A failed check and a needed response are tested separately, so a single state can
        // trigger both calls.
        if (result.hasFailedCheck()) {
            sendIfChanged(StringDecoder.xor(StringDecoder.hexToBytes("8507ECD9339D850AD8C5DEAEB5048F0494")), listener.getReactions().getHookReaction());
        }
        if (result.needsResponse()) {
            listener.report(listener.getReactions().getHookReaction(), StringDecoder.xor(StringDecoder.hexToBytes("8507ECD9339D850AD8C5DEAEB5048F0494")));
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isActive() {
        // The hook reaction is read from the listener on every call rather than cached.
        return isRetryable(listener.getReactions().getHookReaction());
    }

}
