package app.settings;

import app.base.AbstractReporter;
import app.base.EnvironmentState;
import app.base.RemoteConfig;
import app.base.ReportListener;
import app.host.ReportDispatcher;
import app.keystore.BitFlags;
import app.keystore.Storage;

/**
 * Base of the root module: records its result under its key, sends its entries when a check
 * failed and reports at its configured reaction.
 */
public abstract class SettingsItem extends AbstractReporter {

    public final BitFlags flags;
    public final ReportListener listener;

    public SettingsItem(ReportDispatcher dispatcher, BitFlags flags, ReportListener listener) {
        super(dispatcher);
        this.flags = flags;
        this.listener = listener;
    }

    /** The key this item reports under. */
    public String getKey() {
        return RemoteConfig.KEY_ROOT;
    }

    /** The reaction configured under {@link #getKey()}. */
    public Integer getReaction() {
        return listener.getReactions().getRootReaction();
    }

    /** The flag this item sets when a check failed. */
    public int getFlag() {
        return Storage.Keys.ROOTED;
    }

    public void bind(EnvironmentState result) {
        // Cleared again when a later run passes.
        flags.setFlag(getFlag(), result.hasFailedCheck());
        addDetailEvent(getKey(), result);
        // Sending and reporting are separate: entries go out only on a failed check, while
        // listener.report depends on needsResponse alone.
        if (result.hasFailedCheck()) {
            sendOrFlush(getKey(), getReaction());
        }
        if (result.needsResponse()) {
            listener.report(getReaction(), getKey());
        }
    }

    @Override
    public boolean isActive() {
        // Depends on the configured reaction, which is read afresh on each call.
        return isRetryable(getReaction());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
