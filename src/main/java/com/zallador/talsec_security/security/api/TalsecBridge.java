/*
 * Holds the guard reference that Talsec sets and clears; the flags come from that guard's storage
 * buffer, or an empty buffer while it is unset.
 */
package com.zallador.talsec_security.security.api;

import java.nio.ByteBuffer;

import app.base.SecurityGuard2;

public abstract class TalsecBridge {
    public static SecurityGuard2 securityGuard;

    public static ByteBuffer getTalsecFlags() {
        SecurityGuard2 guard = securityGuard;
        return guard == null ? ByteBuffer.wrap(new byte[0]) : guard.storage.getBuffer();
    }
}
