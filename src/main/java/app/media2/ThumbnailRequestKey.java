/*
 * Identifies a thumbnail request by media key, size, rotation, processing state and a priority
 * token; the token takes part only in equals.
 */
package app.media2;

import app.protobuf.Preconditions;
import app.task.TaskPriority;

public final class ThumbnailRequestKey {
    public final MediaKey mediaKey;
    public final int rotation;
    public final MediaKind processingState;
    public final ThumbnailSize size;
    public final TaskPriority token;

    public ThumbnailRequestKey(MediaKey mediaKey, ThumbnailSize size, int rotation, MediaKind processingState, TaskPriority token) {
        Preconditions.checkParameter(mediaKey, "mediaKey");
        Preconditions.checkParameter(size, "size");
        Preconditions.checkParameter(processingState, "processingState");
        this.mediaKey = mediaKey;
        this.size = size;
        this.rotation = rotation;
        this.processingState = processingState;
        this.token = token;
    }

    /**
     * Compares everything except the token; size and processing state are compared by reference.
     */
    public final boolean isSameRequest(ThumbnailRequestKey requestKey) {
        Preconditions.checkParameter(requestKey, "other");
        return Preconditions.areEqual(this.mediaKey, requestKey.mediaKey) && this.size == requestKey.size && this.rotation == requestKey.rotation && this.processingState == requestKey.processingState;
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof ThumbnailRequestKey) {
            ThumbnailRequestKey other = (ThumbnailRequestKey) object;
            return isSameRequest(other) && this.token == other.token;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the media id's hash, shifted left 8 bits, with the low 8 bits of the size
        // ordinal, and leaves out rotation, state and token. For example, a media id hash of 3 and
        // ordinal 2 give 770.
        int mediaHash = this.mediaKey.mediaId.hashCode() << 8;
        return this.size.ordinal() & 0xFF | mediaHash;
    }
}
