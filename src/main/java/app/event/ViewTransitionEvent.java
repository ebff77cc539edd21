package app.event;

import navigation.BackPressEvent;

/**
 * The data of a request to leave the current page: the handler that takes the request marks the
 * event handled (some handlers call it consumed) while it is dispatched.
 */
public final class ViewTransitionEvent extends ListChangeInfo {
    public final BackPressEvent reason;
    /**
     * Both flags start false. A handler sets either one, so readers should use isHandled rather
     * than a single field.
     */
    public boolean handled;
    public boolean consumed;

    public ViewTransitionEvent(BackPressEvent reason) {
        this.reason = reason;
    }

    /** Whether a handler took the request, under either name. */
    public final boolean isHandled() {
        return handled || consumed;
    }
}
