/*
 * Reports whether hex text, converted to bytes and passed through StringDecoder.xor, equals the
 * expected value.
 */
package app.strmatch;

import app.text.StringDecoder;

public final class EncodedStringMatcher {

  public static boolean matchesEncoded(String encodedText, String expectedValue) {
    byte[] encodedBytes = StringDecoder.hexToBytes(encodedText);
    String decodedString = StringDecoder.xor(encodedBytes);
    return expectedValue.equals(decodedString);
  }
}
