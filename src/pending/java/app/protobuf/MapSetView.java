/*
 * Set view over a DrawableCallbackAdapter: kind 0 behaves as the entry set and any other kind as
 * the key set. Each query first asks delegateMap(); when that returns a map, the call goes to that
 * map's entrySet or keySet. Only otherwise do contains, iterator and remove work on the adapter's
 * own key and value arrays. clear and size act on the whole adapter for both kinds, so clearing
 * either view empties the map.
 */
package app.protobuf;

import app.util.CompactHashing;
import app.util.ObjectUtils;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class MapSetView extends AbstractSet {
    public final int kind;
    public final DrawableCallbackAdapter map;

    public MapSetView(DrawableCallbackAdapter map, int kind) {
        super();
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final void clear() {
        switch (this.kind) {
            case 0:
                this.map.clear();
                return;
            default:
                this.map.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object o) {
        switch (this.kind) {
            case 0: {


                // Without a delegate, an entry matches only when its key has an index and the
                // stored value there equals the entry's value, so a key present with a different
                // value is not contained; a non-Entry argument is never contained.
                DrawableCallbackAdapter entry = this.map;
                Map delegate = entry.delegateMap();
                boolean delegated;
                if (delegate != null) {
                    delegated = delegate.entrySet().contains(o);
                } else {
                    if (o instanceof Map.Entry) {
                        Map.Entry entry2 = (Map.Entry) o;
                        int index = entry.indexOf(entry2.getKey());
                        if (index != -1) {
                            Object values = entry.values;
                            Objects.requireNonNull((Object[]) values);
                            if (ObjectUtils.equal(((Object[]) values)[index], entry2.getValue())) {
                                return true;
                            }
                        }
                    }
                    delegated = false;
                }
                return delegated;
            }
            default:

                // Key-set membership is simply the adapter's containsKey.
                return this.map.containsKey(o);
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0: {



                DrawableCallbackAdapter entry = this.map;
                Map delegate = entry.delegateMap();
                // Iterators come from the delegate when present and otherwise from a MapIterator
                // over the arrays: kind 1 yields entries here, kind 0 yields keys below.
                if (delegate != null) {
                    return delegate.entrySet().iterator();
                }
                return new MapIterator(entry, 1);
            }
            default:
                DrawableCallbackAdapter entry = this.map;
                Map delegate = entry.delegateMap();
                if (delegate != null) {
                    return delegate.keySet().iterator();
                }
                return new MapIterator(entry, 0);
        }
    }

    @Override
    public final boolean remove(Object o) {
        switch (this.kind) {
            case 0: {



                DrawableCallbackAdapter entry = this.map;
                Map delegate = entry.delegateMap();
                boolean delegated;
                if (delegate != null) {
                    delegated = delegate.entrySet().remove(o);
                } else {
                    if (o instanceof Map.Entry) {
                        Map.Entry entry2 = (Map.Entry) o;
                        // Removal from the arrays is tried only once they are allocated; before
                        // that nothing can match and false is returned.
                        if (!entry.needsAllocArrays()) {
                            int c = entry.currentHash();
                            Object key = entry2.getKey();
                            Object value = entry2.getValue();
                            Object table = entry.table;
                            Objects.requireNonNull(table);
                            int[] entries = entry.entries;
                            Objects.requireNonNull(entries);
                            Object keys = entry.keys;
                            Objects.requireNonNull((Object[]) keys);
                            Object values = entry.values;
                            Objects.requireNonNull((Object[]) values);
                            // findEntry matches on both key and value, using the value from
                            // currentHash(), and returns -1 when no slot matches.
                            int index = CompactHashing.findEntry(key, value, c, table, entries, (Object[]) keys, (Object[]) values);
                            if (index != -1) {
                                // The slot is removed with the same currentHash value that located
                                // it, and the adapter's entry count and modCount are updated right
                                // after.
                                entry.removeEntry(index, c);
                                entry.entryCount--;
                                entry.modCount += 32;
                                return true;
                            }
                        }
                    }
                    delegated = false;
                }
                return delegated;
            }
            default:

                DrawableCallbackAdapter entry3 = this.map;
                Map delegate2 = entry3.delegateMap();
                // Key removal reports true only when removeByKey returns something other than the
                // ABSENT marker.
                return delegate2 != null ? delegate2.keySet().remove(o) : entry3.removeByKey(o) != DrawableCallbackAdapter.ABSENT;
        }
    }

    @Override
    public final int size() {
        switch (this.kind) {
            case 0:
                // Both kinds report the adapter's size, since every key has exactly one entry.
                return this.map.size();
            default:
                return this.map.size();
        }
    }
}
