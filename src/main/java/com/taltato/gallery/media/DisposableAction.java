package com.taltato.gallery.media;

import app.core.OnceCloseable;
import kotlin.jvm.functions.Function0;

/**
 * Closeable handle that runs its action once when closed, for example releasing the wake lock
 * held for a background analysis run. A handle collected without close still runs the action.
 */
public final class DisposableAction extends OnceCloseable {
    public final Function0 action;

    public DisposableAction(Function0 action) {
        this.action = action;
    }

    @Override
    public final void doClose(boolean fromFinalizer) {
        // The action runs the same way whether the handle was closed or finalized, because the
        // flag is not consulted.
        this.action.invoke();
    }
}
