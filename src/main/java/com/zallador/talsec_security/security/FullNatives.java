package com.zallador.talsec_security.security;

import android.content.Context;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.text.StringDecoder;

/**
 * The library's native signer, written in Java.
 */
public final class FullNatives {
    public static final FullNatives INSTANCE = new FullNatives();

    public static final String MAC = "HmacSHA256";

    /**
     * Signs the nonce and the data with HMAC-SHA256 under the key. The cryptogram is the URL-safe
     * Base64 of the data, a dot, and that of the signature, so the key's holder can check it and
     * read the data. A failure comes back as a text with the error prefix.
     */
    public String signData(Context context, byte[] key, byte[] nonce, byte[] data) {
        try {
            Mac mac = Mac.getInstance(MAC);
            mac.init(new SecretKeySpec(key, MAC));
            // The nonce is fed in before the data, so a checker must feed them in the same order.
            // The nonce itself is not carried in the cryptogram.
            mac.update(nonce);
            byte[] signature = mac.doFinal(data);
            // The dot is not in the URL-safe alphabet, so splitting at it always separates data
            // from signature.
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            return encoder.encodeToString(data) + "." + encoder.encodeToString(signature);
        } catch (Exception e) {
            // Any failure, such as a null or empty key rejected by SecretKeySpec, comes back as
            // text rather than an exception. Callers tell it apart only by the prefix.
            return StringDecoder.decrypt("A515EFDE218A8D11DF8AD686AF1B9F05C7CDB0AC3A") + ": " + e;
        }
    }
}
