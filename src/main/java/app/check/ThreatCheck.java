package app.check;

import android.content.Context;

import app.keystore.BitFlags;

import app.base.ReportListener;

import app.text.StringDecoder;

/**
  Class used for checking a device lock
 **/
public class ThreatCheck extends BaseCheck {
    /**
     Class responsible checking device lock
     **/
    public final LockStatusReader lockStatusReader;

    /**
     Public constructor

     @param context current application context
     @param flags storage for the check's flag
     @param reportListener Reference to a listener for sending reports
     **/
    public ThreatCheck(Context context, BitFlags flags, ReportListener reportListener) {
        super(flags, reportListener);
        this.lockStatusReader = new LockStatusReader(context);
    }

    @Override
    public void initialize(Context context) {
        // The lock status is read and reported as soon as the check is initialized.
        evaluate();
    }

    public  void evaluate() {
        LockStatusReader.Status status =  lockStatusReader.getStatus();
        // Only a locked or secure status stores true and sends no report; every other status
        // stores false and reports.
        switch (status) {
            case LOCKED:
            case SECURE:
                handleResult(true);
                break;
            case UNLOCKED:
            case MODIFIED:
                handleResult(false);
                break;
            // Any status not listed above is handled like an unlocked one.
            default:
                StringDecoder.decrypt("A100F3DF3491961BE1D8DF97A3058E0882C9");
                StringDecoder.decrypt(StringDecoder.xor("BF0BEFD4309B870AD4CE9091A71B8F04DD9A"));
                status.toString();
                handleResult(false);
        }
    }

}
