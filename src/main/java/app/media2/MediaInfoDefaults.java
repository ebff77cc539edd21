package app.media2;

import java.util.concurrent.atomic.AtomicLong;

public final class MediaInfoDefaults {
    public static final MediaInfoDefaults INSTANCE = new MediaInfoDefaults();
    /**
     * Shared placeholder returned where no real media info exists.
     */
    public static final EmptyMediaInfo EMPTY_INFO = new EmptyMediaInfo();
    /** The same placeholder, under the short name some callers read. */
    public static final EmptyMediaInfo EMPTY = EMPTY_INFO;
    // Source of serial numbers handed out to new media items.
    public static final AtomicLong nextId = new AtomicLong(1L);
}
