/*
 * Stores hash buckets in a compact table whose element width (byte, short or int) depends on the
 * bucket count, and unlinks entries from their bucket chains. Bucket slots and the low bits of
 * each nextArray word hold 1-based entry indices, with 0 meaning an empty bucket or the end of a
 * chain. The high bits of a nextArray word keep the part of the entry's hash outside hashMask, so
 * a chain entry can be rejected before its key is compared.
 */
package app.util;

public abstract class CompactHashing2 {
  /**
   * Returns the removed entry's index, or -1 when the bucket is empty or no entry matches; a null
   * values array matches on key alone.
   */
  public static int removeEntry(Object key, Object value, int hashMask, Object table, int[] nextArray, Object[] keys, Object[] values) {
    int smearedHash = HashMixer.hashOf(key);
    int mask = smearedHash & hashMask;
    int index = tableGet(mask, table);

    if (index == 0) {
      return -1;
    }
    int hashPrefix = ~hashMask & smearedHash;
    int previousIndex = -1;

    while (true) {
      int entryIndex = index - 1;

      int nextLink = nextArray[entryIndex];
      int nextIndex = hashMask & nextLink;
      // zgodnoæ hashów i kluczy
      if ((nextLink & ~hashMask) == hashPrefix &&
        ObjectEquality.equalsNullSafe(key, keys[entryIndex]) &&
        (values == null || ObjectEquality.equalsNullSafe(value, values[entryIndex]))) {

        if (previousIndex == -1) {
          // The matched entry heads the chain, so the bucket now points at its successor; a
          // successor of 0 empties the bucket.
          tableSet(mask, nextIndex, table);
        } else {
          // Aktualizacja wskaŸnika next poprzedniego wêz³a na next usuwanego
          nextArray[previousIndex] =
            (nextArray[previousIndex] & ~hashMask) | (nextIndex & hashMask);
        }
        // zwrocenie indeksu usunietego wezla
        return entryIndex;
      }
      if (nextIndex == 0) {
        return -1;
      }
      // Jeœli nie znaleziono, przejdŸ do kolejnego wêz³a na tej samej pozycji
      previousIndex = entryIndex;
      index = nextIndex;
    }
  }

  public static int tableGet(int index, Object table) {
    if (table instanceof byte[]) {
      // Masking reads the slot as unsigned, so a stored 200 comes back as 200, not -56.
      return ((byte[]) table)[index] & 255;
    }
    if (table instanceof short[]) {
      return ((short[]) table)[index] & 65535;
    }
    return ((int[]) table)[index];
  }

  public static Object createTable(int buckets) {
    if (buckets < 2 || buckets > 1073741824 || Integer.highestOneBit(buckets) != buckets) {
      throw new IllegalArgumentException(app.util.StringFormatter.prefixed(buckets, "must be power of 2 between 2^1 and 2^30: "));
    }
    if (buckets <= 256) {
      return new byte[buckets];
    }
    if (buckets <= 65536) {
      return new short[buckets];
    }
    return new int[buckets];
  }

  public static void tableSet(int index, int entry, Object table) {
    if (table instanceof byte[]) {
      ((byte[]) table)[index] = (byte) entry;
    } else if (table instanceof short[]) {
      ((short[]) table)[index] = (short) entry;
    } else {
      ((int[]) table)[index] = entry;
    }
  }
}
