package app.media2;

import app.task.CancellableTask;
import app.task.CancellationToken;

/**
 * Cancellable task for a single media key, with its result typed as kotlin.Unit.
 */
public final class MediaRequest extends CancellableTask {
    public final MediaKey media;

    public MediaRequest(MediaKey media, CancellationToken cancellationToken) {
        super(kotlin.Unit.class, cancellationToken);
        this.media = media;
    }
}
