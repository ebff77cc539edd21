package app.gallery.ui;

import com.taltato.gallery.view.FooterBarContainer;

/**
 * Runnable posted by a FooterBarContainer; {@code kind} selects the action.
 */
public final class FooterTask implements Runnable {

    public final int kind;
    public final FooterBarContainer container;

    public FooterTask(FooterBarContainer _owner, int kind) {
        this.kind = kind;
        this.container = _owner;
    }

    /**
     * Kind 0 runs b, kind 1 runs c and any other value runs a on the container.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FooterBarContainer.b(this.container);
                return;
            case 1:
                FooterBarContainer.c(this.container);
                return;
            default:
                FooterBarContainer.a(this.container);
                return;
        }
    }
}
