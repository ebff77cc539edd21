package app.ui.transition;

/**
 * Told when a fragment's view transition has ended.
 */
public interface TransitionListener {
    /**
     * Receives the ended transition, so one listener can tell several apart.
     */
    void onTransitionEnd(FragmentTransition transition);
}
