package app.gallery.filter;

import app.media2.MediaInfo2;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Header item at the top of a media grid list, wrapping the media shown in it. The sequence is
 * the item's stable display id: a new header takes the next one, and a header rebuilt for new
 * media keeps the one of the header it replaces.
 */
public final class MediaItemKey {
    /**
     * The counter starts at 1, so 0 is never a sequence.
     */
    private static final AtomicLong nextSequence = new AtomicLong(1L);

    public final MediaInfo2 mediaInfo;
    public final long sequence;

    public MediaItemKey(MediaInfo2 mediaInfo) {
        this.mediaInfo = mediaInfo;
        this.sequence = nextSequence.getAndIncrement();
    }

    public MediaItemKey(MediaItemKey old, MediaInfo2 mediaInfo) {
        this.mediaInfo = mediaInfo;
        // Keeping the sequence gives the rebuilt header the same display id as the header it
        // replaces.
        this.sequence = old.sequence;
    }
}
