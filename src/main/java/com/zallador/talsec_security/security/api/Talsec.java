/*
 * Static entry points that create, query and discard the guard held in the inherited securityGuard
 * field. start must run first: it checks the context and the expiry limit, then stores a guard
 * obtained from SecurityGuard2.getInstance. notifyThreats, isObscured and getCryptogram throw
 * IllegalStateException while no guard is stored. stop pauses and clears the guard, so a second
 * stop simply returns. The external-id methods need no guard and act through a new ExternalIdStore
 * on each call.
 */
package com.zallador.talsec_security.security.api;

import android.content.Context;
import android.view.InputEvent;

import java.security.PublicKey;

import app.text.StringDecoder;

import device.ExternalIdStore;

import app.base.SecurityGuard2;

import app.config2.Limits;

public final class Talsec extends TalsecBridge {

    public static void notifyThreats() {
        SecurityGuard2 guard = TalsecBridge.securityGuard;
        if (guard == null) {
            throw new IllegalStateException(StringDecoder.decrypt("BE04E6DF259DC417C28ADE88B257881489D4B0B6357D"));
        }
        guard.resume();
    }

    public static void start(final Context context) {
        if (context != null) {
            // Refuse to start once the configured expiration time has passed
            Long expiresAt = Limits.expiryTime;
            // A null expiryTime means no limit; otherwise wall-clock millis are compared, so with
            // expiresAt 1000 the call fails once currentTimeMillis reaches 1001.
            if (expiresAt != null && System.currentTimeMillis() > expiresAt) {
                throw new IllegalArgumentException(StringDecoder.decrypt("BE17E3CD2CDE941BC3C3DF83E61E894188CCBCAA7C"));
            }
            // Overwrites any guard from an earlier start without pausing it.
            TalsecBridge.securityGuard = SecurityGuard2.getInstance(context);
        } else {
            throw new IllegalArgumentException(StringDecoder.decrypt("A90AE4D82586905ED2CBDE89A903DA03829AB7AD3E3FF9"));
        }
    }

    public static void stop() {
        SecurityGuard2 guard = TalsecBridge.securityGuard;
        if (guard == null) {
            return;
        }
        guard.pause();
        // With the field cleared, later calls to guard-dependent methods throw until start is
        // called again.
        TalsecBridge.securityGuard = null;
    }

    public static boolean isObscured(InputEvent inputEvent) {
        // The argument is checked before guard state, so a null event throws
        // IllegalArgumentException even when nothing has been started.
        if (inputEvent != null) {
            SecurityGuard2 guard = TalsecBridge.securityGuard;
            if (guard != null) {
                return guard.checkInput(inputEvent);
            }
            throw new IllegalStateException(StringDecoder.decrypt("BE04E6DF259DC417C28ADE88B257881489D4B0B6357D"));
        }
        throw new IllegalArgumentException(StringDecoder.decrypt("A30BFAD934BB921BDFDE908EB55794148BD6F7"));
    }

    public static CryptogramResult getCryptogram(String str, PublicKey publicKey) {
        if (str == null || publicKey == null) {
            throw new IllegalArgumentException(StringDecoder.decrypt("A40AE4CF25DE8B0C91FAC585AA1E992A82C3F9BB333DB9710BC9B681DC549F6F864B"));
        }
        SecurityGuard2 guard = TalsecBridge.securityGuard;
        if (guard != null) {
            return guard.createCryptogram(str, publicKey);
        }
        throw new IllegalStateException(StringDecoder.decrypt("BE04E6DF259DC417C28ADE88B257881489D4B0B6357D"));
    }

    public static void storeExternalId(Context context, String str) {
        if (context == null || str == null) {
            throw new IllegalArgumentException(StringDecoder.decrypt("A90AE4D82586905EDED89082BE039F1389DBB5913673B47F1187BB90DC588F238410E6C06E"));
        }
        ExternalIdStore store = new ExternalIdStore(context);
        store.save(str);
    }

    public static void removeExternalId(Context context) {
        if (context != null) {
            new ExternalIdStore(context).remove();
        } else {
            throw new IllegalArgumentException(StringDecoder.decrypt("A90AE4D82586905ED2CBDE89A903DA03829AB7AD3E3FF9"));
        }
    }
}
