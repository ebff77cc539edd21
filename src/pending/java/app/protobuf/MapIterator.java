/*
 * Indexed element source over a DrawableCallbackAdapter: kind 0 yields the key at an index, kind 1
 * a ThumbnailRequest2 for that slot, and any other kind the value. MapSetView creates kind 1 for
 * its entry set and kind 0 for its key set.
 */
package app.protobuf;

import java.util.Objects;

public final class MapIterator extends IteratorBase {
    public final int kind;
    public final DrawableCallbackAdapter owner;

    public MapIterator(DrawableCallbackAdapter owner, int kind) {
        super(owner);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object get(int index) {
        switch (this.kind) {
            case 0:

                Object keys = owner.keys;
                // Throws when the key array has not been allocated.
                Objects.requireNonNull((Object[]) keys);
                return ((Object[]) keys)[index];
            case 1: {

                return new ThumbnailRequest2(owner, index);
            }
            default:
                Object values = owner.values;
                Objects.requireNonNull((Object[]) values);
                return ((Object[]) values)[index];
        }
    }
}
