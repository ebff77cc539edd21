/*
 * A media source for arbitrary content URIs, whose media ids are URI strings. Items are held in a
 * map of weak references, so an entry can outlive its item, and stale entries are pruned by
 * getMediaInfo and visitMedia. addMedia posts added, updated, or removed-then-added events
 * depending on what the map held for the id. File opening and synchronization run as prioritized
 * tasks on a lazily created executor, and synchronizingIds keeps one synchronization per id from
 * being started twice. Permissions count as granted, and content observers are never registered.
 */
package com.taltato.gallery.media;

import app.util.StringFormatter;


import kotlin.text.StringsKt;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.core.ResourceFactory;
import app.dispatch.GalleryActionRunnable;
import app.entry.callbacks.DispatchRunnable;
import app.gallery.filter.TaskContinuation;
import app.media2.UriMediaInfo;
import app.media2.ContentUriMedia;
import app.media2.DecodeTypeSwitchMap;
import app.media2.MediaBatchUpdate;
import app.media2.MediaOpenOptions;
import app.media2.MediaInfo2;
import app.media2.MediaItemBase;
import app.media2.MediaKey;
import app.media2.MediaSourceEvents;
import app.media2.MediaTask2;
import app.media2.PooledMediaSet;
import app.protobuf.ObjectPools;
import app.util.MediaListFactory;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.taltato.gallery.GalleryApplication;

import app.task.CancellationToken;
import app.task.Task;
import app.task.Task.Companion;
import app.task.TaskPriority;

import app.lazy.LazyPreferences;
import kotlin.Unit;

import app.util.CollectionUtils;

