/*
 * Compares with the wrapped comparator first; on a tie, it compares the MediaKey the extractor's
 * callback returns for each item, by mediaId and then by sourceName. Items whose keys differ
 * therefore never compare as 0.
 */
package app.media2;

import java.util.Comparator;

public final class KeyedComparator implements Comparator {

    public final Comparator comparator;
    public final PrioritizedMediaMap keyExtractor;

    public KeyedComparator(Comparator comparator, PrioritizedMediaMap keyExtractor) {
        this.comparator = comparator;
        this.keyExtractor = keyExtractor;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        app.protobuf.Preconditions.d(o1);
        app.protobuf.Preconditions.d(o2);
        int compare = this.comparator.compare(o1, o2);
        if (compare != 0) {
            return compare;
        }
        PrioritizedMediaMap keyExtractor = this.keyExtractor;
        MediaKey mediaKey = (MediaKey) keyExtractor.callback.invoke(o1);
        MediaKey mediaKey2 = (MediaKey) keyExtractor.callback.invoke(o2);
        int compareTo = mediaKey.mediaId.compareTo(mediaKey2.mediaId);
        if (compareTo != 0) {
            return compareTo;
        }
        return mediaKey.sourceName.compareTo(mediaKey2.sourceName);
    }
}
