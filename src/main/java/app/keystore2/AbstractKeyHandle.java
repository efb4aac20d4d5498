/*
 * Base for handles that manage one key under a fixed alias in a key store whose provider name must
 * equal PROVIDER_NAME. generateKey asks the subclass for an entry and a protection and stores
 * them. getKey checks that the key is present, reads the entry, lets the subclass pull out the
 * key, and proves it usable by initialising a cipher with it. Failures leave as AuthException,
 * whose code tells the caller whether the key is missing, invalidated or unsupported, or whether
 * the store failed. Subclasses supply the entry type, the key extraction, the protection and the
 * cipher.
 */
package app.keystore2;

import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.UserNotAuthenticatedException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStore.Entry;
import java.security.KeyStore.ProtectionParameter;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.Date;

import javax.crypto.NoSuchPaddingException;

import app.error.AuthException;
import app.text.StringDecoder;

public abstract class AbstractKeyHandle implements KeyHandle {

  /**
   * Provider name that a store must report before a handle accepts it; SecretKeyHandle also uses
   * it to look up its key factory.
   */
  public static final String PROVIDER_NAME = StringDecoder.decrypt("AB0BEEDE2F978035D4D3E393A9059F");

  public final KeyConfig config;
  public final KeyStore keyStore;

  /**
   * Any store whose provider name differs is rejected with IllegalArgumentException, so no handle
   * is ever built over another provider's store.
   */
  public AbstractKeyHandle(KeyConfig keyConfig, KeyStore identityStore) {
    this.config = keyConfig;
    if (!isAndroidKeyStore(identityStore)) {
      throw new IllegalArgumentException(StringDecoder.decrypt("BA04F9DF259AC40BDFD9C597B618881582DEF9B3372AA46A109BB1"));
    }
    this.keyStore = identityStore;
  }

  public abstract Class<? extends Entry> getEntryClass();

  public abstract Key extractKey(Entry entry);

  public abstract ProtectionParameter createProtectionParameter(Date keyCreation);

  public abstract Entry createEntry(Date dataExpiration) throws AuthException;

  public abstract void initCipher(Key key) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException;

  @Override
  public boolean exists() throws AuthException {
    return checkKeyEntry();
  }

  public Entry getEntry() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, AuthException {
    // A null protection parameter is passed. A null result, meaning no entry under the alias,
    // becomes a KEY_NOT_FOUND error instead of a null return.
    Entry entry = keyStore.getEntry(config.getAlias(), null);
    if (entry == null) {
      throw newError(null);
    }
    return entry;
  }

  public final boolean isAndroidKeyStore(KeyStore store) {
    return PROVIDER_NAME.equals(store.getProvider().getName());
  }

  /**
   * Both conditions must hold, so an alias that holds another kind of entry counts as absent.
   */
  public boolean hasKeyEntry() throws KeyStoreException {
    final boolean containsAlias = keyStore.containsAlias(config.getAlias());
    final boolean isInstanceOf = keyStore.entryInstanceOf(config.getAlias(), getEntryClass());
    return containsAlias && isInstanceOf;
  }

  /**
   * Store failures during the check become KEY_STORE_ERROR, so exists and getKey throw only
   * AuthException.
   */
  public final boolean checkKeyEntry() throws AuthException {
    try {
      return hasKeyEntry();
    } catch (KeyStoreException e) {
      throw newErrorWithMessage(StringDecoder.decrypt("AF17F4857CE765F4EA9D86B4BC73F199D22DA85C80DD4ABDB1DFFAC0D9EF3D542EF338CB98E5AB5B44F1585501D689816560"), e);
    }
  }

  @Override
  public Key getKey() throws AuthException {
    // Checking first gives KEY_NOT_FOUND for an absent or wrongly typed entry before any read.
    // Validation afterwards means a returned key has already initialised a cipher, or only awaits
    // user authentication.
    if (!checkKeyEntry()) {
      throw newError(null);
    }
    Entry entry = getEntryOrThrow();
    Key key = extractKey(entry);
    validateKey(key);
    return key;
  }

