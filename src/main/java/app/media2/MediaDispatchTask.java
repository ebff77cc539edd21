/*
 * Performs one job on a MediaManagerImpl, chosen by the type given at construction, when run. Type
 * 0 serializes each open media set waiting in existingMediaIds into JSON and queues it on the
 * state cache's executor; type 1 applies the manager's pending removed, updated and added media,
 * in that order, to the entry, person, scene and system media sets and then schedules a refresh;
 * type 2 forwards to notifyFacesReady; type 3 hands the first entries of the entry media set to
 * the MediaStore source; any other type computes the standard storage paths under syncLock.
 */
package app.media2;

import android.os.Environment;
import android.os.Trace;
import android.util.Log;

import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.File;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.filter.BackgroundTask;
import app.media.MediaTask;
import app.protobuf.ObjectPools;
import app.task.CancellationToken;
import app.task.TaskPriority;
import kotlin.Unit;
import app.naming.NameGenerator;
import app.protobuf.Preconditions;
import app.util.StringFormatter;

/**
 * Runs one kind of work of MediaManagerImpl, selected by type.
 **/
public final class MediaDispatchTask implements Runnable {

    public final int type;
    public final MediaManagerImpl owner;

    public MediaDispatchTask(MediaManagerImpl owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (type) {
            case 0 -> { // Save cached states of media sets.
                // Only sets still waiting in existingMediaIds are saved; an empty collection skips
                // creating the cache.
                var map = owner.existingMediaIds;
                if (!map.isEmpty()) {
                    var cacheLoader = owner.cachedMediaSetLoader;
                    // The cache is created once on first use and kept on the owner for later runs.
                    if (cacheLoader == null) {
                        cacheLoader = new MediaStateCache(owner.requireApplication());
                        owner.cachedMediaSetLoader = cacheLoader;
                    }
                    var itr = map.iterator();
                    Preconditions.checkNotNullExpressionValue(itr, "iterator(...)");
                    while (itr.hasNext()) {
                        var item = itr.next();
                        Preconditions.checkNotNullExpressionValue(item, "next(...)");
                        var mediaSet = (MediaSet2) item;
                        // A closed set is skipped before itr.remove, so it stays in the
                        // collection.
                        if (mediaSet.closed.get())
                            continue;
                        final var logTag = owner.getLogTag();
                        final var mediaSetKey = mediaSet.mediaSetKey;
                        if (LogConfig.debugEnabled) {
                            final var message = StringFormatter.prefixed(mediaSetKey, "createMediaSetCachedStates, media set: ");
                            Log.println(Log.VERBOSE, TaskUtils.toLogTag(logTag), message != null ? message : "null");
                        }
                        final var json = new JSONObject();
                        mediaSet.saveCachedState(json);
                        final ExecutorService executor = cacheLoader.executor;
                        // The state is saved synchronously into a fresh JSONObject, and only its
                        // storage runs later on the cache executor.
                        TaskUtils.callAsync(Object.class, executor, CancellationToken.EMPTY, new MediaTask(cacheLoader, mediaSetKey, json, 8));
                        // Removal goes through the iterator, which avoids a
                        // ConcurrentModificationException and leaves only skipped sets behind.
                        itr.remove();
                    }
                }
            }
            case 1 -> {
                // Dispatch media.
                Trace.beginSection("MM dispatch media");
                try {
                    // Check state.
                    final var logTag = owner.getLogTag();
                    if (LogConfig.debugEnabled)
                        Log.println(Log.VERBOSE, TaskUtils.toLogTag(logTag), "dispatchChangedMediaToMediaSets, added: " + owner.handledMediaKeys.size() + ", updated: " + owner.sortedMediaSets.size() + ", removed: " + owner.deferredMediaSources.size());

                    // Remove media.
                    if (!owner.deferredMediaSources.isEmpty()) {
                        Trace.beginSection("MM remove media [" + owner.deferredMediaSources.size() + "]");
                        try {
                            // Each removed key is detached from the entry, person and scene sets
                            // and from every system set; a change to the entry set flags a later
                            // refresh.
                            for (Object item : owner.deferredMediaSources) {
                                final var key = (MediaKey) item;
                                owner.detachEntryMedia(key);
                                owner.detachAllPersonMedia(key);
                                owner.detachAllSceneMedia(key);
                                for (Object setItem : owner.systemMediaSets) {
                                    final var mediaSet = (MediaSet2) setItem;
                                    if (mediaSet.removeMediaKey(key)) {
                                        owner.getLogTag();
                                        if (mediaSet == owner.entryMediaSet)
                                            owner.pendingSyncRefresh = true;
                                    }
                                }
                            }
                            // Cleared only after every key is processed, so a run that throws
                            // midway leaves the keys in place for the next run.
                            owner.deferredMediaSources.clear();
                        } finally {
                            Trace.endSection();
                        }
                    }

                    // Update media.
                    if (!owner.sortedMediaSets.isEmpty()) {
                        Trace.beginSection("MM update media [" + owner.sortedMediaSets.size() + "]");
                        try {
                            for (Object entry : owner.sortedMediaSets.entrySet()) {
                                final var info = (MediaInfo2) ((Map.Entry<?, ?>) entry).getValue();
                                if (info instanceof BaseMediaInfo) {
                                    final var key = info.getKey();
                                    // Ineligible media leaves its entry set; eligible media is
                                    // replaced in place when its bucket's set already holds the
                                    // key, and otherwise is detached and added again through
                                    // addToEntryMediaSet.
                                    if (!MediaManagerImpl.isMediaEligible(info)) {
                                        owner.detachEntryMedia(key);
                                    } else {
                                        // The set is looked up by the media's bucket name; a
                                        // missing set takes the detach-and-add path below.
                                        MediaSet2 mediaSet = (MediaDirectoryItem) owner.entryMediaSets.get(((BaseMediaInfo) info).getBucketName());
                                        if (mediaSet != null && mediaSet.containsMedia(key)) {
                                            mediaSet.putMedia(info);
                                        } else {
                                            owner.detachEntryMedia(key);
                                            owner.addToEntryMediaSet(info);
                                        }
                                    }
                                }
                                // Scene and media-set dispatch runs for every updated item, not
                                // only for BaseMediaInfo.
                                owner.updateSceneMediaSets(info);
                                owner.dispatchMediaChangeToScenes(info);
                                owner.dispatchMediaChangeToMediaSets(info);
                            }
                            owner.sortedMediaSets.clear();
                        } finally {
                            Trace.endSection();
                        }
                    }

                    // Add media.
                    if (!owner.handledMediaKeys.isEmpty()) {
                        Trace.beginSection("MM add media [" + owner.handledMediaKeys.size() + "]");
                        try {
                            // Added media go to the entry, person and scene sets first, then to
                            // each system set whose updateMedia reports a change.
                            for (Object item : owner.handledMediaKeys.values()) {
                                final var info = (MediaInfo2) item;
                                owner.addToEntryMediaSet(info);
                                owner.addToPersonMediaSets(info);
                                owner.addToSceneMediaSets(info);
                                for (Object setItem : owner.systemMediaSets) {
                                    final var mediaSet = (MediaSet2) setItem;
                                    if (mediaSet.updateMedia(info)) {
                                        owner.getLogTag();
                                        if (mediaSet == owner.entryMediaSet)
                                            owner.pendingSyncRefresh = true;
                                    }
                                }
                            }
                            owner.handledMediaKeys.clear();
                        } finally {
                            Trace.endSection();
                        }
                    }
                } finally {
                    Trace.endSection();
                }
                // When all three collections are empty, a pending entry-set change schedules the
                // refresh scheduler with 1000, but only once the first synchronization has
                // completed; the flag is cleared first, and otherwise stays set for a later run.
                // If any collection still holds items, sceneRefreshLazy is scheduled with -1
                // instead.
                if (!(!owner.deferredMediaSources.isEmpty() || !owner.sortedMediaSets.isEmpty() || !owner.handledMediaKeys.isEmpty())) {
                    if (owner.pendingSyncRefresh && (Boolean) owner.getPropertyValue(MediaSourceConstants.isFirstSynchronizationCompleted)) {
                        owner.pendingSyncRefresh = false;
                        owner.refreshScheduler.schedule(1000L);
                    }
                } else {
                    owner.sceneRefreshLazy.schedule(-1L);
                }
                final var completeTag = owner.getLogTag();
                if (LogConfig.debugEnabled)
                    Log.println(Log.VERBOSE, TaskUtils.toLogTag(completeTag), "dispatchChangedMediaToMediaSets, complete");
            }
            case 2 -> owner.notifyFacesReady();
            case 3 -> {
                // Update media in entry media set.
                final var set = owner.entryMediaSet;
                if (set != null) {
                    // Nothing is sent when the entry set, its list or the MediaStore source is
                    // missing.
                    var list = set.mediaList;
                    if (list != null) {
                        final MediaStoreMediaSource signal = owner.mediaStoreSource;
                        if (signal != null) {
                            final var tag = TaskUtils.toLogTag("MediaStoreMediaSource");
                            final AbstractCollection collection = list.items;
                            final var message = app.util.StringFormatter.prefixed(collection.size(), "updateMediaInEntryMediaSet, media count: ");
                            Log.println(Log.DEBUG, tag, message != null ? message : "null");
                            // At most 384 items are passed: with 1000 items the subList of the
                            // first 384 is used, with 200 the whole list.
                            final var mediaList = ObjectPools.obtainListFrom((Collection) (collection.size() > 384 ? list.subList(0, 384) : list));
                            // The work runs as a BackgroundTask on the source's own executor at
                            // low priority, without cancellation.
                            TaskUtils.callWithPriority(Unit.class, signal.getExecutor(), TaskPriority.LOW, CancellationToken.EMPTY, new BackgroundTask(8, signal, mediaList));
                        }
                    }
                }
            }
            default -> {
                final var startTag = owner.getLogTag();
                if (LogConfig.debugEnabled)
                    Log.println(Log.VERBOSE, TaskUtils.toLogTag(startTag), "init, start setting up relative paths");
                // The paths are written under syncLock and notifyAll wakes any threads waiting on
                // that lock, so waiters see all seven values set together.
                synchronized (owner.syncLock) {
                    final var root = Environment.getExternalStorageDirectory().getAbsolutePath();
                    Preconditions.checkNotNull(root);
                    // Each field takes the path that joinPath builds from the storage root and one
                    // directory, whatever the field's name: primaryVolumeName gets DCIM,
                    // externalVolumeName Pictures/Clipped images, internalVolumeName Download,
                    // cameraVolumeName Pictures/EssentialSpace, documentVolumeName
                    // Documents/.FilesByGallery, downloadVolumeName Pictures/Screenshots and
                    // picturesVolumeName Pictures.
                    owner.primaryVolumeName = NameGenerator.joinPath(root, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
                    owner.externalVolumeName = NameGenerator.joinPath(root, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "Clipped images").getAbsolutePath());
                    owner.internalVolumeName = NameGenerator.joinPath(root, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                    owner.cameraVolumeName = NameGenerator.joinPath(root, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "EssentialSpace").getAbsolutePath());
                    owner.documentVolumeName = NameGenerator.joinPath(root, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + File.separator + ".FilesByGallery").getAbsolutePath());
                    owner.downloadVolumeName = NameGenerator.joinPath(root, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + Environment.DIRECTORY_SCREENSHOTS).getAbsolutePath());
                    owner.picturesVolumeName = NameGenerator.joinPath(root, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                    owner.syncLock.notifyAll();
                }
                final var completeTag = owner.getLogTag();
                if (LogConfig.debugEnabled)
                    Log.println(Log.VERBOSE, TaskUtils.toLogTag(completeTag), "init, complete setting up relative paths");
            }
        }
    }
}
