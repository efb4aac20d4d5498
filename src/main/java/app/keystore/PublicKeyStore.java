/*
 * Persists a public key as Base64 of its X.509 encoding with its algorithm name, plus a key id, in
 * the library's shared preferences file, and rebuilds the key from those two strings on read.
 */
package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Keeps the device-binding public key and the device id it was made on, across runs.
 */
public final class PublicKeyStore {
    public static final String KEY_PUBLIC_KEY = "public_key";
    public static final String KEY_PUBLIC_KEY_ALGORITHM = "public_key_algorithm";
    public static final String KEY_KEY_ID = "key_id";

    public final SharedPreferences preferences;

    public PublicKeyStore(Context context) {
        this.preferences = StorageManager.preferences(context);
    }

    /**
     * Null when no key is kept or the kept one can't be read.
     */
    public PublicKey getPublicKey() {
        String encoded = preferences.getString(KEY_PUBLIC_KEY, null);
        String algorithm = preferences.getString(KEY_PUBLIC_KEY_ALGORITHM, null);
        // Both strings are needed to rebuild the key; if either one was never written, no key can
        // be made.
        if (encoded == null || algorithm == null) {
            return null;
        }
        try {
            // Unknown algorithm, bad Base64 or malformed key bytes all end in the catch below and
            // give null instead of an exception.
            return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP)));
        } catch (Exception e) {
            return null;
        }
    }

    public void setPublicKey(PublicKey key) {
        // Both strings go in one commit, which writes synchronously, so a single write never
        // leaves a new key paired with an old algorithm.
        preferences.edit()
                .putString(KEY_PUBLIC_KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP))
                .putString(KEY_PUBLIC_KEY_ALGORITHM, key.getAlgorithm())
                .commit();
    }

    /**
     * Checks presence only, which tells an unset id apart where getKeyId's null return cannot.
     */
    public boolean hasKeyId() {
        return preferences.contains(KEY_KEY_ID);
    }

    public String getKeyId() {
        return preferences.getString(KEY_KEY_ID, null);
    }

    public void setKeyId(String id) {
        // commit writes synchronously, so the id is stored before this returns.
        preferences.edit().putString(KEY_KEY_ID, id).commit();
    }
}
