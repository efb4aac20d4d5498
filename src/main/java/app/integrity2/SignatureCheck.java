/*
 * Verifies the running package's signing certificates, package name, AppVerifier lookups and
 * source path, and reports through ThreatCheck's signature reaction. initialize calls runChecks,
 * which wraps performChecks in timeRun and passes the resulting EnvironmentState to runCheck. Each
 * signature is hashed with a decoded digest algorithm, Base64-encoded and compared
 * case-insensitively against config.getCertificateHashes(). performChecks also sets the WARNING
 * and BLOCK flags in the shared BitFlags as side effects.
 */
package app.integrity2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Pair;

import com.zallador.talsec_security.security.api.MemoryRewrite;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import app.base.EnvironmentState;
import app.base.ReportListener;
import app.base.Settings2;
import app.device.AppDetails;
import app.error.TamperException;
import app.host.ReportDispatcher;
import app.keystore.BitFlags;
import app.text.StringDecoder;

/**
 * Checks the app's signing certificate, package name and installation source.
 */
public final class SignatureCheck extends ThreatCheck {

    public final AppDetails config;
    /**
     * Supplies the source path that checkSourcePath inspects. Any non-null path counts as a
     * finding.
     */
    public final Settings2 sourceInfo;

    public SignatureCheck(ReportDispatcher dispatcher, BitFlags flags, ReportListener reporter,
                          AppDetails config, Settings2 sourceInfo) {
        super(dispatcher, flags, reporter);
        this.config = config;
        this.sourceInfo = sourceInfo;

    }


    private EnvironmentState performChecks(Context context) {
        // The flag is written on every run, so a later run with the setting off clears it again.
        setWarningFlag(isDeveloperModeOn(context));

        final Signature[] signatures = getSignaturesSafe(context);

        boolean invalidSignature = verifySignatures(signatures);
        // BLOCK reflects only the signature comparison, taken before the package-name result is
        // OR'd in.
        setBlockFlag(invalidSignature);

        // The |= chaining lets every later check still run and record its own event after an
        // earlier one failed.
        invalidSignature |= isPackageUnauthorized(context, context.getPackageName());
        boolean invalidInstaller = checkAllowedPackages(context);
        invalidInstaller |= checkSigningCertificate(context);
        invalidInstaller |= checkSourcePath();

        // Both verdicts are negated because EnvironmentState takes true as passing.
        return new EnvironmentState(!invalidSignature, !invalidInstaller, true);
    }


