package app.media2;

import app.protobuf.Preconditions;

/**
 * Abstract class to hold {@link MediaKey}.
 */
public abstract class MediaKeyHolder {

    /**
     * Initialize new {@link MediaKeyHolder} instance.
     * @param key Media key.
     */
    public MediaKeyHolder(MediaKey key) {
        // A null key is rejected at construction, so key is never null afterwards.
        Preconditions.checkNotNull(key, "key");
        this.key = key;
    }

    /**
     * Key of this instance.
     */
    public final MediaKey key;
}
