package app.layout;

/**
 * Per-fragment cache of grid layout data held by MediaGridFragment. The fragment only creates it;
 * no caller reads any member yet.
 */
public final class LayoutCache {
    /**
     * Holds no state, so every instance is interchangeable.
     */
    public LayoutCache() {
    }
}
