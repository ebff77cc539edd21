package app.media2;

import java.util.Comparator;

/**
 * The order of the frames of a burst group: by file name (the frames of one burst carry their
 * index in it), then by media id, so two different frames never compare equal.
 */
public final class FrameComparator implements Comparator<MediaItemDetails> {
    @Override
    public int compare(MediaItemDetails a, MediaItemDetails b) {
        int compare = a.getFileName().compareTo(b.getFileName());
        // File names compare lexicographically, not numerically. The media id keeps frames with
        // equal names distinct.
        return compare != 0 ? compare : Long.compare(a.mediaId, b.mediaId);
    }
}
