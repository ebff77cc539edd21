package app.listeners;

/**
 * Called when an asynchronous operation (a module install, a labelling or segmentation request)
 * fails.
 */
public interface FailureListener {

    /**
     * Gets the exception the operation ended with, in place of a result.
     */
    void onFailure(Exception exception);
}
