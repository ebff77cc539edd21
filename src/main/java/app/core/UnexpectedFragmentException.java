package app.core;

/**
 * Thrown when code reaches a state or meets a type it does not handle.
 */
public class UnexpectedFragmentException extends IllegalStateException {

    /**
     * Without a message, getMessage returns null.
     */
    public UnexpectedFragmentException() {
        super();
    }

    public UnexpectedFragmentException(String message) {
        super(message);
    }
}
