package com.taltato.gallery.media;

import app.core.BaseComponent;
import app.media2.FaceEvents;
import app.media2.MediaSourceConstants;
import app.media2.ThumbnailUpdateAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Initializers of the thumbnail manager's two lazy components, chosen by kind: kind 0 gets the
 * face manager and follows the faces found in media, so focus points are placed again; kind 1
 * gets the media manager and follows updated and removed media, so their thumbnails are renewed
 * or dropped. The subscriptions live in the thumbnail manager's subscriptions.
 */
public final class ThumbnailSupplier implements Function1 {
    public final ThumbnailManagerImpl manager;
    public final int kind;

    public ThumbnailSupplier(ThumbnailManagerImpl manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object component) {
        // The component must be a BaseComponent, or this cast throws ClassCastException.
        BaseComponent source = (BaseComponent) component;
        ThumbnailManagerImpl manager = this.manager;
        // Kind 0 takes the face branch; every other kind takes the media branch.
        if (this.kind == 0) {
            // Each call adds new subscriptions. Run it once per component, or each event is
            // handled twice.
            manager.subscriptions.track(source.subscribe(FaceEvents.FACES_OF_MEDIA_UPDATED,
                    new ThumbnailUpdateAction(manager, 0)));
        } else {
            manager.subscriptions.track(source.subscribe(MediaSourceConstants.mediaUpdatedEvent,
                    new ThumbnailUpdateAction(manager, 1)));
            manager.subscriptions.track(source.subscribe(MediaSourceConstants.mediaRemovedEvent,
                    new ThumbnailUpdateAction(manager, 2)));
        }
        return Unit.INSTANCE;
    }
}
