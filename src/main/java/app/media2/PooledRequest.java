/*
 * Reusable change record kept in a static pool of at most eight entries. refresh and release mark
 * it recycled, reset its key to NONE and add it back to the pool if there is room.
 */
package app.media2;

import app.collection.PlainList;
import app.event.ListChangeInfo;
import app.core.Refreshable;

import java.util.AbstractCollection;

public final class PooledRequest extends ListChangeInfo implements Refreshable {
   public static final PlainList<PooledRequest> pool = new PlainList(8, 0, 0);
   public MediaSetKey key;
   public boolean recycled;

   @Override
   public final void refresh() {
      // The recycled flag stops a second call from adding the same object to the pool twice.
      if (!recycled) {
         recycled = true;
         key = MediaSetKey.NONE;
         AbstractCollection collection = pool;
         if (collection.size() < 8) {
            collection.add(this);
         }
      }
   }

   /** Returns this request to the pool, as refresh does. */
   public final void release() {
      refresh();
   }
}
