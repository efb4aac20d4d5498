/*
 * AppException subtype with ten distinct negative codes from -7781 to -7772. Neither constructor
 * checks that the code given is one of these; both pass it and the message, and the cause if
 * given, straight to AppException.
 */
package app.error;

public class AuthException extends AppException {


  public static final int KEY_INVALIDATED = -7779;


  public static final int CHECK_CODE_6 = -7776;

  public static final int ALGORITHM_UNAVAILABLE = -7773;

  public static final int CHECK_CODE_4 = -7775;
  public static final int CHECK_CODE_10 = -7774;


  public static final int CHECK_CODE_2 = -7780;


  public static final int KEY_NOT_FOUND = -7778;


  public static final int KEY_STORE_ERROR = -7772;




  public static final int CHECK_CODE_9 = -7781;


  public static final int CHECK_CODE_1 = -7777;


  public AuthException(int errorCode, String message) {
    super(errorCode, message);
  }

  public AuthException(int errorCode, String message, Throwable cause) {
    super(errorCode, message, cause);
  }
}
