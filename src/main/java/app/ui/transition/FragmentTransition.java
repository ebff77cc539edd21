package app.ui.transition;

/**
 * A running view transition of a fragment; its holder keeps the listener told when it ends.
 */
public final class FragmentTransition {
    public final Holder holder;

    public FragmentTransition(TransitionListener listener) {
        // Each transition gets its own holder. The listener is not checked for null.
        this.holder = new Holder(listener);
    }

    /** The party that started the transition and waits for its end. */
    public static final class Holder {
        public final TransitionListener listener;

        public Holder(TransitionListener listener) {
            this.listener = listener;
        }
    }
}
