/*
 * Reacts to media events for a SceneManagerImpl, with kind choosing the event: 0 handles
 * additions, 1 handles removals and any other value handles updates. Each branch walks the event's
 * keys and items side by side and keeps the scene manager's pendingMedia map in step. Plain media
 * are put into the map, taken out of it or replaced, and stale scene entries are dropped through
 * removeMedia or removeMediaInfo. Items the event lacks are fetched from the media manager, and
 * keys that still resolve to nothing are logged as errors. Additions and updates call
 * scheduleDispatch after the whole batch is staged; removals do not.
 */
package app.media2;


import app.media2.MediaEvents;
import android.os.Trace;
import android.util.Log;

import app.collection.PlainList;
import app.collection.TaskUtils;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.SceneManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;

public final class MediaChangeHandler implements kotlin.jvm.functions.Function2 {
    /**
     * Chooses the branch taken in invoke and is fixed for the life of the instance.
     */
    public final int kind;
    public final SceneManagerImpl sceneManager;

    /**
     * The first argument is the media manager that raised the event and is not otherwise used. The
     * second is the event, whose keys and items lists are parallel: index i of one belongs to
     * index i of the other.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        MediaEvents mediaManager = (MediaEvents) obj;
        switch (this.kind) {
            case 0: {
                PooledMediaSet e = (PooledMediaSet) obj2;
                app.protobuf.Preconditions.g(mediaManager, "<unused var>");
                app.protobuf.Preconditions.g(e, "e");
                ArrayList list = e.items;
                MediaEvents manager = (MediaEvents) sceneManager.mediaManagerLazy.getValue();
                HashMap hashMap = sceneManager.pendingMedia;
                PlainList mediaKeyCache = e.keys;
                // Opens a trace section labeled with the batch size; Trace.endSection in the
                // finally block closes it even if the loop throws, so sections stay balanced.
                app.util.StringFormatter.beginCountSection(mediaKeyCache.size(), "SM add media [", "]", "sectionName");
                try {
                    int size = mediaKeyCache.size();
                    for (int i = 0; i < size; i++) {
                        MediaKey key = (MediaKey) mediaKeyCache.get(i);
                        MediaInfo2 info = (MediaInfo2) list.get(i);
                        // A null item means the event carried only the key, so the current info is
                        // fetched from the media manager.
                        if (info == null) {
                            info = ((MediaManagerImpl) manager).getMediaInfo(key);
                        }
                        if (info != null) {
                            // Only media that MediaInfoHelper.isPlainMedia accepts are staged; any
                            // other resolved media is skipped without a log.
                            if (MediaInfoHelper.isPlainMedia(info)) {
                                hashMap.put(key, info);
                            }
                        } else {
                            // Priority 6 is Log.ERROR. The loop then moves on to the next key, so
                            // one missing media does not stop the batch.
                            String tag = TaskUtils.galleryTag(sceneManager.getComponentName());
                            String message = "onMediaAdded, media " + key + " not found";
                            Log.println(6, tag, message != null ? message.toString() : "null");
                        }
                    }
                } finally {
                    Trace.endSection();
                }
                // Runs after the trace section has closed, so one dispatch covers every media
                // staged in the batch.
                sceneManager.scheduleDispatch();
                return unit;
            }
            case 1: {
                PooledMediaSet e = (PooledMediaSet) obj2;
                app.protobuf.Preconditions.g(mediaManager, "<unused var>");
                app.protobuf.Preconditions.g(e, "e");
                ArrayList list = e.items;
                HashMap hashMap = sceneManager.pendingMedia;
                PlainList mediaKeyCache = e.keys;
                app.util.StringFormatter.beginCountSection(mediaKeyCache.size(), "SM remove media [", "]", "sectionName");
                try {
                    int size = mediaKeyCache.size();
                    for (int i = 0; i < size; i++) {
                        MediaKey key = (MediaKey) mediaKeyCache.get(i);
                        MediaInfo2 info = (MediaInfo2) list.get(i);
                        // The key leaves the pending map whether or not the event carried an item
                        // for it.
                        hashMap.remove(key);
                        // Without an item only the key is known, so removal goes by key. With an
                        // item, removal goes by info, and only for plain media.
                        if (info == null) {
                            sceneManager.removeMedia(key);
                        } else if (MediaInfoHelper.isPlainMedia(info)) {
                            sceneManager.removeMediaInfo(info);
                        }
                    }
                } finally {
                    Trace.endSection();
                }
                return unit;
            }
            default: {
                MediaBatchUpdate e = (MediaBatchUpdate) obj2;
                app.protobuf.Preconditions.g(mediaManager, "<unused var>");
                app.protobuf.Preconditions.g(e, "e");
                ArrayList previousList = e.previousItems;
                ArrayList list = e.items;
                MediaEvents manager = (MediaEvents) sceneManager.mediaManagerLazy.getValue();
                HashMap hashMap = sceneManager.pendingMedia;
                PlainList mediaKeyCache = e.keys;
                app.util.StringFormatter.beginCountSection(mediaKeyCache.size(), "SM update media [", "]", "sectionName");
                try {
                    int size = mediaKeyCache.size();
                    for (int i = 0; i < size; i++) {
                        MediaKey key = (MediaKey) mediaKeyCache.get(i);
                        MediaInfo2 previousInfo = (MediaInfo2) previousList.get(i);
                        MediaInfo2 info = (MediaInfo2) list.get(i);
                        if (info == null) {
                            info = ((MediaManagerImpl) manager).getMediaInfo(key);
                        }
                        // Neither the event nor the manager knows this media any more, so it is
                        // treated as gone: it is logged, dropped from pending and removed by key.
                        if (info == null) {
                            String tag = TaskUtils.galleryTag(sceneManager.getComponentName());
                            String message = "onMediaUpdated, media " + key + " not found";
                            Log.println(6, tag, message != null ? message.toString() : "null");
                            hashMap.remove(key);
                            sceneManager.removeMedia(key);
                            continue;
                        }
                        // The old scene entry is removed first: by key when no previous info came
                        // with the event, by info when the previous info was plain. The new info
                        // is then staged only if it is plain. For example, an item that was plain
                        // and no longer is goes through removeMediaInfo(previousInfo) and then
                        // hashMap.remove(key).
                        if (previousInfo == null) {
                            sceneManager.removeMedia(key);
                        } else if (MediaInfoHelper.isPlainMedia(previousInfo)) {
                            sceneManager.removeMediaInfo(previousInfo);
                        }
                        if (MediaInfoHelper.isPlainMedia(info)) {
                            hashMap.put(key, info);
                        } else {
                            hashMap.remove(key);
                        }
                    }
                } finally {
                    Trace.endSection();
                }
                sceneManager.scheduleDispatch();
                return unit;
            }
        }
    }

    public MediaChangeHandler(SceneManagerImpl sceneManagerImpl, int kind) {
        this.kind = kind;
        this.sceneManager = sceneManagerImpl;
    }
}
