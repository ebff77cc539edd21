package app.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.collection.PlainList;
import app.protobuf.ObjectPools;
import com.google.common.collect.Multiset;

public abstract class CollectionUtils {

  /**
   * Equivalent to {@code Collection.removeAll(otherCollection)} but optimized for large
   * collections.
   */
  public static boolean removeAll(Collection collection1, Collection other) {
    // Throws NullPointerException early on a null other.
    other.getClass();
    if (other instanceof Multiset) {
      other = ((Multiset) other).elementSet();
    }

    boolean changed = false;

    // With a larger Set, one pass over collection1 costs its size; otherwise removal is per
    // element of other.
    if (other instanceof Set && other.size() > collection1.size()) {
      // to make work linear(collection1.size()) for large collections (otherCollection.size() >
      // collection.size()), we iterate the data set with an iterator and directly remove elements
      for (Iterator itr = collection1.iterator(); itr.hasNext(); ) {
        if (other.contains(itr.next())) {
          itr.remove();
          changed = true;
        }
      }
    } else {
      for (Object o : other) {
        changed |= collection1.remove(o);
      }
    }

    return changed;
  }
  /**
   * Takes the last instance out of an instance pool, or returns null when the pool is empty.
   * Pools are filled by the instances' own release methods.
   */
  public static Object obtain(List pool) {
    synchronized (pool) {
      int size = pool.size();
      return size > 0 ? pool.remove(size - 1) : null;
    }
  }

  /** Same as {@link #obtain(List)}. */
  public static Object poll(List pool) {
    return obtain(pool);
  }

  /** Same as {@link #obtain(List)}. */
  public static Object acquire(List pool) {
    return obtain(pool);
  }

  /** Empties a shared list. */
  public static void clear(List list) {
    list.clear();
  }

  /** An empty list from the shared list pool (see {@link ObjectPools#obtainList()}). */
  public static PlainList obtainList() {
    return ObjectPools.obtainList();
  }

  /** Gives a list back to the shared list pool (see {@link ObjectPools#recycleList(PlainList)}). */
  public static void recycleList(PlainList list) {
    ObjectPools.recycleList(list);
  }
}
