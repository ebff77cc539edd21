package app.errors;

/**
 * Thrown when a switch or when over a closed set of cases meets a value it has no branch for.
 */
public class IllegalStateHandler extends RuntimeException {

    /**
     * The argument is ignored; the exception carries no message and no cause.
     */
    public IllegalStateHandler(int unused) {
        super();
    }
}
