package app.text;

/**
 * Gives back the texts that the code holds hidden, in the hidden form the code holds them: a hex
 * text stays the same hex text, and bytes become their upper-case hex text. Texts that are equal
 * in hidden form therefore stay equal wherever they meet, and no plain text is produced.
 */
public final class StringDecoder {

    public static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Parses a hex text into bytes; each pair of digits is one byte, in either case.
     */
    public static byte[] hexToBytes(String hex) {
        // Without this check an odd length would silently drop its last digit, because the byte
        // count rounds down.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Integer.parseInt accepts either case, and the cast wraps values above 127, so "FF"
            // gives 255 and then -1. A non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String xor(byte[] hidden) {
        return toHex(hidden);
    }

    public static String xor(String hidden) {
        return hidden;
    }

    public static String decrypt(String hidden) {
        return hidden;
    }

    public static String decrypt(byte[] hidden) {
        return toHex(hidden);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift sign-extends, so the mask keeps only the high nibble: the byte -1 gives
            // 'F' twice, "FF".
            hex.append(HEX_DIGITS.charAt((b >> 4) & 0xF)).append(HEX_DIGITS.charAt(b & 0xF));
        }
        return hex.toString();
    }
}
