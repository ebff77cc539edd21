package app.media2;

import app.collection.PlainList;

/**
 * A batch of changed media: the keys and the new infos of the base, and beside them, at the same
 * index, the infos before the change (null where unknown). Up to 32 released batches are pooled.
 */
public final class MediaBatchUpdate extends PooledMediaSet {
    public static final PlainList POOL = new PlainList(32, 0, 0);
    public final PlainList<MediaInfo2> previousItems = new PlainList<>(0, 0);

    /**
     * Clears the batch and puts it in this class's pool; a batch already released stays as it is.
     */
    @Override
    public void refresh() {
        // A batch already recycled returns at once, so it is never pooled twice.
        if (this.recycled) {
            return;
        }
        this.previousItems.clear();
        release(false);
        // Batches beyond POOL_ITEMS are cleared but not pooled.
        if (POOL.size() < POOL_ITEMS) {
            POOL.add(this);
        }
    }
}
