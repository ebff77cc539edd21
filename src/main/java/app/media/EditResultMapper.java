package app.media;

import app.collection.PlainList;
import app.media2.BaseMediaInfo;
import app.media2.MediaKind;
import app.media2.MediaSourceEvents;
import app.protobuf.ObjectPools;

import com.taltato.gallery.media.MediaStoreMediaSource;

import kotlin.jvm.functions.Function0;

/**
 * Last step of completing an edited media, on the source's thread once the media store shows the
 * media again (kind 15): the source takes a copy of the media that is no longer being processed,
 * which is the task's result, and reads the media's row again for what the edit changed.
 */
public final class EditResultMapper implements Function0 {
    public final MediaStoreMediaSource source;
    public final BaseMediaInfo media;
    public final String mediaId;
    public final int kind;

    public EditResultMapper(MediaStoreMediaSource source, BaseMediaInfo media, String mediaId, int kind) {
        this.source = source;
        this.media = media;
        this.mediaId = mediaId;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // Only kind 15 is a valid step. Any other kind throws before the source is touched.
        if (this.kind != 15) {
            throw new IllegalStateException("No edit result step of kind " + this.kind + ".");
        }
        // The copy, not the source's media object, gets the new processing state and is returned.
        BaseMediaInfo mediaInfo = MediaStoreMediaSource.copyMediaInfo(this.source, this.media, null, 6);
        mediaInfo.setProcessingState(MediaKind.NONE);
        PlainList list = ObjectPools.obtainListWith(mediaInfo);
        try {
            this.source.onMediaInfoAddedOrUpdated(list, true);
        } finally {
            // The pooled list goes back to the pool even when the update throws.
            ObjectPools.recycleList(list);
        }
        // The media's own mediaId is used here, not the mediaId field of this step.
        this.source.scheduleMediaSync(this.media.mediaId,
                MediaSourceEvents.FLAG_FORCE_SYNC | MediaSourceEvents.FLAG_HIGH_PRIORITY);
        return mediaInfo;
    }
}