  @Override
  public void generateKey() throws AuthException {
    // One timestamp feeds both the entry and its protection. Storing under the alias replaces any
    // entry already there.
    Date now = new Date();
    final Entry entry = createEntry(now);
    final ProtectionParameter protection = createProtectionParameter(now);
    storeEntry(entry, protection);
  }

  /**
   * Algorithm, store and recovery failures all map to KEY_STORE_ERROR; only a null entry yields
   * KEY_NOT_FOUND.
   */
  public Entry getEntryOrThrow() throws AuthException {
    try {
      return getEntry();
    } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableEntryException e) {
      throw newErrorWithMessage(StringDecoder.decrypt("AF17F4857CE765F4EA9D86B4BC73F199D22DA85C80DD4ABDB1DFFAC0D9EF3D542EF338CB98E5AB5B44F1585501D689816560"), e);
    }
  }

  /**
   * Maps initCipher outcomes to error codes: a missing algorithm or padding gives
   * ALGORITHM_UNAVAILABLE, a permanently invalidated key gives KEY_INVALIDATED, and any other
   * invalid key gives KEY_STORE_ERROR.
   */
  public final void validateKey(Key key) throws AuthException {
    try {
      initCipher(key);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw wrapError(e);
    } catch (InvalidKeyException e) {
      // A key that only lacks user authentication still counts as usable.
      if (e instanceof UserNotAuthenticatedException) {
        return;
      } else if (e instanceof KeyPermanentlyInvalidatedException) {
        throw invalidatedError();
      } else {
        throw newErrorWithMessage(StringDecoder.decrypt("AF17F8C332DE8B1DD2DFC295A313DA168FD3B5BD7225B672168DB59095548D238E04FECD60988B0CDC8ADB82BF048E0E95DF"), e);
      }
    }
  }

  /**
   * The passed exception becomes the cause; callers that detect absence themselves pass null.
   */
  public AuthException newError(Exception e) {
    return new AuthException(AuthException.KEY_NOT_FOUND, StringDecoder.decrypt("AF17F4857CE765F4EA9D86B4BC73F199D22DA85C80DD4ABDB1DFFAC0D9EF3D542EF338CB98E5AB5B44F1585501D689816560"), e);
  }

  public AuthException invalidatedError() {
    return new AuthException(AuthException.KEY_INVALIDATED, null);
  }

  public AuthException wrapError(Exception e) {
    return new AuthException(AuthException.ALGORITHM_UNAVAILABLE, StringDecoder.decrypt("AF17F5F611E208AA02C3B65E7CD569E7342C1539CD95EAF0DDA46A32C477BE951338BBB7C7B4AEDCC2D4A7128123F753E1938956E533"), e);
  }

  public final AuthException newErrorWithMessage(String message, Exception e) {
    return new AuthException(AuthException.KEY_STORE_ERROR, message, e);
  }

  /**
   * The protection comes from createProtectionParameter; a rejected write surfaces as
   * KEY_STORE_ERROR.
   */
  public final void storeEntry(Entry entry, ProtectionParameter protection) throws AuthException {
    try {
      keyStore.setEntry(config.getAlias(), entry, protection);
    } catch (KeyStoreException e) {
      throw newErrorWithMessage(StringDecoder.decrypt("AF17F8C332DE8B1DD2DFC295A313DA168FD3B5BD7220A3710D80BA83DC5E8B778B45FEC360958107C2DEDF95A3"), e);
    }
  }

  @Override
  public void delete() throws AuthException {
    try {
      deleteKeyEntry();
    } catch (KeyStoreException e) {
      throw newErrorWithMessage(StringDecoder.decrypt("AF17F8C332DE8B1DD2DFC295A313DA168FD3B5BD7221B273109FBD8A9B1A8E629E04AACA3291895EDACFC994B2188804"), e);
    }
  }

  public final void deleteKeyEntry() throws KeyStoreException {
    keyStore.deleteEntry(config.getAlias());
  }

  /**
   * Alias that names the entry in the store, and the algorithm name its key must carry.
   */
  public static class KeyConfig {
    public final String alias;
    public final String algorithm;

    public KeyConfig(String alias, String algorithm) {
      this.alias = alias;
      this.algorithm = algorithm;
    }

    public String getAlgorithm() {
      return algorithm;
    }

    public String getAlias() {
      return alias;
    }
  }
}
