/*
 * Hands out a PooledObject stamped with the given tag, taking and removing the head of the shared
 * PooledObject.pool when it has one and constructing a new object otherwise.
 */
package app.protobuf;

import app.gallery.ui.PooledObject;
import java.util.ArrayList;
import app.protobuf.Preconditions;

public abstract class RecycledObjects {
    public static PooledObject obtain(int tag) {
        ArrayList pool = PooledObject.pool;
        Preconditions.checkParameter(pool, "<this>");
        PooledObject recycled = (PooledObject) (pool.isEmpty() ? null : pool.remove(0));
        if (recycled == null) recycled = new PooledObject();
        recycled.tag = tag;
        return recycled;
    }
}
