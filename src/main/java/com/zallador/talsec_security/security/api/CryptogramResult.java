package com.zallador.talsec_security.security.api;

/**
 * Outcome of {@link Talsec#getCryptogram}: the cryptogram, or why none was made.
 */
public abstract class CryptogramResult {

    /**
     * Tell the two outcomes apart with instanceof. Fields are final and set once.
     */
    public static final class Success extends CryptogramResult {
        public final String cryptogram;

        public Success(String cryptogram) {
            this.cryptogram = cryptogram;
        }
    }

    /**
     * The message says why no cryptogram was made.
     */
    public static final class Error extends CryptogramResult {
        public final String message;

        public Error(String message) {
            this.message = message;
        }
    }
}
