/*
 * Records the outcome of three checks (integrity, signature and installer) plus an optional
 * timestamp. Derives from them whether anything failed and whether a response is needed.
 */
package app.base;

import app.text.StringDecoder;

public class EnvironmentState {
    public final boolean integrityOk;
    public final boolean signatureOk;
    public final boolean installerOk;
    public Long timestamp = null;

    public EnvironmentState(boolean integrityOk, boolean signatureOk, boolean installerOk) {
        this.integrityOk = integrityOk;
        this.signatureOk = signatureOk;
        this.installerOk = installerOk;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * True if any one flag is false; for example, (true, true, false) gives true.
     */
    public boolean hasFailedCheck() {
        return !integrityOk || !signatureOk || !installerOk;
    }

    /**
     * The installer flag is not read here. An integrity failure always needs a response, while a
     * signature failure needs one only when the first decoded string contains the second.
     */
    public boolean needsResponse() {
        boolean installerTrusted = StringDecoder.decrypt("8C10E6C0").contains(
                StringDecoder.xor(StringDecoder.hexToBytes("8C10E6C0")));
        if (installerTrusted) {
            return !integrityOk || !signatureOk;
        }
        return !integrityOk;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }
}
