/*
 * Lazily creates one SlotHolder per Type and stores it by ordinal in the shared SlotHolder.slots
 * array. Later calls for the same Type return the stored holder.
 */
package app.util;

import app.media2.SlotHolder;
import app.media2.Type;
import app.protobuf.Preconditions;

public abstract class TypeHolderCache {
    public static SlotHolder getOrCreateTypeHolder(Type type) {
        Preconditions.checkNotNullParameter(type, "type");
        SlotHolder[] holders = SlotHolder.slots;
        SlotHolder holder = holders[type.ordinal()];
        if (holder == null) {
            holder = new SlotHolder(type);
            holders[type.ordinal()] = holder;
        }
        return holder;
    }
}
