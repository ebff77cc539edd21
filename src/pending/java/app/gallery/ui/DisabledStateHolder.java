/*
 * Creates a StateHolder whose enabled flag starts false.
 */
package app.gallery.ui;

import app.state.StateHolder;

public final class DisabledStateHolder extends StateHolder {
    public DisabledStateHolder() {
        this.enabled = false;
    }
}