    public final boolean isDeveloperModeOn(Context context) {
        boolean res = false;
        // only evaluated below API level 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // At API 26 and above the setting is never read and the method returns false.
            res = isAdbEnabled(context);
        }
        return res;
    }



    public final Signature[] getSignatures(Context context) throws PackageManager.NameNotFoundException {
        // Unlike getSignaturesSafe, this lets NameNotFoundException reach the caller.
        return getPackageInfo(context).signatures;
    }

    @Override
    public void initialize(Context context) {
        runChecks(context);
    }


    /**
     * Looks up the configured entries and reports the first match.
     *
     * @return true if a match is found
     */
    public final boolean checkSigningCertificate(Context context) {
        // A non-null pair means AppVerifier found a match, and the method returns true even when
        // its first element is null. The certificate element is not used here.
        final Pair<String, X509Certificate> foundComponents = AppVerifier.getSigningInfo(context, config.getCertificateHashes());

        if (foundComponents != null) {
            if (foundComponents.first != null) {
                addPairEvent(StringDecoder.decrypt("8204F9E52E888512D8CEE38EA1199B1592C8BC9C3B34B26D0BA7B590954C8F"), foundComponents.first);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true if the app's signatures do not match
     * the hashes stored in AppDetails.
     */

    public final boolean isSignatureInvalid(Context context) {
        // Runs the same comparison as performChecks but leaves the BLOCK flag untouched.
        final Signature[] signatures = getSignaturesSafe(context);
        return verifySignatures(signatures);
    }


    public final boolean checkAllowedPackages(Context context) {
        // A non-null key is reported and counts as an installer problem in performChecks.
        final String foundKey = AppVerifier.checkAllowedPackages(context, config.getPackageNames());

        if (foundKey != null) {
            addPairEvent(StringDecoder.decrypt("830BE9C3328C811DC5FAD184AD169D04A9DBB4BD1C32A377098C"), foundKey);
            return true;
        }
        return false;
    }

    public final boolean checkSourcePath() {

        final String sourcePath = sourceInfo.getSourcePath();

        if (sourcePath != null) {
            addPairEvent(StringDecoder.decrypt("9901E1E52E8A8119C3C3C49E8518971195D5B4B12136B3"), sourcePath);
            return true;
        }

        return false;
    }

    public void runChecks(Context context) {
        super.runCheck(timeRun(()->performChecks(context)));
    }

    public final PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        // GET_SIGNATURES asks PackageManager to fill the signatures field read by both signature
        // getters.
        PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return pi;
    }

    /**
     * Returns true if the package name is not in the allowed list.
     *
     * @return true if pkg name mismatch
     */
    public final boolean checkPackageName(Context context) {
        // Records a pair event on a mismatch as a side effect.
        return isPackageUnauthorized(context, context.getPackageName());
    }

    public final boolean isPackageUnauthorized(Context context, String packageName) {
        final String[] allowed = config.getPackageNames();
        // Matching uses exact, case-sensitive equals, so an empty allowed list makes every name
        // unauthorized. Both callers pass context.getPackageName(), so the reported value equals
        // the tested one.
        for (String allowedName : allowed) {
            if (allowedName.equals(packageName)) {
                return false;
            }
        }
        addPairEvent(StringDecoder.decrypt("830BE9C3328C811DC5FAD184AD169D04A9DBB4BD"), context.getPackageName());
        return true;
    }

    public final boolean isTrustedSignature(Signature signature) {
        try {
            // A digest failure counts as an untrusted signature instead of propagating.
            return isKnownSignature(signature);
        } catch (TamperException e) {
            return false;
        }
    }

    /**
     * Returns all signatures of the application or an empty array if the package is not found
     */
    public final Signature[] getSignaturesSafe(Context context) {
        // The empty default makes a missing package yield zero signatures. verifySignatures then
        // returns true (invalid), because length 0 is not 1 and its loop records nothing.
        Signature[] returned = new Signature[0];
        try {
            returned = getPackageInfo(context).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return returned;
    }

    public final int getAdbEnabledValue(Context context) {
        // The 0 default makes a missing setting read as off.
        return Settings.Global.getInt(
                context.getContentResolver(),
                StringDecoder.decrypt("830BF9D821928821DFC5DEB8AB16880A82CE86B92223A4"),
                0);
    }

    public static X509Certificate toX509Certificate(Signature signature) throws CertificateException{
        final CertificateFactory certFactory = CertificateFactory.getInstance(StringDecoder.decrypt("B250BA95"));
        // The raw signature bytes are parsed as a certificate. Bytes that do not parse throw
        // CertificateException, which verifySignatures swallows.
        return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
    }

    /**
     * Checks whether the digest of the signature matches one of the
     * allowed hashes.
     *
     * @param signature The Signature object passed from the OS.
     * @return true if the signature is known
     */

    public final boolean isKnownSignature(Signature signature) throws TamperException {
        final String hash = hashSignature(signature);
        final String[] certificates = config.getCertificateHashes();
        for (String certificate : certificates) {
            // The digest is computed once per call and the first matching entry ends the scan.
            // With no configured hashes, the method returns false.
            if (certificate.equalsIgnoreCase(hash)) {
                return true;
            }
        }
        return false;
    }


    public final boolean isAdbEnabled(Context context) {
       // Only the value 1 counts as enabled; any other value reads as off.
       return getAdbEnabledValue(context) == 1;
    }

    public final boolean verifySignatures(Signature[] signatures) {
        // Acceptance needs exactly one signature. For example, two signatures, even with one of
        // them known, skip this branch and both get reported.
        if (signatures.length == 1) {
            final Signature s = signatures[0];
            // if there is a unique signature, and it is the one we know, it is ok
            if (isTrustedSignature(s)) {
                return false;
            }
        }
        // otherwise every signature is reported as a problem
        for (Signature signature : signatures) {
            // If hashing throws, addCertEvent is skipped for that signature, but the loop
            // continues with the next one.
            try {
                addPairEvent(StringDecoder.decrypt("8204F9E52E888512D8CEE38EA1199B1592C8BC9C3B34B26D0B"), hashSignature(signature));
                addCertEvent(StringDecoder.decrypt("8900F8D829988D1DD0DED5AEA81195"), SignatureCheck.toX509Certificate(signature));
            } catch (Exception e) {
                // ignore
            }
        }
        return true;
    }

    public final String hashSignature(Signature signature) throws TamperException {
        final byte[] digest = computeDigest(signature.toByteArray());
        // NO_WRAP keeps the encoding on a single line with no trailing newline, so it can be
        // compared directly against the stored hash strings.
        String encoded = Base64.encodeToString(digest, Base64.NO_WRAP);
        // The digest array is overwritten after encoding. The returned string was already built,
        // so it is unaffected.
        MemoryRewrite.rewriteWithRandomness(digest);
        return encoded;
    }

    public static byte[] computeDigest(byte[] signature) throws TamperException {
        try {
            return MessageDigest.getInstance(StringDecoder.decrypt("B92DCB8172CBD2")).digest(signature);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm becomes a TamperException with code DIGEST_UNAVAILABLE, which
            // isTrustedSignature turns into false.
            throw new TamperException(TamperException.DIGEST_UNAVAILABLE,
                    StringDecoder.decrypt("AF17F8C332DE9316D8C6D5C7AE1689098ED4BEF83632A37F51"),
                    e);
        }
    }


    @Override
    public boolean isEnabled() {
        return true;
    }
}
