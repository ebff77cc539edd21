package app.ui.binding;

/**
 * A view bound to a listener of its events.
 */
public final class ViewBinding {
    /**
     * Set once by the constructor and never reassigned; null is not rejected here.
     */
    public final Object listener;

    public ViewBinding(Object listener) {
        this.listener = listener;
    }
}
