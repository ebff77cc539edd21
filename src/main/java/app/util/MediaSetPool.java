package app.util;

import java.util.Collection;

import app.collection.PlainList;
import app.util.CollectionUtils;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.PooledMediaSet;

/**
 * Contains methods for manipulating {@link PooledMediaSet} and its instance pool.
 */
public abstract class MediaSetPool {

  /**
   * Creates a new {@link PooledMediaSet} with a pooled instance.
   */
  public static PooledMediaSet obtainMediaSet(Iterable<MediaInfo2> oldMediaInfos, Iterable<MediaKey> mediaKeys) {
    // Reuses a pooled instance when available; a reused set has its released flag cleared.
    PooledMediaSet set = (PooledMediaSet) CollectionUtils.poll(PooledMediaSet.POOL);
    if (set != null) {
      set.recycled = false;
    } else {
      // There are no pooled instances, create a new one.
      set = new PooledMediaSet();
    }

    for (MediaKey key : mediaKeys) {
      set.keys.add(key);
    }

    if (oldMediaInfos instanceof Collection<?>) {
      // Bulk add for collections; other iterables are added one by one.
      set.items.addAll((Collection<MediaInfo2>) oldMediaInfos);
    } else {
      for (MediaInfo2 m : oldMediaInfos) {
        set.items.add(m);
      }
    }
    // Media must pair one to one with keys; on a mismatch the set is not returned to the pool.
    if (set.items.size() != set.keys.size()) {
      throw new IllegalArgumentException(
          "Number old information of media is different from number of keys of media.");
    }
    return set;
  }

  /**
   * Makes sure that {@link PooledMediaSet#pool} has been initialized.
   */
  public static void warmUpPool() {
    // Reading the field forces PooledMediaSet class initialization.
    PlainList pool = PooledMediaSet.POOL;
  }

}
