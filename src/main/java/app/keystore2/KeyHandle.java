/*
 * Contract for one named key: test for it, create it, fetch it, delete it, and ask whether secure
 * hardware holds it.
 */
package app.keystore2;

import java.security.Key;

import app.error.AuthException;

public interface KeyHandle {

  boolean exists() throws AuthException;

  void delete() throws AuthException;

  boolean isInsideSecureHardware() throws AuthException;

  Key getKey() throws AuthException;

  void generateKey() throws AuthException;
}
