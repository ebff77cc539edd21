/*
 * Identifies a thumbnail by size class and index, and can serve as a hash key.
 */
package app.media2;

public final class ThumbnailKey {
    public final ThumbnailSize size;
    public final int index;
    public static final ThumbnailKey[] CACHE;

    static {
        // One slot for each ThumbnailSize value.
        CACHE = new ThumbnailKey[ThumbnailSize.COUNT];
    }

    public ThumbnailKey(ThumbnailSize size, int index) {
        this.size = size;
        this.index = index;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ThumbnailKey) {
            ThumbnailKey otherKey = (ThumbnailKey) other;
            return this.index == otherKey.index && this.size == otherKey.size;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Puts index's low 16 bits below the size ordinal. Index 3 with ordinal 2 gives
        // 0x00020003; indices differing by 65536 share a hash, but equals still tells them apart.
        return (this.index & 0xFFFF) | ((this.size.ordinal() << 16) & 0xFFFF0000);
    }
}
