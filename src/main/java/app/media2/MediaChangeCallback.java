/*
 * Handles media-change events for a MediaAnalysisManagerImpl, with kind picking the handler: 0 for
 * added media, 1 for removed media, any other value for updated media. All three work on the
 * manager's per-mode arrays indexed by AnalysisMode ordinal. mediaQueues holds content keys
 * waiting for analysis, and completedResults maps each key to the content key of its finished
 * result. Added and updated media are queued as MediaContentCacheKey values, then each mode with
 * queued work sets the pending-analysis property and is started unless already active. Removal
 * drops keys from both maps and clears the pending property once every queue is empty.
 */
package app.media2;

import android.os.Trace;
import android.util.Log;

import com.taltato.gallery.media.MediaAnalysisManagerImpl;
import com.taltato.gallery.media.MediaManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.errors.IllegalStateHandler;

public final class MediaChangeCallback implements kotlin.jvm.functions.Function2 {
    /**
     * 0 runs the added handler and 1 the removed handler; every other value falls through to the
     * updated handler.
     */
    public final int kind;
    public final MediaAnalysisManagerImpl manager;

    public MediaChangeCallback(MediaAnalysisManagerImpl managerImpl, int i) {
        this.kind = i;
        this.manager = managerImpl;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.Unit unit;
        switch (this.kind) {
            case 0:
                MediaEvents mediaEvents = (MediaEvents) obj;
                PooledMediaSet e = (PooledMediaSet) obj2;
                MediaAnalysisFactory comparator = MediaAnalysisManagerImpl.comparator;
                app.protobuf.Preconditions.g(mediaEvents, "<unused var>");
                app.protobuf.Preconditions.g(e, "e");
                unit = kotlin.Unit.INSTANCE;

                // The keys drive the loop. The trace section name carries their count, so 3 keys
                // give a section named "MAM media added (3".
                PlainList plainList = e.keys;
                String sectionName = "MAM media added (" + plainList.size();
                app.protobuf.Preconditions.g(sectionName, "sectionName");
                Trace.beginSection(sectionName);
                try {
                    kotlin.enums.EnumEntries entries = AnalysisMode.ENTRIES;
                    MediaAnalysisManagerImpl mediaAnalysisManagerImplStackMaker = this.manager;
                    PrioritizedMediaMap[] prioritizedMediaMapArr = mediaAnalysisManagerImplStackMaker.mediaQueues;
                    ArrayList arrayList = e.items;
                    MediaEvents mediaManager = (MediaEvents) mediaAnalysisManagerImplStackMaker.mediaManagerLazy.getValue();
                    int size = plainList.size();
                    for (int i = 0; i < size; i++) {
                        MediaKey mediaKey = (MediaKey) plainList.get(i);
                        // items is read at the same index as keys, so the two lists must be
                        // parallel and items at least as long. A null entry is fetched from the
                        // media manager instead.
                        MediaInfo2 mediaInfo = (MediaInfo2) arrayList.get(i);
                        if (mediaInfo == null) {
                            mediaInfo = ((MediaManagerImpl) mediaManager).getMediaInfo(mediaKey);
                        }
                        // Media the manager cannot resolve is skipped here and queued in no mode.
                        if (mediaInfo != null) {
                            MediaContentCacheKey mediaContentCacheKey = new MediaContentCacheKey(mediaInfo);
                            entries.getClass();
                            java.util.Iterator modeIterator = entries.iterator();
                            while (modeIterator.hasNext()) {
                                // The same content key goes into the queue of every AnalysisMode,
                                // so one added item becomes pending work for each kind of
                                // analysis.
                                prioritizedMediaMapArr[((AnalysisMode) modeIterator.next()).ordinal()].replaceEntry(mediaKey, mediaContentCacheKey);
                            }
                        }
                    }
                    // The trigger pass runs after all keys are queued, so each mode is started at
                    // most once per event rather than once per key.
                    entries.getClass();
                    java.util.Iterator pendingModes = entries.iterator();
                    while (pendingModes.hasNext()) {
                        AnalysisMode mode = (AnalysisMode) pendingModes.next();
                        PrioritizedMediaMap mediaQueue = prioritizedMediaMapArr[mode.ordinal()];
                        // The check is on the whole queue, not just this event's keys, so entries
                        // left from earlier events also trigger a start.
                        if (!mediaQueue.mediaMap.isEmpty()) {
                            AnalysisStateHolder.INSTANCE.getClass();
                            mediaAnalysisManagerImplStackMaker.setProperty(AnalysisKeys.hasPendingAnalysisKey, true);
                            // analysisActive skips modes that are already running; their new queue
                            // entries stay in place.
                            if (!mediaAnalysisManagerImplStackMaker.analysisActive[mode.ordinal()]) {
                                int ordinal = mode.ordinal();
                                // Ordinal 0 is deferred through scheduleBackgroundAnalysisTrigger
                                // and ordinal 1 starts at once through startAnalysis. Any other
                                // ordinal throws IllegalStateHandler, so a new AnalysisMode needs
                                // a branch here and in the updated handler.
                                if (ordinal != 0) {
                                    if (ordinal != 1) {
                                        throw new IllegalStateHandler(0);
                                    }
                                    mediaAnalysisManagerImplStackMaker.startAnalysis(mode);
                                } else {
                                    mediaAnalysisManagerImplStackMaker.scheduleBackgroundAnalysisTrigger();
                                }
                            }
                        }
                    }
                    return unit;
                } finally {
                    Trace.endSection();
                }
            case 1:
                MediaEvents mediaEvents2 = (MediaEvents) obj;
                PooledMediaSet e2 = (PooledMediaSet) obj2;
                MediaAnalysisFactory comparator2 = MediaAnalysisManagerImpl.comparator;
                app.protobuf.Preconditions.g(mediaEvents2, "<unused var>");
                app.protobuf.Preconditions.g(e2, "e");
                unit = kotlin.Unit.INSTANCE;

                // minPriority holds the event's keys, which are removed from every mode below.
                PlainList minPriority = e2.keys;
                String sectionName2 = "MAM media removed (" + minPriority.size();
                app.protobuf.Preconditions.g(sectionName2, "sectionName");
                Trace.beginSection(sectionName2);
                try {
                    kotlin.enums.EnumEntries entries2 = AnalysisMode.ENTRIES;
                    entries2.getClass();
                    java.util.Iterator removeModes = entries2.iterator();
                    // The loop ends only through the return in the !hasNext branch. Each pass
                    // removes all keys for one mode, and the pass after the last mode checks the
                    // queues and exits.
                    while (true) {
                        boolean hasNext = removeModes.hasNext();
                        MediaAnalysisManagerImpl mediaAnalysisManagerImplStackMaker2 = this.manager;
                        PrioritizedMediaMap[] prioritizedMediaMapArr2 = mediaAnalysisManagerImplStackMaker2.mediaQueues;
                        if (!hasNext) {
                            // Finds the first non-empty queue; only whether one exists is used.
                            // For example, with two modes, queue 0 empty and queue 1 holding 3
                            // keys, queue 1 is found and the property is left unchanged.
                            PrioritizedMediaMap prioritizedMediaMap = null;
                            int length = prioritizedMediaMapArr2.length;
                            int index = 0;
                            while (true) {
                                if (index < length) {
                                    PrioritizedMediaMap mediaQueue3 = prioritizedMediaMapArr2[index];
                                    if (!mediaQueue3.mediaMap.isEmpty()) {
                                        prioritizedMediaMap = mediaQueue3;
                                        break;
                                    }
                                    index++;
                                } else {
                                    break;
                                }
                            }
                            if (prioritizedMediaMap == null) {
                                AnalysisStateHolder.INSTANCE.getClass();
                                // Removal only ever clears the pending property, and only when
                                // every queue is empty; it never sets it true.
                                mediaAnalysisManagerImplStackMaker2.setProperty(AnalysisKeys.hasPendingAnalysisKey, false);
                            }
                            return unit;
                        }
                        AnalysisMode mode4 = (AnalysisMode) removeModes.next();
                        Iterator keyIterator = minPriority.iterator();
                        while (keyIterator.hasNext()) {
                            MediaKey mediaKey2 = (MediaKey) keyIterator.next();
                            // Both the finished result and any queued entry for the key are
                            // dropped, so a removed key keeps no state in either map for this
                            // mode.
                            mediaAnalysisManagerImplStackMaker2.completedResults[mode4.ordinal()].remove(mediaKey2);
                            prioritizedMediaMapArr2[mode4.ordinal()].removeByKey(mediaKey2);
                        }
                    }
                } finally {
                    Trace.endSection();
                }
            // Any kind other than 0 and 1 lands here, with a MediaBatchUpdate as the second
            // argument.
            default:
                MediaEvents mediaEvents3 = (MediaEvents) obj;
                MediaBatchUpdate e3 = (MediaBatchUpdate) obj2;
                MediaAnalysisFactory comparator3 = MediaAnalysisManagerImpl.comparator;
                app.protobuf.Preconditions.g(mediaEvents3, "<unused var>");
                app.protobuf.Preconditions.g(e3, "e");
                unit = kotlin.Unit.INSTANCE;

                PlainList plainList3 = e3.keys;
                // The finally block ends the trace section opened by this call, whose name carries
                // the key count.
                app.util.StringFormatter.beginCountSection(plainList3.size(), "MAM media updated (", ")", "sectionName");
                try {
                    kotlin.enums.EnumEntries entries3 = AnalysisMode.ENTRIES;
                    MediaAnalysisManagerImpl mediaAnalysisManagerImplStackMaker3 = this.manager;
                    PrioritizedMediaMap[] prioritizedMediaMapArr3 = mediaAnalysisManagerImplStackMaker3.mediaQueues;
                    HashMap[] hashMapArr = mediaAnalysisManagerImplStackMaker3.completedResults;
                    // startedFlags marks modes that received new queue entries during this batch;
                    // the closing loop reads and resets each one.
                    boolean[] startedFlags = mediaAnalysisManagerImplStackMaker3.analysisStarted;
                    ArrayList arrayList2 = e3.items;
                    MediaEvents mediaManager2 = (MediaEvents) mediaAnalysisManagerImplStackMaker3.mediaManagerLazy.getValue();
                    int size2 = plainList3.size();
                    // As in the added handler, items is parallel to keys, and a null item is
                    // looked up through the media manager.
                    for (int i2 = 0; i2 < size2; i2++) {
                        MediaKey mediaKey3 = (MediaKey) plainList3.get(i2);
                        MediaInfo2 mediaInfo2 = (MediaInfo2) arrayList2.get(i2);
                        if (mediaInfo2 == null) {
                            mediaInfo2 = ((MediaManagerImpl) mediaManager2).getMediaInfo(mediaKey3);
                        }
                        if (mediaInfo2 != null) {
                            MediaContentCacheKey mediaContentCacheKey2 = new MediaContentCacheKey(mediaInfo2);
                            entries3.getClass();
                            java.util.Iterator updateModes = entries3.iterator();
                            while (updateModes.hasNext()) {
                                AnalysisMode mode5 = (AnalysisMode) updateModes.next();
                                int ordinal3 = mode5.ordinal();
                                // cachedKey is the content key stored for a finished result in
                                // this mode, or null if none is stored.
                                MediaContentCacheKey cachedKey = (MediaContentCacheKey) hashMapArr[ordinal3].get(mediaKey3);
                                // When Preconditions.a returns true for the stored and new keys,
                                // the mode is left untouched; otherwise the item may be requeued
                                // below.
                                if (!app.protobuf.Preconditions.a(cachedKey, mediaContentCacheKey2)) {
                                    // A stored result that failed that check is logged at priority
                                    // 5 (Log.WARN) and dropped before the item is requeued.
                                    if (cachedKey != null) {
                                        String tag = LogConfig.TAG;
                                        String galleryTag = TaskUtils.galleryTag(mediaAnalysisManagerImplStackMaker3.getComponentName());
                                        String message = "onMediaUpdated, invalidate analysis result of media " + mediaKey3 + ", mode: " + mode5;
                                        Log.println(5, galleryTag, String.valueOf(message));
                                        hashMapArr[ordinal3].remove(mediaKey3);
                                    } else if (app.protobuf.Preconditions.a((MediaContentCacheKey) prioritizedMediaMapArr3[ordinal3].get(mediaInfo2.getKey()), mediaContentCacheKey2)) {
                                        // Already queued with the same content, nothing to restart.
                                        continue;
                                    }
                                    // Reached either after dropping a stored result, or when
                                    // nothing is stored and the queued entry fails the check. The
                                    // new content key is queued and the mode is flagged.
                                    prioritizedMediaMapArr3[ordinal3].replaceEntry(mediaKey3, mediaContentCacheKey2);
                                    startedFlags[ordinal3] = true;
                                }
                            }
                        } else {
                            // Media the manager no longer knows is purged from every mode's queue
                            // and results, and it flags no mode.
                            entries3.getClass();
                            java.util.Iterator clearModes = entries3.iterator();
                            while (clearModes.hasNext()) {
                                int ordinal2 = ((AnalysisMode) clearModes.next()).ordinal();
                                prioritizedMediaMapArr3[ordinal2].removeByKey(mediaKey3);
                                hashMapArr[ordinal2].remove(mediaKey3);
                            }
                        }
                    }
                    // This trigger pass visits only modes flagged in this batch, unlike the added
                    // handler, which checks every mode.
                    for (Object modeEntry : AnalysisMode.ENTRIES) {
                        AnalysisMode entries4 = (AnalysisMode) modeEntry;
                        int ordinal4 = entries4.ordinal();
                        if (startedFlags[ordinal4]) {
                            // The flag is cleared as soon as it is read, so this mode's flag
                            // starts false for the next batch.
                            startedFlags[ordinal4] = false;
                            if (!prioritizedMediaMapArr3[ordinal4].mediaMap.isEmpty()) {
                                AnalysisStateHolder.INSTANCE.getClass();
                                mediaAnalysisManagerImplStackMaker3.setProperty(AnalysisKeys.hasPendingAnalysisKey, true);
                                if (!mediaAnalysisManagerImplStackMaker3.analysisActive[ordinal4]) {
                                    int ordinal5 = entries4.ordinal();
                                    if (ordinal5 != 0) {
                                        if (ordinal5 == 1) {
                                            mediaAnalysisManagerImplStackMaker3.startAnalysis(entries4);
                                        } else {
                                            throw new IllegalStateHandler(0);
                                        }
                                    } else {
                                        mediaAnalysisManagerImplStackMaker3.scheduleBackgroundAnalysisTrigger();
                                    }
                                }
                            }
                        }
                    }
                    return unit;
                } finally {
                    Trace.endSection();
                }
        }
    }
}
