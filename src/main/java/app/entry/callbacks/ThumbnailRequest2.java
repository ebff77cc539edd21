package app.entry.callbacks;

import com.taltato.gallery.media.BeldatecFaceManager;
import com.taltato.gallery.media.MediaManagerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * Property observer (owner, property, old value, new value) whose work is chosen by kind. Kind 4
 * watches the media manager's first-synchronization flag for the face manager: once the first
 * synchronization is done, all known media are queued for face detection.
 */
public final class ThumbnailRequest2 implements Function4 {
    public final int kind;
    public final BeldatecFaceManager faceManager;
    public final Object mediaEvents;

    public ThumbnailRequest2(int kind, BeldatecFaceManager faceManager, Object mediaEvents) {
        // Only kind 4 is accepted, so invoke needs no switch on kind.
        if (kind != 4) {
            throw new IllegalArgumentException("Unknown property observer kind: " + kind);
        }
        this.kind = kind;
        this.faceManager = faceManager;
        this.mediaEvents = mediaEvents;
    }

    @Override
    public final Object invoke(Object owner, Object property, Object oldValue, Object newValue) {
        // Null and false values are ignored, so media are queued only when the flag turns true.
        if (Boolean.TRUE.equals(newValue)) {
            // mediaEvents must be a MediaManagerImpl, or this cast throws ClassCastException.
            this.faceManager.pendingFaceMedia.addAll(((MediaManagerImpl) this.mediaEvents).getAllMediaKeys());
        }
        return Unit.INSTANCE;
    }
}
