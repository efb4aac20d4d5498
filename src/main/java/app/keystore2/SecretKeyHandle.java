/*
 * Handles a symmetric key by generating random key bytes locally and importing them into the store
 * with KeyProtection limits taken from SecretKeyConfig. Reading goes through the base getKey.
 * getKeyInfo then asks the store's provider for the key's KeyInfo and checks its purposes, size
 * and algorithm against the configuration, so a key stored with other parameters is reported as
 * invalidated. isInsideSecureHardware relies on that checked KeyInfo.
 */
package app.keystore2;

import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProtection;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStore.Entry;
import java.security.KeyStore.ProtectionParameter;
import java.security.KeyStore.SecretKeyEntry;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import app.error.AuthException;
import app.text.StringDecoder;

public class SecretKeyHandle extends AbstractKeyHandle {

  public final SecretKeyConfig secretConfig;

  public SecretKeyHandle(SecretKeyConfig keyConfig, KeyStore identityStore) {
    super(keyConfig, identityStore);
    this.secretConfig = keyConfig;
  }

  @Override
  public Class<? extends Entry> getEntryClass() {
    return KeyStore.SecretKeyEntry.class;
  }

  @Override
  public Key extractKey(Entry entry) {
    return ((SecretKeyEntry) entry).getSecretKey();
  }

  @Override
  public boolean isInsideSecureHardware() throws AuthException {
    return getKeyInfo().isInsideSecureHardware();
  }

  /**
   * Order matters. getKey fails with KEY_NOT_FOUND or a validation error before any KeyInfo is
   * read, and verification runs before the info is returned.
   */
  public KeyInfo getKeyInfo() throws AuthException {
    Key key = getKey();
    KeyInfo keyInfo = readKeyInfo((SecretKey) key);
    verifyKeyInfo(key, keyInfo);
    return keyInfo;
  }

  @Override
  public ProtectionParameter createProtectionParameter(Date keyCreation) {
    // The key requires no user authentication; its purposes, block mode and padding come from the
    // config.
    return new KeyProtection.Builder(secretConfig.getPurposes())
        .setBlockModes(secretConfig.getBlockMode())
        .setEncryptionPaddings(secretConfig.getEncryptionPadding())
        .setUserAuthenticationRequired(false)
        .setUserAuthenticationValidityDurationSeconds(Integer.MAX_VALUE)
        .build();
  }

  // The imported key material is random bytes of the configured size.
  @Override
  public Entry createEntry(Date dataExpiration) {
    // With a key size of 16 the array holds 16 random bytes, which is a 128-bit key.
    byte[] encoded = new byte[secretConfig.getKeySize()];
    new SecureRandom().nextBytes(encoded);
    SecretKey secretKey = new SecretKeySpec(encoded, secretConfig.getAlgorithm());
    return new SecretKeyEntry(secretKey);
  }

  public final KeyInfo readKeyInfo(SecretKey key) throws AuthException {
    try {
      // The factory is requested from the PROVIDER_NAME provider. An unreadable spec becomes
      // KEY_NOT_FOUND, and a missing factory or provider becomes ALGORITHM_UNAVAILABLE.
      SecretKeyFactory factory = SecretKeyFactory.getInstance(key.getAlgorithm(), PROVIDER_NAME);
      return (KeyInfo) factory.getKeySpec(key, KeyInfo.class);
    } catch (InvalidKeySpecException e) {
      throw newError(e);
    } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
      throw wrapError(e);
    }
  }

  @Override
  public void initCipher(Key key) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
    // Only initialisation is needed. Its exceptions reach validateKey, which decides whether the
    // key counts as usable.
    Cipher cipher = Cipher.getInstance(StringDecoder.decrypt("AB20D98303BCA751FFC5E086A213930F80"));
    cipher.init(Cipher.ENCRYPT_MODE, key);
  }

  public final void verifyKeyInfo(Key secretKey, KeyInfo keyInfo) throws AuthException {
    int purposes = keyInfo.getPurposes();
    // KeyInfo reports bits and the config holds bytes: 128 / 8 = 16 matches a config size of 16.
    int keySize = keyInfo.getKeySize() / 8;
    String algorithm = secretKey.getAlgorithm();
    boolean isVerified = false;
    // Purposes must match exactly, so a key that allows decryption as well as encryption fails.
    // Any mismatch gives KEY_INVALIDATED.
    if (purposes == secretConfig.getPurposes()
        && keySize == secretConfig.getKeySize()
        && secretConfig.getAlgorithm().equals(algorithm)) {
      isVerified = true;
    }
    if (!isVerified) {
      throw new AuthException(AuthException.KEY_INVALIDATED, null);
    }
  }

  public static class SecretKeyConfig extends KeyConfig {

    public final String encryptionPadding;
    public final int purposes;
    public final String blockMode;
    public final int keySize;

    public SecretKeyConfig(String alias, int keySize, String algorithm, int purposes, String blockMode, String encryptionPadding) {
      super(alias, algorithm);
      // Only the size is checked: zero or negative sizes are rejected, and the other fields are
      // stored as given.
      if (keySize <= 0) {
        throw new IllegalArgumentException(StringDecoder.decrypt("8600E4CB3496C40ED0D8D18AE61A8F12939ABBBD7234A57B1E9DB196DC4E82628445BA"));
      }
      this.keySize = keySize;
      this.purposes = purposes;
      this.blockMode = blockMode;
      this.encryptionPadding = encryptionPadding;
    }

    public int getPurposes() {
      return purposes;
    }

    public String getEncryptionPadding() {
      return encryptionPadding;
    }

    public String getBlockMode() {
      return blockMode;
    }

    public int getKeySize() {
      return keySize;
    }
  }
}
