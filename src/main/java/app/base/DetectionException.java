/*
 * Checked exception that keeps a detail message and an optional underlying exception in its own
 * fields, and returns them from getDetail and getCause.
 */
package app.base;

public class DetectionException extends Exception {
    public final String message;
    public final Exception cause;

    public DetectionException(String message) {
        super();
        this.message = message;
        this.cause = null;
    }

    public DetectionException(String message, Exception cause) {
        super();
        this.message = message;
        this.cause = cause;
    }

    @Override
    public Exception getCause() {
        return this.cause;
    }

    public String getDetail() {
        return message;
    }
}
