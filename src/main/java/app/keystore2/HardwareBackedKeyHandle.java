/*
 * Alias-based handle that judges whether a key is hardware-held from its security level instead of
 * from the KeyInfo hardware flag.
 */
package app.keystore2;

import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import app.error.AuthException;

public class HardwareBackedKeyHandle extends AliasKeyHandle {

  public HardwareBackedKeyHandle(SecretKeyConfig keyConfig, KeyStore identityStore) {
    super(keyConfig, identityStore);
  }

  @Override
  public boolean exists() throws AuthException {
    return checkKeyEntry();
  }

  @Override
  public boolean isInsideSecureHardware() throws AuthException {
    // getKeyInfo first fetches, validates and checks the key. Only the unknown-secure,
    // trusted-environment and StrongBox levels count, so any other level gives false.
    int securityLevel = super.getKeyInfo().getSecurityLevel();
    return securityLevel == KeyProperties.SECURITY_LEVEL_UNKNOWN_SECURE
        || securityLevel == KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT
        || securityLevel == KeyProperties.SECURITY_LEVEL_STRONGBOX;
  }
}
