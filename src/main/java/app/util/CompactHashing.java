/*
 * Helpers for a hash table whose buckets hold 1-based entry indices in a byte, short or int array,
 * the type chosen by table size. Chains run through a parallel int array: each entry keeps the
 * hash bits above tableMask and, in the bits under it, the next link (also 1-based, where 0 ends
 * the chain). findEntry walks a chain with readTableEntry and relinks it with writeTableEntry.
 */
package app.util;

public abstract class CompactHashing {
    // Unlinks the matching entry from its bucket chain; returns its index or -1
    public static int findEntry(
            Object key,
            Object value,
            int tableMask,
            Object keyTable,
            int[] values,
            Object[] keys,
            Object[] alternateKeys) {
        // The bucket is the low bits of the smeared hash; with tableMask 7, a hash of 0x2B lands
        // in bucket 3.
        int smearedHash = Hashing2.smearedHash(key);
        int mask = tableMask & smearedHash;
        int next = readTableEntry(mask, keyTable);
        if (next == 0) {
            return -1;
        }
        // The bits above the mask are compared before equals(); for hash 0x2B and mask 7, intKey
        // is 0x28.
        int hashPrefix = ~tableMask;
        int intKey = smearedHash & hashPrefix;
        int lastEntryIndex = -1;
        while (true) {
            int entryIndex = next - 1;
            int entry = values[entryIndex];
            // A null alternateKeys means matching on the key alone; otherwise value must also
            // equal the stored alternate key.
            if ((entry & hashPrefix) == intKey
                    && ObjectUtils.equal(key, keys[entryIndex])
                    && (alternateKeys == null || ObjectUtils.equal(value, alternateKeys[entryIndex]))) {
                int newNext = entry & tableMask;
                // Removing the chain head rewrites the bucket; otherwise the predecessor keeps its
                // own hash bits and takes over the removed entry's link.
                if (lastEntryIndex == -1) {
                    writeTableEntry(mask, newNext, keyTable);
                } else {
                    values[lastEntryIndex] = (values[lastEntryIndex] & hashPrefix) | (newNext & tableMask);
                }

                return entryIndex;
            }

            next = entry & tableMask;
            if (next == 0) {
                return -1;
            }

            lastEntryIndex = entryIndex;
        }
    }

    public static int readTableEntry(int index, Object table) {
        if (table instanceof byte[]) {
            // Masking reads bytes and shorts as unsigned, so 200 stored in a byte table reads back
            // as 200, not -56.
            return ((byte[]) table)[index] & 0xFF;
        } else if (table instanceof short[]) {
            return ((short[]) table)[index] & 0xFFFF;
        }
        return ((int[]) table)[index];
    }

    public static Object createTable(int size) {
        // The size must be a power of two from 2 to 2^30. For example, 256 gives byte[256], 512
        // gives short[512], 131072 gives int[131072], and 65537 is rejected.
        if (size < 2 || size > (0x40000000) || Integer.highestOneBit(size) != size) {
            throw new IllegalArgumentException(app.util.StringFormatter.prefixed(size, "must be power of 2 between 2^1 and 2^30: "));
        } else if (size <= (0x100)) {
            return new byte[size];
        } else if (size <= (0x10000)) {
            return new short[size];
        } else {
            return new int[size];
        }
    }

    public static void writeTableEntry(int tableIndex, int entryIndex, Object table) {
        // Narrowing casts keep the low bits; readTableEntry's masks restore values up to 255 or
        // 65535.
        if (table instanceof byte[]) {
            ((byte[]) table)[tableIndex] = (byte) entryIndex;
        } else if (table instanceof short[]) {
            ((short[]) table)[tableIndex] = (short) entryIndex;
        } else {
            ((int[]) table)[tableIndex] = entryIndex;
        }
    }
}
