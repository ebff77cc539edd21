package app.errors;

/**
 * Thrown when a switch over a closed set of cases meets a value it has no branch for.
 */
public class NoMatchingBranchException extends RuntimeException {

    /**
     * The argument is not stored, so the exception has no message or cause.
     */
    public NoMatchingBranchException(int unused) {
        super();
    }
}
