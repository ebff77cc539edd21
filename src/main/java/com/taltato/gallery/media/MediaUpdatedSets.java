package com.taltato.gallery.media;

import app.collection.PlainList;
import app.media2.MediaBatchUpdate;

import java.util.Collection;
import kotlin.collections.CollectionsKt;

/**
 * Hands out the pooled batches of updated media that a source raises with its media updated
 * event; refresh() on a batch gives it back.
 */
public final class MediaUpdatedSets {

    private MediaUpdatedSets() {
    }

    /**
     * A batch of the given media: previous holds the infos before the change and current the
     * new ones, in the same order, so each index pairs an old info with its new one.
     */
    public static MediaBatchUpdate obtain(Iterable previous, Iterable current) {
        // Items are appended rather than replaced, so a pooled batch must come back empty from
        // refresh().
        MediaBatchUpdate batch = (MediaBatchUpdate) CollectionsKt.removeLastOrNull(MediaBatchUpdate.POOL);
        if (batch != null) {
            batch.recycled = false;
        } else {
            batch = new MediaBatchUpdate();
        }
        PlainList previousItems = batch.previousItems;
        if (previous instanceof Collection) {
            previousItems.addAll((Collection) previous);
        } else {
            for (Object item : previous) {
                previousItems.add(item);
            }
        }
        // current goes into the batch itself and previous into previousItems. Both must have the
        // same length for the index pairing to hold.
        batch.addAll(current);
        return batch;
    }
}
