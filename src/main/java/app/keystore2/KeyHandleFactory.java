/*
 * Builds the key handle for the running device. It loads the key store once, picks a handle class
 * by platform version, and gives every handle the same alias and the same secret-key configuration
 * from newKeyConfig.
 */
package app.keystore2;

import android.os.Build;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import app.error.AuthException;
import app.keystore2.SecretKeyHandle.SecretKeyConfig;
import app.text.StringDecoder;

public class KeyHandleFactory {

  public static final String keyAlias = StringDecoder.decrypt("D954E9C977CC824FD79FD6D6F1129E02DF8AEBE16A62EE7B4F8FB586C50DD2308906BA9C77C6DC47D3928285F741C250D683E0E9636BB2784B8FE6D1C90FDE30");
  public static final String keyAlgorithm = StringDecoder.xor(StringDecoder.hexToBytes("AB20D9"));
  /**
   * Key length in bytes. SecretKeyHandle compares it with the stored key's bit size divided by
   * eight, so 16 here matches a 128-bit key.
   */
  public static final int keySizeBytes = 16;

  public static KeyHandle createKeyHandle() throws AuthException {
    KeyStore identityStore = loadKeyStore();
    // Android 12 (API 31) and later get the security-level check. Android 9 (API 28) through 11
    // get the exact-class entry check, and older releases get the plain secret-key handle.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return createHardwareKeyHandle(keyAlias, identityStore);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return createAliasKeyHandle(keyAlias, identityStore);
    } else {
      return createSecretKeyHandle(keyAlias, identityStore);
    }
  }

  public static KeyHandle createHardwareKeyHandle(String keyAlias, KeyStore identityStore) {
    SecretKeyConfig secretKeyConfig = newKeyConfig(keyAlias);
    return new HardwareBackedKeyHandle(secretKeyConfig, identityStore);
  }

  public static KeyHandle createAliasKeyHandle(String keyAlias, KeyStore identityStore) {
    SecretKeyConfig secretKeyConfig = newKeyConfig(keyAlias);
    return new AliasKeyHandle(secretKeyConfig, identityStore);
  }

  public static KeyStore loadKeyStore() throws AuthException {
    KeyStore identityStore;
    try {
      // This encoded name is identical to PROVIDER_NAME's, so the loaded store passes the handle
      // constructors' provider check. load(null) initialises the store without a stream or
      // password.
      identityStore = KeyStore.getInstance(StringDecoder.decrypt("AB0BEEDE2F978035D4D3E393A9059F"));
      identityStore.load(null);
    } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
      throw new AuthException(AuthException.KEY_STORE_ERROR,
          StringDecoder.decrypt("AF17F8C332DE9316D8C6D5C7AA189B058ED4BEF8131884"), e);
    }
    return identityStore;
  }

  public static KeyHandle createSecretKeyHandle(String keyAlias, KeyStore identityStore) {
    SecretKeyConfig secretKeyConfig = newKeyConfig(keyAlias);
    return new SecretKeyHandle(secretKeyConfig, identityStore);
  }

  public static SecretKeyConfig newKeyConfig(String keyAlias) {
    // The only purpose is encryption. The algorithm, block mode and padding strings go into the
    // import protection, and verifyKeyInfo later demands the same purposes, size and algorithm.
    return new SecretKeyConfig(keyAlias,
        keySizeBytes,
        StringDecoder.decrypt("AB20D9"),
        KeyProperties.PURPOSE_ENCRYPT,
        StringDecoder.xor(StringDecoder.hexToBytes("A927C9")),
        StringDecoder.xor(StringDecoder.hexToBytes("A40ADACD249A8D10D6")));
  }
}
