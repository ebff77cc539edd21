/*
 * Applies a new favorite value to the cached media item held in the source's mediaInfoById and
 * pushes the result through the source's updateMedia. The cached item goes through copyMediaInfo,
 * the result receives the value via setPlayable, and that result is returned.
 */
package app.media2;

import android.util.Log;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.protobuf.ObjectPools;
import kotlin.jvm.functions.Function0;
import app.util.StringFormatter;
import com.taltato.gallery.media.MediaStoreMediaSource;
import java.util.concurrent.atomic.AtomicLong;

public final class ReloadFavoriteTask implements Function0 {
    public final boolean $value;
    public final long $mediaId;
    public final MediaStoreMediaSource $this_run;

    public ReloadFavoriteTask(MediaStoreMediaSource mediaStoreMediaSource, long j, boolean z) {
        this.$this_run = mediaStoreMediaSource;
        this.$mediaId = j;
        this.$value = z;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        BaseMediaInfo media = (BaseMediaInfo) this.$this_run.mediaInfoById.get(this.$mediaId);
        // A missing item is logged as an error and raised as a RuntimeException, so the caller
        // sees a failure instead of a null result.
        if (media == null) {
            String tag = LogConfig.TAG;
            String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String prop = StringFormatter.surround(this.$mediaId, "setFavoriteMediaAsync, media ", " not found after setting favorite");
            if (prop == null) {
                prop = "null";
            }
            Log.println(6, galleryTag, prop.toString());
            throw new RuntimeException(StringFormatter.surround(this.$mediaId, "Media ", " not found after setting favorite."));
        }
        MediaStoreMediaSource mediaStoreMediaSource = this.$this_run;
        BaseMediaInfo baseMediaInfo = MediaStoreMediaSource.copyMediaInfo(mediaStoreMediaSource, media, null, 6);
        baseMediaInfo.setPlayable(this.$value);
        AtomicLong atomicLong = CollectionTracking.counter;
        // updateMedia takes a list, so the single item is wrapped in a pooled one. The finally
        // block returns that list to the pool even when the update throws, so the list must not be
        // used after this method.
        PlainList plainList = ObjectPools.obtainListWith(baseMediaInfo);
        try {
            this.$this_run.updateMedia(plainList, true);
            return baseMediaInfo;
        } finally {
            ObjectPools.recycleList(plainList);
        }
    }
}
