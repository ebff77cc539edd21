package app.util;

import app.media2.MediaKey;
import app.media2.PooledMediaSet;

/**
 * Pooled lists of media keys, posted with media events (deselected media, removed media, a
 * selection sent back to the caller). The media information is not carried: each key's item is
 * null, and receivers look the media up by key. The receiver of the event releases the list.
 */
public abstract class MediaListFactory {

    /**
     * Reuses a pooled set when the pool has one, else makes a new one.
     */
    private static PooledMediaSet obtain() {
        PooledMediaSet set = (PooledMediaSet) CollectionUtils.obtain(PooledMediaSet.POOL);
        if (set != null) {
            // A reused set is marked live again; a new set needs no reset.
            set.recycled = false;
        } else {
            set = new PooledMediaSet();
        }
        return set;
    }

    /** A pooled list of the keys, in their order. */
    public static PooledMediaSet ofKeys(Iterable keys) {
        PooledMediaSet set = obtain();
        for (Object key : keys) {
            // Each element must be a MediaKey or the cast throws ClassCastException. An empty
            // iterable gives an empty set.
            set.keys.add((MediaKey) key);
            // keys and items stay the same length, matched by index.
            set.items.add(null);
        }
        return set;
    }

    /** A pooled list of the one key. */
    public static PooledMediaSet ofKey(MediaKey key) {
        PooledMediaSet set = obtain();
        set.keys.add(key);
        set.items.add(null);
        return set;
    }

    /** Same as {@link #ofKeys(Iterable)}. */
    public static PooledMediaSet createMediaList(Iterable keys) {
        return ofKeys(keys);
    }

    /** Same as {@link #ofKey(MediaKey)}. */
    public static PooledMediaSet createSingle(MediaKey key) {
        return ofKey(key);
    }
}
