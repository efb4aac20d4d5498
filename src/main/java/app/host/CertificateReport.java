/*
 * Turns a certificate into a report entry's text value on each value call, so the base class's
 * equals and hashCode compare encodings.
 */
package app.host;

import android.util.Base64;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * A certificate, carried as the Base64 of its DER encoding.
 */
public final class CertificateReport extends JsonWritable {
    public final X509Certificate certificate;

    public CertificateReport(String name, X509Certificate certificate) {
        super(name);
        this.certificate = certificate;
    }

    @Override
    public Object value() {
        try {
            return Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
        } catch (CertificateEncodingException e) {
            // If encoding fails, the certificate's toString text is used instead, so building the
            // report does not throw.
            return String.valueOf(certificate);
        }
    }
}