import app.event.EventDispatcher;
import app.event.AppPrefs;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public final class GeneralMediaSource extends ContentProviderMediaSource {
    public static final LazyPreferences sharedSyncExecutor;
    /**
     * mediaId to WeakReference of MediaItemBase; the map keeps no item alive.
     */
    public final HashMap mediaRefs = new HashMap();
    public final boolean permissionsGranted;
    /**
     * Created lazily from ResourceFactory(11) on the first get, which happens in
     * openMediaFileAsync or setModifiedTime.
     */
    public final LazyPreferences syncExecutor;
    /**
     * Ids whose synchronization has been started; a failed add marks a duplicate request.
     */
    public final HashSet synchronizingIds;

    public GeneralMediaSource() {
        super(Uri.parse("content://general"), "General");
        this.syncExecutor = new LazyPreferences(new ResourceFactory(11));
        this.synchronizingIds = new HashSet();
        this.permissionsGranted = true;
    }

    /**
     * For each id in the holder's list, posts a single-key removal event only if the id is still
     * absent from the map. An id that was added again after being pruned gets no removal event.
     */
    public static void notifyRemovedMedia(ObjectRef deferred, GeneralMediaSource generalMediaSource) {
        Iterator iterator = ((PlainList) deferred.element).iterator();
        Preconditions.checkNotNullExpressionValue(iterator, "iterator(...)");
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Preconditions.checkNotNullExpressionValue(next, "next(...)");
            String mediaId = (String) next;
            if (!generalMediaSource.mediaRefs.containsKey(mediaId)) {
                PlainList pool = PooledMediaSet.POOL;
                PooledMediaSet createSingle = MediaListFactory.createSingle(new MediaKey("General", mediaId));
                try {
                    MediaSource.DEFAULT_OPTIONS.getClass();
                    generalMediaSource.postEvent(MediaSourceEvents.mediaRemovedEvent, createSingle);
                } finally {
                    // Runs even if posting throws, so the pooled set is always refreshed.
                    createSingle.refresh();
                }
            }
        }
    }

    @Override
    public final void onFirstInitialize() {
        MediaSource.DEFAULT_OPTIONS.getClass();
        // The synchronizing state is set to true before the initial work is queued, so subscribers
        // see it first. The runnable runs later on the handler thread.
        setProperty(MediaSourceEvents.synchronizingState, Boolean.TRUE);
        this.handler.post(new DispatchRunnable(15, this));
    }

    @Override
    public final boolean hasRequiredPermissions() {
        return this.permissionsGranted;
    }

    @Override
    public final void registerContentObservers() {
    }

    public final ContentUriMedia createMediaInfo(Uri uri, String mimeType) {
        boolean animated = false;
        // Any failure while opening or checking the asset is only logged, and the media is then
        // treated as not animated.
        try {
            AssetFileDescriptor openAssetFile = requireApplication().getContentResolver().openAssetFile(uri, "r", null);
            if (openAssetFile != null) {
                try {
                    animated = isAnimatedImage(openAssetFile, mimeType);
                } catch (Throwable e) {
                    // Closes the descriptor and rethrows, so the outer catch logs the error.
                    Preconditions.closeFinally(openAssetFile, e);
                    throw e;
                }
                openAssetFile.close();
            }
        } catch (Throwable e) {
            String defaultTag = LogConfig.TAG;
            String tag = TaskUtils.galleryTag(getComponentName());
            String message = StringFormatter.prefixed(uri,
                    "createPhotoInfo, fail to check whether the photo is animatable from content uri :");
            Log.e(tag, String.valueOf(message), e);
        }
        ContentUriMedia createUriMediaInfo;
        // Animated media gets a UriMediaInfo; everything else, including failed checks, gets a
        // ContentUriMedia.
        if (animated) {
            Preconditions.checkNotNullParameter(uri, "contentUri");
            createUriMediaInfo = new UriMediaInfo(uri, mimeType);
        } else {
            createUriMediaInfo = new ContentUriMedia(uri, mimeType);
        }
        // Runs synchronously through a provider client. Its result is not used, and provider
        // failures are logged there, leaving the returned info as built.
        accessContentProvider(uri, new TaskContinuation(this, createUriMediaInfo, uri, 7));
        return createUriMediaInfo;
    }

    public final void addMedia(MediaItemBase item) {
        MediaKey mediaKey = item.key;
        String mediaId = mediaKey.mediaId;
        // put returns the previous reference for this id, which selects one of three cases: none,
        // still alive, or cleared.
        WeakReference weakReference = (WeakReference) this.mediaRefs.put(mediaId, new WeakReference(item));
        MediaSourceEvents mediaSourceEvents = MediaSource.DEFAULT_OPTIONS;
        // A new id posts a single added event carrying the key and item.
        if (weakReference == null) {
            PooledMediaSet addedSet = (PooledMediaSet) CollectionUtils.obtain(PooledMediaSet.POOL);
            // A pooled set is marked not recycled before reuse; a new set is made only when the
            // pool is empty.
            if (addedSet != null) {
                addedSet.recycled = false;
            } else {
                addedSet = new PooledMediaSet();
            }
            addedSet.keys.add(mediaKey);
            addedSet.items.add(item);
            try {
                mediaSourceEvents.getClass();
                postEvent(MediaSourceEvents.mediaAddedEvent, addedSet);
            } finally {
                addedSet.refresh();
            }
            return;
        }
        MediaItemBase mediaItemBase = (MediaItemBase) weakReference.get();
        // The previous item is still alive, so one updated event carries the new item together
        // with the one it replaces.
        if (mediaItemBase != null) {
            MediaBatchUpdate batchUpdate = (MediaBatchUpdate) CollectionUtils.obtain(MediaBatchUpdate.POOL);
            if (batchUpdate != null) {
                batchUpdate.recycled = false;
            } else {
                batchUpdate = new MediaBatchUpdate();
            }
            batchUpdate.keys.add(mediaKey);
            batchUpdate.items.add(item);
            batchUpdate.previousItems.add(mediaItemBase);
            try {
                mediaSourceEvents.getClass();
                postEvent(MediaSourceEvents.mediaUpdatedEvent, batchUpdate);
            } finally {
                batchUpdate.refresh();
            }
            return;
        }
        // The entry existed but its item was collected, so a removal of the key is posted before
        // the added event. Subscribers see the removal first, then the addition.
        PlainList pool = PooledMediaSet.POOL;
        PooledMediaSet createSingle = MediaListFactory.createSingle(mediaKey);
        try {
            mediaSourceEvents.getClass();
            postEvent(MediaSourceEvents.mediaRemovedEvent, createSingle);
        } finally {
            createSingle.refresh();
        }
        PooledMediaSet addedSet = (PooledMediaSet) CollectionUtils.obtain(PooledMediaSet.POOL);
        if (addedSet != null) {
            addedSet.recycled = false;
        } else {
            addedSet = new PooledMediaSet();
        }
        addedSet.keys.add(mediaKey);
        addedSet.items.add(item);
        try {
            postEvent(MediaSourceEvents.mediaAddedEvent, addedSet);
        } finally {
            addedSet.refresh();
        }
    }

    @Override
    public final Set getSourceIds() {
        // Returns the map's live key view, which can include ids whose items were collected but
        // not yet pruned.
        Set keySet = this.mediaRefs.keySet();
        Preconditions.checkNotNullExpressionValue(keySet, "<get-keys>(...)");
        return keySet;
    }

    @Override
    public final MediaInfo2 getMediaInfo(String mediaId) {
        Preconditions.checkNotNullParameter(mediaId, "mediaId");
        HashMap map = this.mediaRefs;
        WeakReference weakReference = (WeakReference) map.get(mediaId);
        if (weakReference != null) {
            MediaItemBase mediaItemBase = (MediaItemBase) weakReference.get();
            if (mediaItemBase != null) {
                return mediaItemBase;
            }
            // A cleared entry is dropped on lookup, so later lookups of the id skip the dead
            // reference.
            map.remove(mediaId);
        }
        return null;
    }

    @Override
    public final Task openMediaFileAsync(String mediaId, MediaOpenOptions usage, CancellationToken cancellationToken) {
        Uri uri;
        Preconditions.checkNotNullParameter(mediaId, "mediaId");
        Preconditions.checkNotDetached(this);
        try {
            // A parse exception yields a failed task rather than an exception thrown to the
            // caller.
            uri = Uri.parse(mediaId);
        } catch (Throwable e) {
            String defaultTag = LogConfig.TAG;
            Log.println(6, TaskUtils.galleryTag(getComponentName()), "openMediaFileAsync, unknown media ".concat(mediaId));
            Companion companion = Task.Companion;
            return TaskUtils.failedTask(AssetFileDescriptor.class, new IllegalArgumentException(StringFormatter.concat("Unknown media ", mediaId, ".")));
        }
        // The usage table marks unsupported usages with 1; these fail without scheduling any work.
        if (DecodeTypeSwitchMap.usageSwitch[usage.ordinal()] == 1) {
            String defaultTag = LogConfig.TAG;
            Log.println(6, TaskUtils.galleryTag(getComponentName()), "openMediaFileAsync, unsupported usage: " + usage);
            Companion companion = Task.Companion;
            return TaskUtils.failedTask(AssetFileDescriptor.class, new IllegalArgumentException("Unsupported usage: " + usage + "."));
        } else if (cancellationToken.cancelled) {
            String defaultTag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag(getComponentName()),
                    StringFormatter.concat("openMediaFileAsync, opening file of media ", mediaId, " has already been cancelled"));
            Companion companion = Task.Companion;
            return TaskUtils.cancelledTask(AssetFileDescriptor.class);
        } else {
            Companion companion = Task.Companion;
            ExecutorService executorService = (ExecutorService) this.syncExecutor.get();
            Preconditions.checkNotNullExpressionValue(executorService, "<get-syncExecutor>(...)");
            // Runs at HIGHEST priority; the token goes both to the scheduler and to the task
            // itself.
            return TaskUtils.callWithPriority(AssetFileDescriptor.class, executorService, TaskPriority.HIGHEST, cancellationToken, new MediaTask2(cancellationToken, this, uri, mediaId, 1));
        }
    }

    @Override
    public final void setModifiedTime(String mediaId, long flags) {
        TaskPriority taskPriority;
        Preconditions.checkNotNullParameter(mediaId, "mediaId");
        Preconditions.checkNotDetached(this);
        Uri parse;
        // If the id does not parse, the method returns before touching synchronizingIds, so the id
        // can be retried later.
        try {
            parse = Uri.parse(mediaId);
        } catch (Throwable e) {
            String defaultTag = LogConfig.TAG;
            Log.println(6, TaskUtils.galleryTag(getComponentName()), "synchronize, invalid content URI: ".concat(mediaId));
            return;
        }
        // A duplicate request relies on the synchronization already started; nothing new is
        // scheduled.
        if (!this.synchronizingIds.add(mediaId)) {
            String defaultTag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag(getComponentName()), "synchronize, use current synchronization of ".concat(mediaId));
            return;
        }
        MediaSource.DEFAULT_OPTIONS.getClass();
        // If the flags include the updatedKey bit, the work runs at HIGH priority; otherwise, for
        // example with flags 0, it runs at DEFAULT.
        if ((flags & MediaSourceEvents.updatedKey) != 0) {
            taskPriority = TaskPriority.HIGH;
        } else {
            taskPriority = TaskPriority.DEFAULT;
        }
        String defaultTag = LogConfig.TAG;
        Log.println(3, TaskUtils.galleryTag(getComponentName()), "synchronize, start synchronizing ".concat(mediaId));
        Companion companion = Task.Companion;
        ExecutorService executorService = (ExecutorService) this.syncExecutor.get();
        Preconditions.checkNotNullExpressionValue(executorService, "<get-syncExecutor>(...)");
        // The empty token means the caller cannot cancel this synchronization, and the returned
        // task is not kept.
        TaskUtils.callWithPriority(Unit.class, executorService, taskPriority, CancellationToken.EMPTY, new MediaTask2(this, parse, taskPriority, mediaId, 2));
    }

    @Override
    public final boolean visitMedia(long eventPropagationFlag, Function1 visitor) {
        EventDispatcher eventDispatcher = this.bus;
        Handler handler = this.handler;
        MediaSourceEvents mediaSourceEvents = MediaSource.DEFAULT_OPTIONS;
        HashMap hashMap = this.mediaRefs;
        Preconditions.checkNotDetached(this);
        ObjectRef deferred = new ObjectRef();
        try {
            for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                String key = (String) entry.getKey();
                MediaItemBase mediaItemBase = (MediaItemBase) ((WeakReference) entry.getValue()).get();
                if (mediaItemBase != null) {
                    if (!(Boolean) visitor.invoke(mediaItemBase)) {
                        return false;
                    }
                } else {
                    // The list is taken from the pool only on the first dead entry, so no list is
                    // used when all items are alive.
                    if (deferred.element == null) {
                        AtomicLong atomicLong = CollectionTracking.arrayListIds;
                        deferred.element = ObjectPools.obtainList();
                    }
                    ((PlainList) deferred.element).add(key);
                }
            }
            return true;
        } finally {
            Object value = deferred.element;
            if (value != null) {
                Iterator iterator = ((PlainList) value).iterator();
                Preconditions.checkNotNullExpressionValue(iterator, "iterator(...)");
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    Preconditions.checkNotNullExpressionValue(next, "next(...)");
                    hashMap.remove((String) next);
                }
                mediaSourceEvents.getClass();
                AppPrefs removedEvent = MediaSourceEvents.mediaRemovedEvent;
                Preconditions.checkNotNullParameter(removedEvent, "event");
                // The removal runnable is posted to the handler only when the removal event has
                // subscribers; otherwise the pruned ids are dropped without any event.
                if (eventDispatcher.hasSubscribers(removedEvent)) {
                    handler.post(new GalleryActionRunnable(9, deferred, this));
                }
            }
        }
    }

    @Override
    public final String resolveMediaPath(Uri uri, String mimeType) {
        // Only image and video MIME types resolve to the URI string, and the check is
        // case-sensitive. For example, "image/png" gives the URI, while "IMAGE/PNG", "audio/mpeg"
        // or null give null.
        if (mimeType == null || (!StringsKt.startsWith(mimeType, "image/", false) && !StringsKt.startsWith(mimeType, "video/", false))) {
            return null;
        }
        return uri.toString();
    }

    static {
        // Static and lazily created from ResourceFactory(10), separate from each instance's
        // syncExecutor.
        ResourceFactory resourceFactory = new ResourceFactory(10);
        sharedSyncExecutor = new LazyPreferences(resourceFactory);
    }
}
