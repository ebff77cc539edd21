package app.listeners;

/**
 * An action applied to one registered listener, for example to deliver a result to it.
 */
public interface ListenerAction {

    /**
     * listener is untyped, so an implementation casts it to the type it expects.
     */
    void apply(Object listener);

    /** Same as apply; the name the UI dispatch queue calls. */
    default void invoke(Object listener) {
        apply(listener);
    }
}
