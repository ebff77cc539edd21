package app.gallery.ui;

import java.util.ArrayList;

/**
 * A pooled int value (RecycledObjects.obtain takes one from {@link #pool} and sets its tag);
 * {@link #recycle()} gives it back to the pool.
 */
public final class PooledObject {
    public static final ArrayList pool = new ArrayList();

    public int tag;

    public void recycle() {
        // The tag is cleared before pooling, so a pooled object holds 0 until obtain sets it.
        this.tag = 0;
        pool.add(this);
    }
}
