package app.base;

/**
 * Hands a result to whoever waits for it; DelayedRemoveTask kind 24 posts the dispatch.
 */
public interface ResultDispatcher {
    void dispatch(Object result);
}
