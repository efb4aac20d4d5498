/*
 * Follows the same reporting flow as the integrity store, but it is keyed on the listener's
 * device-binding reaction and uses the inherited sendOrFlush. Both isEnabled and isActive are
 * fixed to false.
 */
package app.keystore3;

import app.base.AbstractReporter;
import app.base.EnvironmentState;
import app.base.ReportListener;
import app.host.ReportDispatcher;
import app.text.StringDecoder;

public abstract class AbstractKeyManager extends AbstractReporter {

    public static final String KEY_NAME = StringDecoder.decrypt("8E00FCC5239BA617DFCED989A1");
    public final ReportListener listener;


    public AbstractKeyManager(ReportDispatcher dispatcher, ReportListener listener) {
        super(dispatcher);
        this.listener = listener;
    }


    /**
     * Subclasses call this after their checks have built the state. The detail event is always
     * added first, and then each flag that is set triggers its own reaction call.
     */
    public void applyStatus(EnvironmentState result) {
        addDetailEvent(StringDecoder.decrypt("8E00FCC5239BA617DFCED989A1"), result);
        if (result.hasFailedCheck()) {
            sendOrFlush(StringDecoder.xor(StringDecoder.hexToBytes("8E00FCC5239BA617DFCED989A1")), listener.getReactions().getDeviceBindingReaction());
        }
        if (result.needsResponse()) {
            listener.report(listener.getReactions().getDeviceBindingReaction(), StringDecoder.xor(StringDecoder.hexToBytes("8E00FCC5239BA617DFCED989A1")));
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

}
