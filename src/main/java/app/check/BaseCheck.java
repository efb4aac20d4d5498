package app.check;

import app.keystore.BitFlags;

import app.base.ReportListener;

import app.base.Module;

import app.keystore.Storage;

import app.text.StringDecoder;

/**
 Base class to be used for all checks
 **/
public abstract class BaseCheck implements Module {

    /**
     * key sent with the report
     *
     */
    public static final String DEFAULT_KEY = StringDecoder.decrypt("A232D5CE219D8F1BD5F5DB82BF048E0E95DF");

    /**
     Used to register the outcome to be used for further checks
     **/
    public final BitFlags flags;

    /**
     Used to report the outcome
     **/
    public final ReportListener reporter;

    public BaseCheck(BitFlags flags, ReportListener reporter) {
        this.flags = flags;
        this.reporter = reporter;
    }



    /**
     Processes the report

     @param isSecure stored as the check's flag; a report is sent when it is false

     **/
    public void handleResult(boolean isSecure) {
        // The flag is stored before any report, so it is set even if reporting fails.
        saveFlag(isSecure);

        // A report goes out only when the argument is false.
        if (!isSecure) {
            reporter.report(reporter.getReactions().getDeviceLockReaction(), StringDecoder.decrypt("A232D5CE219D8F1BD5F5DB82BF048E0E95DF"));
        }
    }

    /**
     Save the flag for further use
     **/
    public final void saveFlag(boolean isSecure) {
        // Every subclass writes this same key, so the last check to finish decides the stored
        // value.
        flags.setFlag(Storage.Keys.CHECK_FLAG, isSecure);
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
