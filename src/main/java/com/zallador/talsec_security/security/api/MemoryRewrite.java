/*
 * Overwrites char or byte arrays in place with pseudo-random content from one shared, time-seeded
 * generator.
 */
package com.zallador.talsec_security.security.api;

import java.util.Date;
import java.util.Random;

public final class MemoryRewrite {
    public static final Random random = new Random(new Date().getTime());

    public static void rewriteWithRandomness(char[] charArr) {
        for (int i = 0; i < charArr.length; i++) {
            // nextInt(26) gives 0–25, and adding 97 maps that onto 'a'–'z'.
            charArr[i] = (char) (random.nextInt(26) + 97);
        }
    }

    public static void rewriteWithRandomness(byte[] bArr) {
        if (bArr != null) {
            random.nextBytes(bArr);
        }
    }
}
