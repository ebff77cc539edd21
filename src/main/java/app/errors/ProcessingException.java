package app.errors;

/**
 * Failure of an image analysis step, carrying a numeric error code (for example 13 for an
 * unsupported image format, 14 when the needed resources are missing).
 */
public class ProcessingException extends Exception {
    /**
     * Fixed at construction and public, so it is read directly rather than parsed from the
     * message.
     */
    public final int errorCode;

    public ProcessingException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
