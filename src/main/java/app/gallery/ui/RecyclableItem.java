/*
 * Change-info item that refresh returns to a shared static pool capped at 32 entries.
 */
package app.gallery.ui;

import app.core.Refreshable;
import app.event.ListChangeInfo;

import java.util.ArrayList;

public final class RecyclableItem extends ListChangeInfo implements Refreshable {
    public static final ArrayList POOL = new ArrayList(32);
    public boolean pooled;
    public int viewType;

    @Override
    public final void refresh() {
        // The pooled flag prevents adding one object twice, and is set even when the pool is full.
        if (!this.pooled) {
            this.pooled = true;
            if (POOL.size() < 32) {
                POOL.add(this);
            }
        }
    }
}
