/*
 * Each leveled log method ignores its arguments; only logException has an effect, printing the
 * stack trace to standard error.
 */
package app.log;

import app.text.StringDecoder;

public class Logger {

  public static void logDebug(String tag, String msg) {
  }

  public static void logWarning(String tag, String msg) {
  }

  public static void logError(String tag, String msg) {
  }

  public static void logInfo(String tag, String msg) {
  }

  public static void logVerbose(String tag, String msg) {
  }

  public static void logException(Exception ex) {
    // The decoded value is discarded.
    StringDecoder.decrypt("AF1DE9C9308A8D11DF");
    ex.printStackTrace();
  }
}
