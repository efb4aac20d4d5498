/*
 * Secret-key handle whose presence test reads the stored entry and requires its runtime class to
 * be exactly the configured entry class.
 */
package app.keystore2;

import java.security.KeyStore;
import java.security.KeyStore.Entry;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

import app.text.StringDecoder;

public class AliasKeyHandle extends SecretKeyHandle {

  /**
   * These are the same store and config objects passed to the superclass, kept under the
   * subclass's own field names.
   */
  public final KeyStore aliasStore;
  public final KeyConfig aliasConfig;

  public AliasKeyHandle(SecretKeyConfig keyConfig, KeyStore identityStore) {
    super(keyConfig, identityStore);
    this.aliasConfig = keyConfig;
    this.aliasStore = identityStore;
  }

  // Compares the exact class of the stored entry instead of using entryInstanceOf.
  @Override
  public boolean hasKeyEntry() throws KeyStoreException {
    if (!aliasStore.containsAlias(aliasConfig.getAlias())) {
      return false;
    }
    // Read or recovery failures are rethrown as KeyStoreException, which checkKeyEntry turns into
    // KEY_STORE_ERROR.
    try {
      Entry key = aliasStore.getEntry(aliasConfig.getAlias(), null);
      return key.getClass() == getEntryClass();
    } catch (NoSuchAlgorithmException | UnrecoverableEntryException e) {
      throw new KeyStoreException(StringDecoder.decrypt("AF17F8C332DE8B1DD2DFC295A313DA168FD3B5BD7230BF7B1C82BD8A9B1A8365CA0EEFD5338A8B0CD48AD388A8039B0889C9F9BD3C27A56751"));
    }
  }
}
