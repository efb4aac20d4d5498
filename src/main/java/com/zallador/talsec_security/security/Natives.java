package com.zallador.talsec_security.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The library's native side, written in Java: the app and device checks that the Kotlin wrappers
 * hand on to, and the encryption of the reports.
 */
public final class Natives {
    public static final Natives INSTANCE = new Natives();

    public static final String DIGEST = "SHA-256";
    public static final String REPORT_CIPHER = "AES/GCM/NoPadding";
    /**
     * GCM uses a 12-byte IV directly, without deriving one.
     */
    public static final int IV_BYTES = 12;
    /**
     * doFinal appends this 16-byte tag to the ciphertext.
     */
    public static final int TAG_BITS = 128;
    /** Files that hooking and rooting tools leave. */
    public static final String[] SUSPICIOUS_PATHS = {
            "/data/local/tmp/frida-server",
            "/data/local/tmp/re.frida.server",
            "/system/framework/XposedBridge.jar",
            "/system/lib/libsubstrate.so",
            "/system/lib64/libsubstrate.so",
            "/data/adb/magisk",
            "/data/adb/lspd"};

    /**
     * The app's signing certificate against the allowed hashes (Base64 of its SHA-256 digest).
     * Null when the one certificate is allowed; otherwise the hash and certificate found, which
     * are null when the app has no certificate.
     */
    public Pair<String, X509Certificate> getSigningInfo(Context context, String[] appHashes) {
        String hash = null;
        X509Certificate certificate = null;
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // When there are no signatures, both hash and certificate stay null.
            if (signatures != null && signatures.length > 0) {
                byte[] encoded = signatures[0].toByteArray();
                // NO_WRAP keeps the Base64 on one line, so it can equal a configured hash exactly.
                hash = Base64.encodeToString(MessageDigest.getInstance(DIGEST).digest(encoded), Base64.NO_WRAP);
                // More than one signature is never accepted, even when the first one is allowed. A
                // null list throws here and is caught, so it counts as no match.
                if (signatures.length == 1 && Arrays.asList(appHashes).contains(hash)) {
                    return null;
                }
                // The certificate is parsed only on a mismatch, so the caller sees what failed. If
                // parsing throws, the hash stays set and the certificate stays null.
                certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(encoded));
            }
        } catch (Exception e) {
            // an unreadable certificate is not an allowed one
        }
        return new Pair<>(hash, certificate);
    }

    /**
     * The app's installer when it is not among the allowed stores; null when it is, or when no
     * store installed the app.
     */
    public String checkInstallerStore(Context context, String[] allowedStores) {
        String installer;
        try {
            // The package manager throws IllegalArgumentException when the package is unknown.
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
        // A null installer is never reported, so an app with no recorded installer passes.
        return installer == null || Arrays.asList(allowedStores).contains(installer) ? null : installer;
    }

    /**
     * The app's package name when it is not among the allowed names, otherwise null.
     */
    public String checkAllowedPackages(Context context, String[] allowedPkgNames) {
        String packageName = context.getPackageName();
        // The match is exact and case-sensitive. An empty list always reports the name.
        return Arrays.asList(allowedPkgNames).contains(packageName) ? null : packageName;
    }

    /**
     * The suspicious paths that exist on this device.
     */
    public String[] getSuspiciousPaths() {
        List<String> found = new ArrayList<>();
        for (String path : SUSPICIOUS_PATHS) {
            // exists() is also false for a path this app may not see, which then reads as absent.
            if (new File(path).exists()) {
                found.add(path);
            }
        }
        // The result is an empty array, never null, when nothing is found.
        return found.toArray(new String[0]);
    }

    /**
     * The id of the process that traces this one (a debugger or hooking tool), 0 when none.
     */
    public int getTracerPid() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The line reads "TracerPid:" then whitespace and the pid; trim removes the
                // whitespace.
                if (line.startsWith("TracerPid:")) {
                    return Integer.parseInt(line.substring("TracerPid:".length()).trim());
                }
            }
        } catch (Exception e) {
            // an unreadable status shows no tracer
        }
        // This value is also returned when the line is absent or fails to parse.
        return 0;
    }

    /**
     * True for a build signed with test keys or a device with a suspicious path.
     */
    public boolean isDeviceCompromised() {
        // Build.TAGS may be null.
        return (Build.TAGS != null && Build.TAGS.contains("test-keys")) || getSuspiciousPaths().length > 0;
    }

    /**
     * True when one of the APKs is missing, unreadable or has no manifest.
     */
    public boolean isApkTampered(String[] apks) {
        for (String apk : apks) {
            // The first bad APK returns true and each zip is closed. An empty array gives false.
            try (ZipFile zip = new ZipFile(apk)) {
                // The name must match exactly and sit at the archive's root.
                if (zip.getEntry("AndroidManifest.xml") == null) {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }
        return false;
    }

    /**
     * Encrypts a report with AES-GCM under the SHA-256 of the api key: a random IV, then the
     * ciphertext. The receiver who knows the key undoes it. The endpoint and dir are not needed.
     */
    public byte[] buildEncryptedPayload(String data, String endpointUrl, String apiKey, String dir) {
        try {
            // Hashing gives 32 bytes, so any api key length becomes an AES-256 key.
            byte[] key = MessageDigest.getInstance(DIGEST).digest(apiKey.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[IV_BYTES];
            // A fresh IV for each report; reusing an IV under one GCM key exposes the plaintext.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(REPORT_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // For a 10-byte report the result is 12 IV bytes, 10 ciphertext bytes and a 16-byte
            // tag: 38 bytes.
            return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
        } catch (Exception e) {
            // Unlike signData, a failure here throws, for example on a null report or key.
            throw new IllegalStateException("report encryption failed", e);
        }
    }
}
