package app.functions;

import app.media2.MediaInfo2;
import app.media2.MediaKey;

import kotlin.jvm.functions.Function1;

/**
 * Key selector of a PrioritizedMediaMap: maps a queued media to the key it is stored under, so the
 * map can tell a polled entry that was replaced or removed meanwhile. kind names the caller's use
 * (18: the location manager's queue of media waiting for addresses).
 */
public final class MediaPriorityFunction implements Function1<MediaInfo2, MediaKey> {
    /**
     * Not read by invoke; every kind maps a media to its own key.
     */
    public final int kind;

    public MediaPriorityFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final MediaKey invoke(MediaInfo2 item) {
        return item.getKey();
    }
}
