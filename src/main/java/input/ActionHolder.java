package input;

/**
 * The action behind a field's end button, run when the button is clicked.
 */
public final class ActionHolder {
    public final Runnable action;

    public ActionHolder(Runnable action) {
        this.action = action;
    }

    public final void performAction() {
        // This runs synchronously on the caller's thread. A null action throws here, not at
        // construction.
        this.action.run();
    }
}
