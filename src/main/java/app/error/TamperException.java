/*
 * AppException subtype with seven distinct codes from -8887 to -8881. The constructors accept any
 * int, so a code outside that set is kept as given.
 */
package app.error;

public class TamperException extends AppException {
  public static final int TAMPER_CODE_1 = -8885;

  public static final int TAMPER_CODE_2  = -8882;

  public static final int DIGEST_UNAVAILABLE = -8884;

  public static final int TAMPER_CODE_4 = -8883;

  public static final int TAMPER_CODE_5 = -8887;

  public static final int TAMPER_CODE_6  = -8881;

  public static final int TAMPER_CODE_7  = -8886;


  public TamperException(int errorCode, String message) {
    super(errorCode, message);
  }

  public TamperException(int errorCode, String message, Throwable cause) {
    super(errorCode, message, cause);
  }
}
