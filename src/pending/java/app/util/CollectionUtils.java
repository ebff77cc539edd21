package app.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import app.protobuf.ProtoCollection;
import app.protobuf.ProtoCollectionView;

public abstract class CollectionUtils {

  /**
   * Equivalent to {@code Collection.removeAll(otherCollection)} but optimized for large
   * collections.
   */
  public static boolean removeAll(ProtoCollection collection1, Collection other) {
    // Throws NullPointerException early on a null other.
    other.getClass();
    if (other instanceof ProtoCollectionView) {
      other = ((ProtoCollectionView) other).unwrap();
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
}
