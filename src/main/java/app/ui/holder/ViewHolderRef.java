package app.ui.holder;

/**
 * A reference to the bound view of a holder.
 */
public final class ViewHolderRef {
    /**
     * Set once by the constructor and never reassigned; null is not rejected here.
     */
    public final Object view;

    public ViewHolderRef(Object view) {
        this.view = view;
    }
}
