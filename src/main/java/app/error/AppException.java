/*
 * Checked exception that carries an integer error code beside its message, with an optional cause;
 * the code is fixed once the exception is built.
 */
package app.error;

public class AppException extends Exception {

  public static final int BASE_CODE_1 = -4443;

  public static final int BASE_CODE_2 = -4441;

  public final int errorCode;

  public AppException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public AppException(int errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }
}
