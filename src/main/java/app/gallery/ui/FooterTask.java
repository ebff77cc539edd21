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
     * Kind 0 applies the padding, kind 1 ends an expansion and any other value ends a collapse.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FooterBarContainer.applyPadding(this.container);
                return;
            case 1:
                FooterBarContainer.finishExpanding(this.container);
                return;
            default:
                FooterBarContainer.finishCollapsing(this.container);
                return;
        }
    }
}
