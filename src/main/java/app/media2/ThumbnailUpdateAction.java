/*
 * Reacts to three kinds of media events for a ThumbnailManagerImpl, with the kind fixed at
 * construction and chosen in invoke. Kind 0 takes a set of media keys and re-applies any thumbnail
 * already in the loader's cache, for every ThumbnailSize. Kind 1 takes a batch update and drops
 * the promoted points of media that were removed or whose content changed. Any other kind handles
 * removal: it queues the keys in the manager's pendingKeys, posts a ThumbnailCleanupTask, and
 * invalidates the loader's entries for those keys at once. Every branch returns Unit.INSTANCE.
 */
package app.media2;

import app.media2.MediaEvents;
import android.os.Trace;

import app.util.StringFormatter;

import app.protobuf.Preconditions;

import app.collection.CollectionTracking;

import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.ThumbnailManagerImpl;

import kotlin.enums.EnumEntries;

import kotlin.jvm.functions.Function2;

import app.util.PhotoUtils;

import java.util.Iterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;


import app.task.ScheduledRunnable;

import app.collection.PlainList;

public final class ThumbnailUpdateAction implements Function2 {
    /**
     * 0 and 1 select their own branches; every other value selects the removal branch.
     */
    public final int kind;
    public final ThumbnailManagerImpl manager;

    public ThumbnailUpdateAction(ThumbnailManagerImpl thumbnailManagerImpl, int kind) {
        this.kind = kind;
        this.manager = thumbnailManagerImpl;
    }

    @Override
    public final Object invoke(Object source, Object event) {
        int kind = this.kind;
        ThumbnailManagerImpl thumbnailManagerImpl = this.manager;
        switch (kind) {
            case 0: {
                FaceManager eventSource = (FaceManager) source;
                PooledMediaSet keysEvent = (PooledMediaSet) event;
                List keyList = ThumbnailManagerImpl.tmTdcKeys;
                Preconditions.checkParameter(eventSource, "<unused var>");
                Preconditions.checkParameter(keysEvent, "e");
                ThumbnailLoader thumbnailLoader = thumbnailManagerImpl.thumbnailCache;
                // Without a thumbnail loader there is nothing cached to apply, so the event is
                // ignored.
                if (thumbnailLoader != null) {
                    MediaEvents mediaManager = (MediaEvents) thumbnailManagerImpl.lazyDiskCacheInit.getValue();
                    EnumEntries types = kotlin.enums.EnumEntriesKt.enumEntries(ThumbnailSize.values());
                    for (MediaKey mediaKey : (Iterable<MediaKey>) keysEvent.keys) {
                        MediaInfo2 mediaInfo = ((MediaManagerImpl) mediaManager).getMediaInfo(mediaKey);
                        // Keys the media manager no longer knows are skipped.
                        if (mediaInfo == null) {
                            continue;
                        }
                        // Refresh the cached thumbnail of every type for this media
                        Iterator typeIterator = types.iterator();
                        while (typeIterator.hasNext()) {
                            MediaInfoWithSize request = thumbnailManagerImpl.createRequest(mediaInfo, (ThumbnailSize) typeIterator.next(), 1);
                            ThumbnailSize defaultType = ThumbnailLoader.defaultType;
                            MultiBitmapThumbnail thumbnail = thumbnailLoader.getCached(request, 0L);
                            // A size with no cached thumbnail is skipped; nothing is loaded here.
                            if (thumbnail != null) {
                                thumbnailManagerImpl.applyThumbnail(mediaInfo, thumbnail, true);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                MediaEvents unusedManager = (MediaEvents) source;
                MediaBatchUpdate mediaBatchUpdate = (MediaBatchUpdate) event;
                List keyList = ThumbnailManagerImpl.tmTdcKeys;
                Preconditions.checkParameter(unusedManager, "<unused var>");
                Preconditions.checkParameter(mediaBatchUpdate, "e");
                // keys, items and previousItems are read by the same index, so they must line up
                // entry for entry.
                ArrayList oldInfos = mediaBatchUpdate.previousItems;
                ArrayList newInfos = mediaBatchUpdate.items;
                MediaEvents mediaManager = (MediaEvents) thumbnailManagerImpl.lazyDiskCacheInit.getValue();
                PlainList keys = mediaBatchUpdate.keys;
                // Opens a trace section whose name includes the key count; the finally below
                // closes it even when an entry throws.
                StringFormatter.beginCountSection(keys.size(), "TM update media [", "]", "sectionName");
                try {
                    int size = keys.size();
                    for (int index = 0; index < size; index++) {
                        MediaKey mediaKey = (MediaKey) keys.get(index);
                        MediaInfo2 newInfo = (MediaInfo2) newInfos.get(index);
                        HashMap promotedPoints = thumbnailManagerImpl.promotedPoints;
                        // A null new info means the media is gone, so its promoted point is
                        // dropped.
                        if (newInfo == null) {
                            promotedPoints.remove(mediaKey);
                        } else {
                            MediaInfo2 oldInfo = (MediaInfo2) oldInfos.get(index);
                            if (oldInfo == null) {
                                // When the batch carries no previous info, the manager's current
                                // info is used for the comparison.
                                oldInfo = ((MediaManagerImpl) mediaManager).getMediaInfo(mediaKey);
                            }
                            // The promoted point survives only when both infos are known and show
                            // the same content. With no old info from either source, it is
                            // dropped.
                            if (oldInfo == null || !PhotoUtils.isSameContent(oldInfo, newInfo)) {
                                promotedPoints.remove(mediaKey);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                } finally {
                    Trace.endSection();
                }
            }
            default: {
                MediaEvents unusedManager = (MediaEvents) source;
                PooledMediaSet keysEvent = (PooledMediaSet) event;
                List keyList = ThumbnailManagerImpl.tmTdcKeys;
                Preconditions.checkParameter(unusedManager, "<unused var>");
                Preconditions.checkParameter(keysEvent, "e");
                PlainList keys = keysEvent.keys;
                StringFormatter.beginCountSection(keys.size(), "TM remove media [", "]", "sectionName");
                try {
                    ThumbnailLoader thumbnailLoader = thumbnailManagerImpl.thumbnailCache;
                    if (thumbnailLoader != null) {
                        HashSet pendingKeys = thumbnailManagerImpl.pendingKeys;
                        // pendingKeys is created on the first removal and then collects keys
                        // across events for the cleanup task.
                        if (pendingKeys == null) {
                            AtomicLong sharedCounter = CollectionTracking.hashSetIds;
                            pendingKeys = new HashSet();
                            thumbnailManagerImpl.pendingKeys = pendingKeys;
                        }
                        pendingKeys.addAll(keys);
                        ScheduledRunnable scheduledRunnable = thumbnailManagerImpl.pendingTask;
                        // The runnable is created once and reused for later removal events.
                        if (scheduledRunnable == null) {
                            scheduledRunnable = new ScheduledRunnable(thumbnailManagerImpl, new ThumbnailCleanupTask(thumbnailManagerImpl, 0));
                            thumbnailManagerImpl.pendingTask = scheduledRunnable;
                        }
                        scheduledRunnable.postIfAbsent(1000L);
                        // Cached thumbnails are invalidated right away, while the queued keys wait
                        // in pendingKeys for the cleanup task.
                        Iterator iterator = keys.iterator();
                        while (iterator.hasNext()) {
                            thumbnailLoader.invalidate((MediaKey) iterator.next());
                        }
                    }
                } finally {
                    Trace.endSection();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
