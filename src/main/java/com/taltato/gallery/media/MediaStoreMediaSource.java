/*
 * Mirrors the device's MediaStore images and videos in memory and turns every change into removed,
 * updated and added events. Media are kept by numeric id in mediaInfoById and by string key in
 * mediaInfoByKey, which also holds burst groups. synchronizeAll copies the current table and
 * chains performSynchronize after the previous syncTask; that run queries cached entry ids, the
 * entry folders, the head of each directory and then all or recently added media, posting result
 * batches to the source's handler. onMediaInfoAddedOrUpdated and onMediaInfoRemoved fold batches
 * into both maps and into four pending-change maps that reportChangedMedia drains. Content changes
 * and scheduleMediaSync queue ids in changedMediaIds or invalidMediaIds and arm timers, and
 * requests without FLAG_FORCE_SYNC made while no activity is started are only recorded for later.
 */
package com.taltato.gallery.media;

import app.util.StringFormatter;

import app.util.MediaUtils;
import com.taltato.gallery.media.MediaUpdatedSets;
import com.taltato.gallery.media.QueryBundles;

import app.naming.NameGenerator;

import app.protobuf.PropertyObservers;
import app.protobuf.FileUtils;
import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;


import app.drarevia.DrareViaInfoStore;

import kotlin.ranges.IntRange;

import kotlin.text.StringsKt;

import app.core.BaseComponent;
import app.core.GalleryTask;
import app.core.LazyComponent;
import com.taltato.gallery.media.MediaSourceRunnable;
import app.core.PermissionFlagsSource;
import app.entry.callbacks.CallbackDispatcher;
import app.core.ResourceFactory;
import app.core.SystemEventReceiver;
import app.core.TypedContentObserver;

import app.entry.callbacks.ResourceCloser;

import app.category.MediaCategory;

import app.gallery.filter.BackgroundTask;
import app.media2.MediaMixedSyncTask;
import app.gallery.filter.MediaTaskRunner;
import app.gallery.filter.MediaTask;
import app.gallery.filter.TaskContinuation;
import app.gallery.filter.TaskResultHandler;

import app.media2.BaseMediaInfo;
import app.media2.ExtendedMediaInfo3;
import app.media2.ExtraMediaInfoStore;
import app.media2.BurstGroup;
import app.media2.HdrType;
import app.media2.VideoItemDetails;
import app.media2.LayoutMode;
import app.media2.MediaFilter4;
import app.media2.MediaEvents;
import app.media2.MediaFileTask;
import app.media2.MediaInfo2;
import app.media2.MediaInfoDefaults;
import app.media2.MediaItemDetails;
import app.media2.MediaKey;
import app.media2.MediaListSyncTask;
import app.media2.MediaRefreshTask;
import app.media2.MediaPermissionRequester;
import app.media2.MediaSourceCallback;
import app.media2.MediaSourceConstants;
import app.media2.MediaSourceEvents;
import app.media2.MediaResultHandler;
import app.media2.MediaSourceSupplier;
import app.media2.MediaStoreItem;
import app.media2.MediaStoreSyncListener;
import app.media2.MediaStoreTaskCallback;
import app.media2.MediaSyncCursorHandler;
import app.media2.MediaSyncTask;
import app.media2.MediaTaskFunction;
import app.media2.MediaBatchUpdate;
import app.media2.DeferredCallbackRunner;
import app.media2.PooledMediaSet;
import app.media2.ReloadFavoriteTask;
import app.media2.SetFavoriteCallback;
import app.media2.SetFavoriteTask;
import app.media2.MediaOpenOptions;
import app.task.ScheduledRunnable;

import app.property.PropertyKey;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Trace;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LongSparseArray;

import com.taltato.gallery.GalleryApplication;

import app.task.CancellationToken;
import kotlin.jvm.functions.Function1;
import app.task.OwnerTrackingLock;
import app.task.Task;
import app.task.TaskContext;
import app.task.TaskPriority;
import app.task.TaskState;

import app.collection.CloseableCollection;
import app.collection.Caches;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.CollectionTracking;
import app.collection.TaskUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import app.lazy.LazyPreferences;
import app.core.UnexpectedFragmentException;
import kotlin.Unit;

import app.collection.ArrayUtils;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArrayDeque;

import androidx.collection.MutableLongList;
import app.buffer.MediaExtras;
import androidx.collection.MutableLongSet;

import android.content.ContentProviderClient;

import kotlin.jvm.internal.Ref.LongRef;
import app.protobuf.Preconditions;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * performSynchronize and its static helpers hand media rows back only by posting tasks to the
 * handler and never write mediaInfoById or mediaInfoByKey themselves, while the instance methods
 * that assert the main thread read and change those maps directly.
 */
public final class MediaStoreMediaSource extends ContentProviderMediaSource
        implements MutableMediaSource {
    /**
     * runQuery sends queries to PROXY_FILES_URI instead of BASE_FILE_CONTENT_URI while the media
     * manager reports that the media proxy is in use, and resolveMediaPath accepts ids from URIs
     * under PROXY_FILES_STRING.
     */
    public static final Uri PROXY_URI = Uri.parse("content://com.taltato.gallery.media.proxy");
    public static final Uri PROXY_FILES_URI = Uri.parse("content://com.taltato.gallery.media.proxy/files");
    public static final Uri PROXY_VOLUME_URI = Uri.parse("content://com.taltato.gallery.media.proxy/volume");
    public static final Uri DOWNLOADS_URI;
    /**
     * Each *_URI_STRINGS array holds two URI strings, one built with the "external" volume name
     * and one with "external_primary"; resolveMediaPath tries every entry as a prefix of the
     * incoming URI string, so a URI under either name is recognised.
     */
    public static final String[] DOWNLOADS_URI_STRINGS;
    public static final Uri BASE_FILE_CONTENT_URI;
    public static final String[] BASE_FILE_CONTENT_URI_STRINGS;
    public static final Uri IMAGES_URI;
    public static final String[] IMAGES_URI_STRINGS;
    public static final Uri VIDEO_URI;
    public static final String[] VIDEO_URI_STRINGS;
    /**
     * Columns of every media row that querySyncMedia reads; idColumnIndex is derived from this
     * array by ArrayUtils.indexOf, so with "_id" first it is 0, and moving "_id" moves the index
     * with it.
     */
    public static final String[] PROJECTION;
    public static final int idColumnIndex;
    public static final String PROXY_FILES_STRING;
    public static final LazyPreferences groupFileNamePattern;
    public static final LazyPreferences downloadsExecutorHolder;
    /**
     * Created in onFirstInitialize; removeExtraMediaInfo also creates one when it is still null,
     * while the cleanup pass at the end of a full synchronization simply skips a null store.
     */
    public ExtraMediaInfoStore extraMediaInfoStore;
    /**
     * Set when a synchronization is asked for without FLAG_FORCE_SYNC while no activity is
     * started. While it is true, onItemsChanged treats every notification as a full change,
     * synchronizePartial drops deferred ids, and scheduleMediaSync ignores requests that lack
     * FLAG_FORCE_SYNC.
     */
    public boolean fullSyncPending;
    public DrareViaInfoStore mediaStoreCache;
    /**
     * requestMediaPermissionAsync returns Task.COMPLETED at once while this is true, without
     * posting anything.
     */
    public boolean permissionRequestDone;
    /**
     * Re-entrancy guard of reportChangedMedia: a nested call made from an event listener returns
     * at once, and the outer loop reports whatever that listener changed.
     */
    public boolean reportingChanges;
    public boolean fetchPending;
    /**
     * The "media_store_media_source" preferences, opened in onFirstInitialize; performSynchronize
     * reads cached entry-set ids from it and treats a null value as having none cached.
     */
    public SharedPreferences preferences;
    /**
     * Start time in milliseconds that synchronizeAll passes on for every synchronization after the
     * first; onItemsChanged and invalidate reset it to 0 so that the next run reads every media
     * instead of only newer ones.
     */
    public long lastSyncTime;
    /**
     * Task contexts waiting on a permission request; cancelPermissionRequest removes and cancels
     * the entries whose task matches, and a null list means nothing is waiting.
     */
    public ArrayList pendingMediaList;
    public final MediaManagerImpl mediaManager;
    /**
     * Together with updatedMediaInfo, previousMediaInfo and removedMediaInfo, collects media
     * changes keyed by MediaKey until reportChangedMedia raises them as events.
     */
    public final HashMap mediaAddedMap;
    /**
     * Holds registrations that must end when the application detaches: onApplicationAttached
     * tracks the started-activity observer here, and onApplicationDetached closes them all and
     * starts a fresh collection.
     */
    public CloseableCollection mediaFileCache;
    /**
     * Used by onItemsChanged as the full-synchronization timer, armed 1000 ms after a change, and
     * by scheduleSync and invalidate; synchronizeAll cancels it because the synchronization it
     * starts covers the pending one.
     */
    public final ScheduledRunnable partialSyncTimer;
    /**
     * Ids handed to each synchronization: synchronizeAll gives its task a pooled copy and clears
     * the set, and synchronizePartial gives a copy taken before it removes the ids it is about to
     * read.
     */
    public final MutableLongSet changedIds;
    /**
     * True until the first synchronizeAll gets past its permission and activity checks; that first
     * synchronization reads from time 0, and isStarted reports the negation of this flag.
     */
    public boolean firstSync;
    /**
     * Tail of the chain of full synchronizations: each synchronizeAll queues its work after this
     * task and stores the new task here, so a second request waits behind the first.
     */
    public Task syncTask;
    public final LazyPreferences mediaFileAccessExecutor;
    /**
     * Also reached as writeRequestQueue and pendingWriteMediaIds, which the constructor points at
     * this same deque; 64 is only its starting capacity.
     */
    public final ArrayDeque mediaFileCacheLru;
    /**
     * Infos keyed by numeric MediaStore id, written only by onMediaInfoAddedOrUpdated and emptied
     * of ids by onMediaInfoRemoved; burst groups go only into mediaInfoByKey.
     */
    public final MediaExtras mediaInfoById;
    /**
     * The same infos keyed by their string id, plus burst groups under their group ids; shared
     * with mediaById, mediaByKey and mediaTable, and getSourceIds hands out its live key set.
     */
    public final HashMap mediaInfoByKey;
    /**
     * Partial-synchronization timer: content changes arm it with 1000 ms, scheduleMediaSync with 0
     * or -1, and onItemsChanged cancels it when a full change supersedes the queued ids.
     */
    public final ScheduledRunnable partialSyncTimerNew;
    /**
     * Queued ids of high-priority partial synchronization; onItemsChanged, scheduleMediaSync and
     * synchronizePartial keep it apart from invalidMediaIds, taking an id out of that set when it
     * enters here and not adding there an id that is queued here.
     */
    public final MutableLongSet changedMediaIds;
    /**
     * Queued ids of normal-priority partial synchronization, filled by content changes and by
     * deferred low-priority requests; syncMediaIds removes ids from both queued sets when it reads
     * them at once.
     */
    public final MutableLongSet invalidMediaIds;
    public final LazyPreferences executorHolder;
    /**
     * Permission flags component read by hasRequiredPermissions; onFirstInitialize initializes it
     * before the first synchronization checks permissions.
     */
    public final LazyComponent settingsState;
    public final LazyPreferences imagesStateHolder;
    public final LazyPreferences videoStateHolder;
    public final LazyPreferences filesStateHolder;
    public final LazyPreferences volumeStateHolder;
    /**
     * removedMediaInfo keeps the last info of each removed media or emptied group,
     * previousMediaInfo the info before the first change of the current round (put with
     * putIfAbsent), and updatedMediaInfo the newest one, so one update event pairs the oldest and
     * newest state.
     */
    public final HashMap removedMediaInfo;
    /**
     * Also exposed as writeRequestTask; unlike the two synchronization timers it is built without
     * mainHandler.
     */
    public final ScheduledRunnable reportTimer;
    public final LazyPreferences executorSupplier;
    public final HashMap updatedMediaInfo;
    public final HashMap previousMediaInfo;
    /**
     * Task contexts waiting for a media id to appear: onMediaInfoAddedOrUpdated completes one with
     * the arriving info and onMediaInfoRemoved fails it, taking it out of the array in both cases.
     */
    public final LongSparseArray waitingMediaTasks;
    /**
     * The same array as writeRequestMedia and pendingWriteRequests.
     */
    public final LongSparseArray waitingMediaTasksB;

    static {
        // The "external" volume name covers all external storage volumes together, so the URIs
        // built with it are not limited to the primary one.
        Uri contentUri = MediaStore.Downloads.getContentUri("external");
        DOWNLOADS_URI = contentUri;
        DOWNLOADS_URI_STRINGS = new String[]{DOWNLOADS_URI.toString(),
                MediaStore.Files.getContentUri("external_primary").toString()};
        BASE_FILE_CONTENT_URI = MediaStore.Files.getContentUri("external");
        BASE_FILE_CONTENT_URI_STRINGS = new String[]{BASE_FILE_CONTENT_URI.toString(),
                MediaStore.Files.getContentUri("external_primary").toString()};
        IMAGES_URI = MediaStore.Images.Media.getContentUri("external");
        IMAGES_URI_STRINGS = new String[]{IMAGES_URI.toString(),
                MediaStore.Images.Media.getContentUri("external_primary").toString()};
        VIDEO_URI = MediaStore.Video.Media.getContentUri("external");
        VIDEO_URI_STRINGS = new String[]{VIDEO_URI.toString(),
                MediaStore.Video.Media.getContentUri("external_primary").toString()};
        PROJECTION = new String[]{"_id", "_data", "date_added", "date_expires", "date_modified", "datetaken",
                "_display_name", "duration", "height", "media_type", "mime_type", "is_favorite", "is_pending",
                "is_trashed", "orientation", "owner_package_name", "relative_path", "_size", "volume_name", "width"};
        idColumnIndex = ArrayUtils.indexOf(PROJECTION, "_id");
        String proxyFilesString = PROXY_FILES_URI.toString();
        PROXY_FILES_STRING = proxyFilesString;
        ResourceFactory queryFactory = new ResourceFactory(17);
        groupFileNamePattern = new LazyPreferences(queryFactory);
        ResourceFactory downloadsFactory = new ResourceFactory(18);
        downloadsExecutorHolder = new LazyPreferences(downloadsFactory);
    }

    /**
     * The source name "MediaStore" given here is the same string that onMediaInfoAddedOrUpdated
     * and onMediaInfoRemoved require of a label's sourceName before treating its mediaId as a
     * burst group id.
     */
    public MediaStoreMediaSource(MediaManagerImpl impl) {
        super(BASE_FILE_CONTENT_URI, "MediaStore");
        mediaManager = impl;
        mediaAddedMap = new HashMap<>();
        mediaFileCache = new CloseableCollection();
        // Three timers run MediaPermissionRequester with different modes: 2 here, 0 for
        // partialSyncTimerNew and 1 for reportTimer.
        partialSyncTimer = new ScheduledRunnable(mainHandler, new MediaPermissionRequester(this, 2));
        changedIds = new MutableLongSet();
        firstSync = true;
        // Starting from Task.COMPLETED lets the first synchronizeAll chain with runAfter like any
        // later one, with no null case.
        syncTask = Task.COMPLETED;
        ResourceFactory fileAccessFactory = new ResourceFactory(15);
        mediaFileAccessExecutor = new LazyPreferences(fileAccessFactory);
        mediaFileCacheLru = new ArrayDeque(64);
        mediaInfoById = new MediaExtras();
        mediaInfoByKey = new HashMap<>();
        partialSyncTimerNew = new ScheduledRunnable(mainHandler, new MediaPermissionRequester(this, 0));
        changedMediaIds = new MutableLongSet();
        invalidMediaIds = new MutableLongSet();
        ResourceFactory executorFactory = new ResourceFactory(16);
        executorHolder = new LazyPreferences(executorFactory);
        settingsState = new LazyComponent(this, PermissionFlagsSource.class, new MediaSourceCallback(this, 0));
        MediaSourceSupplier imagesSupplier = new MediaSourceSupplier(this, 0);
        imagesStateHolder = new LazyPreferences(imagesSupplier);
        MediaSourceSupplier videoSupplier = new MediaSourceSupplier(this, 1);
        videoStateHolder = new LazyPreferences(videoSupplier);
        MediaSourceSupplier filesSupplier = new MediaSourceSupplier(this, 2);
        filesStateHolder = new LazyPreferences(filesSupplier);
        MediaSourceSupplier volumeSupplier = new MediaSourceSupplier(this, 3);
        volumeStateHolder = new LazyPreferences(volumeSupplier);
        removedMediaInfo = new HashMap<>();
        reportTimer = new ScheduledRunnable(new MediaPermissionRequester(this, 1));
        ResourceFactory syncExecutorFactory = new ResourceFactory(19);
        executorSupplier = new LazyPreferences(syncExecutorFactory);
        updatedMediaInfo = new HashMap<>();
        previousMediaInfo = new HashMap<>();
        waitingMediaTasks = new LongSparseArray<>();
        waitingMediaTasksB = new LongSparseArray<>();
        // These names share the objects created above, so a change made through any of them, for
        // example writeRequestQueue, shows in mediaFileCacheLru as well.
        mediaById = mediaInfoByKey;
        mediaByKey = mediaInfoByKey;
        mediaTable = mediaInfoByKey;
        writeRequestMedia = waitingMediaTasksB;
        pendingWriteRequests = waitingMediaTasksB;
        writeRequestQueue = mediaFileCacheLru;
        pendingWriteMediaIds = mediaFileCacheLru;
        writeRequestTask = reportTimer;
        scheduler = mainHandler;
        // Each runnable given to completionExecutor is posted to mainHandler, so continuations run
        // on the handler's thread in post order.
        completionExecutor = mainHandler::post;
        // Each path value comes from one of the media manager's volume-name getters; all but
        // trashDirName pass through NameGenerator.normalizeRelativePath.
        trashDirName = new LazyPreferences(() -> impl.getDocumentVolumeName());
        hiddenPathPrefix = new LazyPreferences(() -> NameGenerator.normalizeRelativePath(impl.getDocumentVolumeName()));
        cameraPathPrefix = new LazyPreferences(() -> NameGenerator.normalizeRelativePath(impl.getPrimaryVolumeName()));
        screenshotsPathPrefix = new LazyPreferences(
                () -> NameGenerator.normalizeRelativePath(impl.getDownloadVolumeName()));
        downloadPathPrefix = new LazyPreferences(() -> NameGenerator.normalizeRelativePath(impl.getInternalVolumeName()));
    }

    /**
     * Reads one newly captured media at once. The id is the URI's last path segment; a URI that
     * ContentUris.parseId rejects is logged at error priority and dropped. A valid id goes to
     * syncMediaIds with FLAG_FORCE_SYNC and FLAG_HIGH_PRIORITY, so synchronizePartial neither
     * defers it while no activity is started nor runs it at default priority: a URI ending in 42
     * reads media 42 on the background executor at TaskPriority.HIGH.
     */
    public static final void handleNewMediaCaptured(MediaStoreMediaSource source, Uri uri) {
        long mediaId;
        try {
            mediaId = ContentUris.parseId(uri);
        } catch (Throwable e) {
            String tag = LogConfig.TAG;
            String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String message = StringFormatter.prefixed(uri, "onNewMediaCaptured, invalid content URI: ");
            Log.println(6, logTag, message);
            return;
        }
        String tag = LogConfig.TAG;
        String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
        String message = StringFormatter.appendLong("onNewMediaCaptured, media: ", mediaId);
        Log.println(5, logTag, message);
        MutableLongSet mediaIds = new MutableLongSet(1);
        mediaIds.add(mediaId);
        MediaSource.DEFAULT_OPTIONS.getClass();
        source.syncMediaIds(mediaIds, MediaSourceEvents.FLAG_FORCE_SYNC | MediaSourceEvents.FLAG_HIGH_PRIORITY);
    }

    /** Same as copyMediaInfo, under the name its callers use. */
    public static BaseMediaInfo copyItem(MediaStoreMediaSource source, BaseMediaInfo mediaInfo, HashMap map, int flags) {
        return copyMediaInfo(source, mediaInfo, map, flags);
    }

    /**
     * Copies a media info by its concrete type; when flags has bit 2 set, map is dropped and the
     * copy is built without it. A BurstGroup copy rejects a non-null map with
     * UnsupportedOperationException, so callers copying groups pass null or set that bit, and a
     * type matched by no branch throws UnexpectedFragmentException.
     */
    public static BaseMediaInfo copyMediaInfo(MediaStoreMediaSource source, BaseMediaInfo mediaInfo, HashMap map,
            int flags) {
        if ((flags & 2) != 0) {
            map = null;
        }
        if (mediaInfo instanceof MediaStoreItem) {
            return new MediaStoreItem((MediaStoreItem) mediaInfo, map);
        }
        if (mediaInfo instanceof BurstGroup) {
            BurstGroup groupCopy = new BurstGroup((BurstGroup) mediaInfo);
            if (map != null) {
                throw new UnsupportedOperationException();
            }
            return groupCopy;
        }
        // The copy constructor is followed by copying favorite2, dateTaken, orientation and
        // sizeBytes by hand.
        if (mediaInfo instanceof ExtendedMediaInfo3) {
            ExtendedMediaInfo3 original = (ExtendedMediaInfo3) mediaInfo;
            ExtendedMediaInfo3 mediaInfoCopy = new ExtendedMediaInfo3(original, map);
            mediaInfoCopy.favorite2 = original.favorite2;
            mediaInfoCopy.dateTaken = original.dateTaken;
            mediaInfoCopy.orientation = original.orientation;
            mediaInfoCopy.sizeBytes = original.sizeBytes;
            return mediaInfoCopy;
        }
        if (mediaInfo instanceof MediaItemDetails) {
            return new MediaItemDetails((MediaItemDetails) mediaInfo, map);
        }
        if (!(mediaInfo instanceof VideoItemDetails)) {
            throw new UnexpectedFragmentException();
        }
        // The VideoItemDetails copy ends with the source info's duration, width, height, hasAudio,
        // playbackSpeed and hdrType.
        VideoItemDetails original = (VideoItemDetails) mediaInfo;
        VideoItemDetails imageCopy = new VideoItemDetails(original, map);
        imageCopy.hasAudio = true;
        imageCopy.playbackSpeed = 1.0f;
        imageCopy.hdrType = HdrType.NONE;
        imageCopy.duration = original.duration;
        imageCopy.width = original.width;
        imageCopy.height = original.height;
        imageCopy.hasAudio = original.hasAudio;
        imageCopy.playbackSpeed = original.playbackSpeed;
        HdrType hdrType = original.hdrType;
        imageCopy.hdrType = hdrType;
        return imageCopy;
    }

    /**
     * Reads MediaStore in phases: cached entry-set ids, the entry-set folders and the first 512
     * rows of each directory, all three only when fullSync is true, then all media or, for a
     * positive syncTime, those added since then or still pending. Every phase shares queriedIds,
     * invalidIds, pendingList and lastYieldTime, and each non-empty batch is posted to the handler
     * before the next phase queries. Cancellation is checked before each phase and ends the run
     * early.
     */
    public static final Unit performSynchronize(MediaStoreMediaSource source, boolean fullSync,
            LayoutMode entryMode, MediaFilter4 entryConfig, long syncTime, MediaExtras previousMedia,
            MutableLongSet changedIds, TaskContext taskControl) {
        // A task already cancelled is cancelled through taskControl and returns without any query.
        boolean cancelled = TaskExtensionsKt.isCancelled(taskControl);
        Unit unit = Unit.INSTANCE;
        if (cancelled) {
            String tag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "synchronize, cancelled");
            taskControl.cancel();
            return unit;
        }
        long startTime = SystemClock.elapsedRealtime();
        // lastYieldTime is shared by reference with every cursor handler and yieldIfNeeded call,
        // so the 800 ms budget runs from the last yield of the whole synchronization rather than
        // restarting with each query.
        LongRef lastYieldTime = new LongRef();
        lastYieldTime.element = startTime;
        source.requireApplication();
        MediaManagerImpl impl = source.mediaManager;
        // Closed by the outermost finally below, after the timing log.
        Trace.beginSection("MSMS sync");
        try {
            Bundle bundle = new Bundle();
            // Newest first: a row whose datetaken is neither NULL nor -1 sorts by it, any other by
            // date_modified, which is in seconds, times 1000 to match datetaken's milliseconds;
            // _id DESC orders ties. A row without datetaken and with date_modified 5 thus sorts as
            // 5000.
            bundle.putString("android:query-arg-sql-sort-order",
                    "CASE WHEN (datetaken IS NOT NULL AND datetaken <> -1) THEN datetaken ELSE date_modified * 1000 END DESC, _id DESC");
            // Both sets pass through the cursor handler of every phase; queriedIds decides which
            // extra media info survives a full synchronization, and invalidIds names the extra
            // info to remove after an incremental one.
            MutableLongSet invalidIds = new MutableLongSet();
            MutableLongSet queriedIds = new MutableLongSet();
            // The ObjectRef lets the cursor handler and this method swap lists: whenever a batch
            // is posted, the posted task keeps the old pooled list and a fresh one is obtained
            // here for the next rows.
            ObjectRef pendingList = new ObjectRef();
            AtomicLong counter = CollectionTracking.counter;
            pendingList.element = ObjectPools.obtainList();
            // media_type 1 and 3 are MediaStore's image and video types, so every phase skips
            // other files.
            StringBuilder builder = new StringBuilder("(media_type=1 OR media_type=3)");
            ArrayList selectionArgs = new ArrayList<>();
            OwnerTrackingLock lock = Caches.enabledFlag;
            // The trailing "%" makes each normalized relative path a LIKE prefix pattern, so
            // subfolders match too.
            String primaryPath = NameGenerator.normalizeRelativePath(impl.getPrimaryRelativePath()) + "%";
            String tertiaryPath = NameGenerator.normalizeRelativePath(impl.getTertiaryRelativePath()) + "%";
            String secondaryPath = NameGenerator.normalizeRelativePath(impl.getSecondaryRelativePath()) + "%";
            // The entry-set phases run only on a full synchronization.
            if (!TaskExtensionsKt.isCancelled(taskControl) && fullSync) {
                // Media cached from previous runs are queried first so the entry media set shows up quickly.
                for (int i = 1; i < 5; i++) {
                    SharedPreferences preferences = source.preferences;
                    String string;
                    MutableLongList cachedIds;
                    if (preferences != null
                            && (string = preferences.getString(
                                    "MediaStoreMediaSource.cached_media_in_entry_media_set." + i, null)) != null) {
                        cachedIds = new MutableLongList();
                        // A stored value is a ';'-separated list of ids; parts that are not
                        // numbers are skipped, so "12;x;34" yields 12 and 34.
                        for (String part : (List<String>) StringsKt.split(string, new char[]{';'}, false, 0)) {
                            Long number = StringsKt.toLongOrNull(part);
                            if (number != null) {
                                cachedIds.add(number.longValue());
                            }
                        }
                    } else {
                        cachedIds = new MutableLongList(0);
                    }
                    // Keys are read in order from ".1" to ".4", and the first missing or empty one
                    // ends the loop, so later keys are not read.
                    if (cachedIds.getSize() == 0) {
                        break;
                    }
                    String tag = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                            "synchronize, query " + cachedIds.getSize() + " cached media in entry media set");
                    // Ids are written into the SQL as numbers, not as selection args; with cached
                    // ids 12 and 34 the selection becomes "(media_type=1 OR media_type=3) AND
                    // (_id=12 OR _id=34)".
                    builder.append(" AND (");
                    IntRange range = Preconditions.until(0, cachedIds.getSize());
                    int index = range.getFirst();
                    int last = range.getLast();
                    if (index <= last) {
                        while (true) {
                            if (index > 0) {
                                builder.append(" OR _id=");
                            } else {
                                builder.append("_id=");
                            }
                            if (index < 0 || index >= cachedIds.getSize()) {
                                throw new IndexOutOfBoundsException("Index must be between 0 and size");
                            }
                            builder.append(cachedIds.content[index]);
                            if (index == last) {
                                break;
                            }
                            index++;
                        }
                    }
                    builder.append(")");
                    bundle.putString("android:query-arg-sql-selection", builder.toString());
                    Trace.beginSection("MSMS query cached entry media (" + cachedIds.getSize() + ")");
                    try {
                        // reportAll is false for cached entries, as for the directory heads, and
                        // true for the entry-set and final queries.
                        querySyncMedia(source, bundle, taskControl, queriedIds, changedIds, previousMedia, invalidIds,
                                pendingList, lastYieldTime, false);
                    } finally {
                        Trace.endSection();
                    }
                    if (!((Collection) pendingList.element).isEmpty()) {
                        String pendingTag = LogConfig.TAG;
                        TaskUtils.touchLogTag();
                        PlainList mediaList = (PlainList) pendingList.element;
                        AtomicLong listCounter = CollectionTracking.counter;
                        pendingList.element = ObjectPools.obtainList();
                        // postAtFrontOfQueue puts this batch ahead of messages already waiting on
                        // the handler, so cached entry media are handled before other queued work.
                        source.getHandler().postAtFrontOfQueue(new MediaListSyncTask(taskControl, source, mediaList, 0));
                    }
                    // The builder goes back to the base selection so the next key's ids are not
                    // appended to this key's clause.
                    StringFormatter.clear(builder);
                    builder.append("(media_type=1 OR media_type=3)");
                    yieldIfNeeded(lastYieldTime, source, SystemClock.elapsedRealtime());
                }
                // Only the first two LayoutMode constants query the entry set here; any other mode
                // goes straight on to the directory phase.
                int ordinal = entryMode.ordinal();
                if (ordinal == 0 || ordinal == 1) {
                    // Each enabled option adds one OR term; with includeOthers alone set and no
                    // extensions, the selection is "... AND (relative_path LIKE ? OR relative_path
                    // LIKE ?)" with args primaryPath and secondaryPath.
                    builder.append(" AND (");
                    builder.append("relative_path");
                    builder.append(" LIKE ?");
                    selectionArgs.add(primaryPath);
                    if (entryConfig.includeOthers) {
                        builder.append(" OR ");
                        builder.append("relative_path");
                        builder.append(" LIKE ?");
                        selectionArgs.add(secondaryPath);
                    }
                    if (entryConfig.includeVideos) {
                        builder.append(" OR ");
                        builder.append("relative_path");
                        builder.append(" LIKE ?");
                        selectionArgs.add(tertiaryPath);
                    }
                    if (entryConfig.images) {
                        builder.append(" OR ");
                        builder.append("is_favorite");
                        builder.append("=1");
                    }
                    if (entryConfig.videos) {
                        builder.append(" OR ");
                        builder.append("media_type");
                        builder.append("=3");
                    }
                    // Extension folders match their normalized relative path exactly, through "=?"
                    // with a bound arg, not as a prefix.
                    for (String path : (Set<String>) entryConfig.extensions) {
                        builder.append(" OR ");
                        builder.append("relative_path");
                        builder.append("=?");
                        OwnerTrackingLock pathLock = Caches.enabledFlag;
                        selectionArgs.add(NameGenerator.normalizeRelativePath(path));
                    }
                    builder.append(')');
                    bundle.putString("android:query-arg-sql-selection", builder.toString());
                    // These args stay in the bundle until the directory phase removes them, since
                    // its selection has no "?" placeholder.
                    bundle.putStringArray("android:query-arg-sql-selection-args",
                            (String[]) selectionArgs.toArray(new String[0]));
                    String tag = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                            "synchronize, query media in entry media set");
                    querySyncMedia(source, bundle, taskControl, queriedIds, changedIds, previousMedia, invalidIds,
                            pendingList, lastYieldTime, true);
                    if (!((Collection) pendingList.element).isEmpty()) {
                        TaskUtils.touchLogTag();
                        PlainList mediaList = (PlainList) pendingList.element;
                        AtomicLong listCounter = CollectionTracking.counter;
                        pendingList.element = ObjectPools.obtainList();
                        // Unlike the cached batches, this one is posted at the back of the queue.
                        source.getHandler().post(new MediaListSyncTask(taskControl, source, mediaList, 1));
                    }
                    yieldIfNeeded(lastYieldTime, source, SystemClock.elapsedRealtime());
                }
            }
            // Directory phase: one grouped query returns the parent ids, then each parent is
            // queried on its own with a row limit.
            if (!TaskExtensionsKt.isCancelled(taskControl) && fullSync) {
                String tag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "synchronize, query directories");
                Trace.beginSection("MSMS query dirs");
                MutableLongList directories;
                try {
                    String primaryRelativePath = impl.getPrimaryRelativePath();
                    OwnerTrackingLock pathLock = Caches.enabledFlag;
                    String normalizedPrimaryPath = NameGenerator.normalizeRelativePath(primaryRelativePath);
                    String tertiaryRelativePath = impl.getTertiaryRelativePath();
                    String normalizedTertiaryPath = NameGenerator.normalizeRelativePath(tertiaryRelativePath);
                    String secondaryRelativePath = impl.getSecondaryRelativePath();
                    String normalizedSecondaryPath = NameGenerator.normalizeRelativePath(secondaryRelativePath);
                    StringFormatter.clear(builder);
                    selectionArgs.clear();
                    builder.append("(media_type=1 OR media_type=3)");
                    bundle.putString("android:query-arg-sql-selection", builder.toString());
                    bundle.remove("android:query-arg-sql-selection-args");
                    // Grouping by parent gives one row per folder; the MediaTaskFunction built
                    // from the entry config and the three paths turns the cursor into the
                    // MutableLongList of parent ids that runQuery returns.
                    bundle.putString("android:query-arg-sql-group-by", "parent");
                    String[] projection = {"relative_path", "parent"};
                    CancellationToken cancellationToken = taskControl.getCancellationToken();
                    MediaTaskFunction directoryFunction = new MediaTaskFunction(entryConfig, primaryRelativePath,
                            normalizedPrimaryPath, tertiaryRelativePath, normalizedTertiaryPath, secondaryRelativePath,
                            normalizedSecondaryPath, 2);
                    MediaTaskRunner query = new MediaTaskRunner(source, projection, bundle, cancellationToken,
                            directoryFunction, 3);
                    directories = (MutableLongList) source.runQuery(query);
                    // A null result counts as no directories.
                    if (directories == null) {
                        directories = new MutableLongList(0);
                    }
                } finally {
                    Trace.endSection();
                }
                // group-by is removed before the per-directory queries so that they return plain
                // media rows.
                bundle.remove("android:query-arg-sql-group-by");
                TaskUtils.touchLogTag();
                Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "synchronize, " + directories.getSize() + " directories found");
                selectionArgs.clear();
                // Each directory query returns at most 512 rows, the first by the sort order, so a
                // large folder doesn't hold up the others; the final phase reads every row anyway.
                bundle.putString("android:query-arg-sql-limit", "512");
                bundle.remove("android:query-arg-sql-selection-args");
                IntRange range = Preconditions.until(0, directories.getSize());
                int index = range.getFirst();
                int last = range.getLast();
                if (index <= last) {
                    while (true) {
                        // Cancellation is checked before each directory, so a cancelled run stops
                        // between directories.
                        if (TaskExtensionsKt.isCancelled(taskControl)) {
                            break;
                        }
                        if (index < 0 || index >= directories.getSize()) {
                            throw new IndexOutOfBoundsException("Index must be between 0 and size");
                        }
                        long parent = directories.content[index];
                        StringFormatter.clear(builder);
                        builder.append("(media_type=1 OR media_type=3)");
                        // The parent value comes from the MutableLongList returned by the directory
                        // query, so only a number is put into the SQL.
                        builder.append(" AND parent=" + parent);
                        bundle.putString("android:query-arg-sql-selection", builder.toString());
                        Trace.beginSection("MSMS query dir heads");
                        try {
                            querySyncMedia(source, bundle, taskControl, queriedIds, changedIds, previousMedia,
                                    invalidIds, pendingList, lastYieldTime, false);
                        } finally {
                            Trace.endSection();
                        }
                        if (!((Collection) pendingList.element).isEmpty()) {
                            String pendingTag = LogConfig.TAG;
                            TaskUtils.touchLogTag();
                            PlainList mediaList = (PlainList) pendingList.element;
                            AtomicLong listCounter = CollectionTracking.counter;
                            pendingList.element = ObjectPools.obtainList();
                            source.getHandler().post(new MediaListSyncTask(taskControl, source, mediaList, 2));
                        }
                        yieldIfNeeded(lastYieldTime, source, SystemClock.elapsedRealtime());
                        if (index == last) {
                            break;
                        }
                        index++;
                    }
                }
                // The limit is removed so the final query reads every matching row.
                bundle.remove("android:query-arg-sql-limit");
            }
            // Final phase; it also runs on incremental synchronizations, where it is the only
            // query.
            if (!TaskExtensionsKt.isCancelled(taskControl)) {
                StringFormatter.clear(builder);
                selectionArgs.clear();
                builder.append("(media_type=1 OR media_type=3)");
                // date_added is in seconds while syncTime is in milliseconds; for syncTime
                // 5,000,000 the filter is date_added>=5000. Pending rows are read whatever their
                // date.
                if (syncTime > 0L) {
                    builder.append(" AND ");
                    builder.append("((");
                    builder.append("date_added");
                    builder.append(">=");
                    builder.append(syncTime / 1000);
                    builder.append(')');
                    builder.append(" OR (");
                    builder.append("is_pending");
                    builder.append(" = 1)");
                    builder.append(')');
                }
                bundle.putString("android:query-arg-sql-selection", builder.toString());
                bundle.remove("android:query-arg-sql-selection-args");
                // MediaStore's match-pending and match-trashed args set to 1 include pending and
                // trashed rows, which a default query leaves out.
                bundle.putInt("android:query-arg-match-pending", 1);
                bundle.putInt("android:query-arg-match-trashed", 1);
                QueryBundles.addSourceArgs(source, bundle);
                if (syncTime > 0L) {
                    String tag = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                            "synchronize, query all media (>=" + syncTime + ")");
                } else {
                    String tag = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "synchronize, query all media");
                }
                Trace.beginSection("MSMS query all media");
                try {
                    querySyncMedia(source, bundle, taskControl, queriedIds, changedIds, previousMedia, invalidIds,
                            pendingList, lastYieldTime, true);
                } finally {
                    Trace.endSection();
                }
            }
            // The remaining rows are posted once more; here the ObjectRef itself goes to
            // MediaMixedSyncTask, and no fresh list is obtained since no query follows.
            if (!((Collection) pendingList.element).isEmpty()) {
                String pendingTag = LogConfig.TAG;
                TaskUtils.touchLogTag();
                source.getHandler().post(new MediaMixedSyncTask(taskControl, source, pendingList, 0));
            }
            String tag = LogConfig.TAG;
            TaskUtils.touchLogTag();
            Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "synchronize, complete querying " + queriedIds.getSize() + " media");
            // A run from time 0 removes the extra info of the ids still in previousMedia after the
            // queries; an incremental run uses invalidIds instead. When syncTime is 0 and
            // previousMedia is empty, invalidIds is not used.
            if (previousMedia.isNotEmpty() && syncTime == 0L) {
                removeExtraMediaInfo(source, taskControl, previousMedia);
            } else if (invalidIds.isNotEmpty() && syncTime > 0L) {
                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "synchronize, querying " + invalidIds.getSize() + " invalid media");
                removeExtraMediaInfo(source, taskControl, invalidIds);
            }
            // Posted after all batches of this run, so it runs after them in the handler's queue.
            source.getHandler().post(new DeferredCallbackRunner(1, taskControl));
            // Only full synchronizations check the extra info store; its removeAll gets a
            // TaskContinuation built from lastYieldTime and queriedIds, so the check can yield and
            // compare entries with the ids this run found.
            if (fullSync) {
                Trace.beginSection("MSMS clear extra media info");
                try {
                    TaskUtils.touchLogTag();
                    Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"),
                            "synchronize, start checking extra media info to remove");
                    ExtraMediaInfoStore store = source.extraMediaInfoStore;
                    if (store != null) {
                        store.removeAll(new TaskContinuation(source, lastYieldTime, queriedIds, 12));
                    }
                    TaskUtils.touchLogTag();
                    Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"),
                            "synchronize, complete checking extra media info to remove");
                } finally {
                    Trace.endSection();
                }
            }
        } finally {
            // The inner try makes the "MSMS sync" trace section close even if the timing log
            // throws.
            try {
                if (!TaskExtensionsKt.isCancelled(taskControl)) {
                    String tag = LogConfig.TAG;
                    TaskUtils.touchLogTag();
                    Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"),
                            "synchronize, took " + (SystemClock.elapsedRealtime() - startTime) + " ms");
                } else {
                    Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "synchronize, cancelled");
                }
            } finally {
                Trace.endSection();
            }
        }
        return unit;
    }

    /**
     * Runs one query with PROJECTION and the given bundle; a MediaSyncCursorHandler built from all
     * the shared sets and refs does the row work, and reportAll is passed to it unchanged.
     */
    public static final void querySyncMedia(MediaStoreMediaSource source, Bundle bundle, TaskContext taskControl,
            MutableLongSet queriedIds, MutableLongSet changedIds, MediaExtras previousMedia, MutableLongSet invalidIds,
            ObjectRef pendingList, LongRef lastYieldTime, boolean reportAll) {
        String[] projection = PROJECTION;
        CancellationToken cancellationToken = taskControl.getCancellationToken();
        MediaSyncCursorHandler cursorHandler = new MediaSyncCursorHandler(queriedIds, source, changedIds,
                previousMedia, invalidIds, pendingList, reportAll, taskControl, lastYieldTime);
        Boolean result = (Boolean) source.runQuery(
                new MediaTaskRunner(source, projection, bundle, cancellationToken, cursorHandler, 3));
    }

    /**
     * Deletes stored extra info for each id in mediaIds, which may be a MediaExtras, whose keys
     * are used, or a MutableLongSet; another type removes nothing. Ids collect into pooled sets
     * that removeExtraMediaInfoOf posts to the main handler in batches of 8, and the rest is
     * posted here as one MediaMixedSyncTask unless it is empty or the task was cancelled, in which
     * case the set goes back to the pool.
     */
    public static final void removeExtraMediaInfo(MediaStoreMediaSource source, TaskContext taskControl,
            Object mediaIds) {
        ExtraMediaInfoStore store = source.extraMediaInfoStore;
        if (store == null) {
            store = new ExtraMediaInfoStore(source);
            source.extraMediaInfoStore = store;
        }
        ObjectRef removedIds = new ObjectRef();
        AtomicLong counter = CollectionTracking.counter;
        removedIds.element = ObjectPools.obtainArray();
        // Both collections are open-addressing tables; only occupied slots are visited.
        if (mediaIds instanceof MediaExtras) {
            MediaExtras mediaMap = (MediaExtras) mediaIds;
            long[] keys = mediaMap.keys;
            long[] metadata = mediaMap.metadata;
            // With fewer than two metadata longs no group is scanned.
            int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
                int group = 0;
                while (true) {
                    long slots = metadata[group];
                    // The test skips a group whose eight slot bytes hold no entry, so only groups
                    // with at least one entry are walked slot by slot.
                    if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                        // For any group before lastGroup, group - lastGroup is negative, its
                        // complement is non-negative and >>> 31 gives 0, so 8 slots are read; at
                        // lastGroup the complement of 0 is -1, >>> 31 gives 1, so 7 slots are read
                        // and the scan stops after them.
                        int slotCount = 8 - (~(group - lastGroup) >>> 31);
                        for (int slot = 0; slot < slotCount; slot++) {
                            // The low byte of slots describes the current slot, and a value below
                            // 128 marks a filled one; shifting right by 8 moves to the next slot's
                            // byte.
                            if ((slots & 0xffL) < 128L) {
                                removeExtraMediaInfoOf(taskControl, store, removedIds, source,
                                        keys[(group << 3) + slot]);
                            }
                            slots >>= 8;
                        }
                        if (slotCount != 8) {
                            break;
                        }
                    }
                    if (group == lastGroup) {
                        break;
                    }
                    group++;
                }
            }
        } else if (mediaIds instanceof MutableLongSet) {
            MutableLongSet idSet = (MutableLongSet) mediaIds;
            long[] elements = idSet.elements;
            long[] metadata = idSet.metadata;
            int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
                int group = 0;
                while (true) {
                    long slots = metadata[group];
                    // This is the same group scan as above, run over a MutableLongSet's elements
                    // instead of map keys.
                    if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                        int slotCount = 8 - (~(group - lastGroup) >>> 31);
                        for (int slot = 0; slot < slotCount; slot++) {
                            if ((slots & 0xffL) < 128L) {
                                removeExtraMediaInfoOf(taskControl, store, removedIds, source,
                                        elements[(group << 3) + slot]);
                            }
                            slots >>= 8;
                        }
                        if (slotCount != 8) {
                            break;
                        }
                    }
                    if (group == lastGroup) {
                        break;
                    }
                    group++;
                }
            }
        }
        // The leftover set holds fewer than 8 ids, because removeExtraMediaInfoOf posts a set as
        // soon as it reaches 8.
        if (((MutableLongSet) removedIds.element).isNotEmpty() && !TaskExtensionsKt.isCancelled(taskControl)) {
            source.mainHandler.post(new MediaMixedSyncTask(taskControl, source, removedIds, 1));
            return;
        }
        AtomicLong recycleCounter = CollectionTracking.counter;
        ObjectPools.recycle((MutableLongSet) removedIds.element);
    }

    /**
     * Does nothing once taskControl is cancelled. Otherwise the id's stored file is looked up
     * before its entry is dropped, the file is deleted and the id collected. When 8 ids have
     * gathered, the full set is posted as a MediaSourceRunnable and a fresh pooled set takes its
     * place: with 19 ids, two sets of 8 are posted here and the last 3 by removeExtraMediaInfo.
     */
    public static final void removeExtraMediaInfoOf(TaskContext taskControl, ExtraMediaInfoStore store,
            ObjectRef removedIds, MediaStoreMediaSource source, long id) {
        if (!TaskExtensionsKt.isCancelled(taskControl)) {
            String mediaId = String.valueOf(id);
            File file = store.getFile(mediaId);
            store.entries.remove(mediaId);
            FileUtils.delete(file);
            ((MutableLongSet) removedIds.element).add(id);
            MutableLongSet ids = (MutableLongSet) removedIds.element;
            if (ids.getSize() >= 8) {
                AtomicLong counter = CollectionTracking.counter;
                removedIds.element = ObjectPools.obtainArray();
                source.mainHandler.post(new MediaSourceRunnable(taskControl, source, ids, 5));
            }
        }
    }

    /**
     * Yields the background task at most once per 800 ms: with the last yield at 1000, a call at
     * 1700 returns false and one at 1800 yields. lastYieldTime moves only when the yield happened,
     * so a refused yield is tried again on the next call.
     */
    public static final boolean yieldIfNeeded(LongRef lastYieldTime, MediaStoreMediaSource source, long now) {
        if (now - lastYieldTime.element >= 800L) {
            Trace.beginSection("MSMS sync yield");
            boolean yielded;
            try {
                OwnerTrackingLock lock = Task.sharedLock;
                yielded = TaskUtils.yieldCurrentTask();
            } finally {
                Trace.endSection();
            }
            if (yielded) {
                String tag = LogConfig.TAG;
                lastYieldTime.element = SystemClock.elapsedRealtime();
            }
            return yielded;
        }
        return false;
    }

    /**
     * A numeric id opens that media directly and fails there if it is unknown; a non-numeric key
     * opens the cover of the burst group stored under it; any other key gives a failed task with
     * IllegalArgumentException.
     */
    @Override
    public final Task openMediaFileAsync(String mediaId, MediaOpenOptions sortOrder, CancellationToken cancellationToken) {
        Preconditions.assertMainThread(this);
        Long number = StringsKt.toLongOrNull(mediaId);
        if (number != null) {
            return openMediaFile(number.longValue(), sortOrder, cancellationToken);
        }
        MediaInfo2 mediaInfo = (MediaInfo2) mediaInfoByKey.get(mediaId);
        Task task = null;
        if (mediaInfo != null && mediaInfo instanceof BurstGroup) {
            task = openMediaFile(((BurstGroup) mediaInfo).cover.mediaId, sortOrder, cancellationToken);
        }
        if (task == null) {
            String tag = LogConfig.TAG;
            Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "openMediaFileAsync, unknown media ".concat(mediaId));
            OwnerTrackingLock lock = Task.sharedLock;
            return TaskUtils.failedTask(AssetFileDescriptor.class,
                    new IllegalArgumentException(StringFormatter.concat("Unknown media ", mediaId, ".")));
        }
        return task;
    }

    /**
     * Closes the registrations tracked since onApplicationAttached, among them the
     * started-activity observer, and replaces the collection so that a later attach tracks into a
     * fresh one.
     */
    @Override
    public final void onApplicationDetached(GalleryApplication application) {
        mediaFileCache.close();
        mediaFileCache = new CloseableCollection();
    }

    /**
     * Order matters: permission flags are initialized before the first synchronization checks
     * them, and the preferences and extra info store exist before synchronizeAll, whose run reads
     * cached ids from the one and cleans the other. FLAG_FORCE_SYNC makes that first
     * synchronization run even with no started activity. Both capture broadcasts share one
     * receiver, registered with flag 2, Context.RECEIVER_EXPORTED.
     */
    @Override
    public final void onFirstInitialize() {
        settingsState.initialize();
        registerContentObservers();
        preferences = requireApplication().getSharedPreferences("media_store_media_source", 0);
        extraMediaInfoStore = new ExtraMediaInfoStore(this);
        MediaSource.DEFAULT_OPTIONS.getClass();
        synchronizeAll(MediaSourceEvents.FLAG_FORCE_SYNC);
        SystemEventReceiver receiver = new SystemEventReceiver(3, this);
        Context context = requireApplication();
        IntentFilter pictureFilter = IntentFilter.create("android.hardware.action.NEW_PICTURE", "image/*");
        context.registerReceiver(receiver, pictureFilter, 2);
        Context videoContext = requireApplication();
        IntentFilter videoFilter = IntentFilter.create("android.hardware.action.NEW_VIDEO", "video/*");
        videoContext.registerReceiver(receiver, videoFilter, 2);
    }

    /**
     * True only when the permission flags component reports IS_READ_MEDIA_GRANTED; synchronizeAll
     * and synchronizePartial return without work otherwise.
     */
    @Override
    public final boolean hasRequiredPermissions() {
        LazyComponent settingsState = this.settingsState;
        PermissionFlagsSource value = (PermissionFlagsSource) settingsState.getValue();
        PermissionFlagsSource.FLAGS.getClass();
        PropertyKey readKey = PermissionFlagsSource.IS_READ_MEDIA_GRANTED;
        if ((Boolean) ((BaseComponent) value).getProperty(readKey)) {
            PermissionFlagsSource fullValue = (PermissionFlagsSource) settingsState.getValue();
            PropertyKey fullKey = PermissionFlagsSource.IS_READ_MEDIA_GRANTED;
            if ((Boolean) ((BaseComponent) fullValue).getProperty(fullKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a content-change notification into queued synchronization. The text after each URI's
     * last '/' is read as a media id, so a URI ending in 42 queues 42, while a URI without a
     * numeric tail, an empty collection or a pending full synchronization makes the whole
     * notification a full change. A full change clears the queued partial ids and arms the full
     * timer; a partial one adds ids to invalidMediaIds and arms the partial timer only when a new
     * id joined.
     */
    @Override
    public final void onItemsChanged(Collection collection, boolean selfChange) {
        ScheduledRunnable fullSyncTimer = partialSyncTimer;
        String tag = LogConfig.TAG;
        Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"),
                "onContentChanged, self change: " + selfChange + ", uris: " + collection);
        AtomicLong counter = CollectionTracking.counter;
        // Pooled set, returned to the pool in the finally whichever branch runs.
        MutableLongSet changedIdsInUris = ObjectPools.obtainArray();
        try {
            boolean fullChange;
            if (!fullSyncPending && !collection.isEmpty()) {
                Iterator iterator = collection.iterator();
                fullChange = false;
                while (iterator.hasNext()) {
                    String uriString = ((Uri) iterator.next()).toString();
                    int slashIndex = StringsKt.lastIndexOf(uriString, '/', StringsKt.getLastIndex(uriString), false);
                    Long mediaId;
                    if (slashIndex >= 0) {
                        String idString = uriString.substring(slashIndex + 1);
                        mediaId = StringsKt.toLongOrNull(idString);
                    } else {
                        mediaId = null;
                    }
                    if (mediaId != null) {
                        changedIdsInUris.add(mediaId);
                        continue;
                    }
                    fullChange = true;
                }
            } else {
                fullChange = true;
            }
            ScheduledRunnable partialTimer = partialSyncTimerNew;
            MutableLongSet invalidIds = this.invalidMediaIds;
            MutableLongSet changedIds = this.changedMediaIds;
            // A full change drops the queued partial ids, which the full synchronization reads
            // anyway, and sets lastSyncTime to 0 so that synchronization reads every media.
            if (fullChange) {
                changedIds.clear();
                invalidIds.clear();
                partialTimer.cancel();
                lastSyncTime = 0L;
                if (((Number) requireApplication().getProperty(GalleryApplication.startedActivityCountProperty))
                        .intValue() > 0) {
                    // An already scheduled full timer keeps its time, so a burst of changes leads
                    // to one full synchronization 1000 ms after the first of them.
                    if (!fullSyncTimer.scheduled) {
                        String scheduleTag = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                "onContentChanged, schedule full synchronization");
                        fullSyncTimer.schedule(1000L);
                    }
                } else if (!fullSyncPending) {
                    String pendingTag = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                            "onContentChanged, perform full synchronization when starting activity");
                    fullSyncPending = true;
                }
            } else {
                long[] elements = changedIdsInUris.elements;
                long[] metadata = changedIdsInUris.metadata;
                int lastGroup = metadata.length - 2;
                boolean hasNewInvalidMedia;
                if (lastGroup >= 0) {
                    int group = 0;
                    hasNewInvalidMedia = false;
                    while (true) {
                        long slots = metadata[group];
                        if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                            int slotCount = 8 - (~(group - lastGroup) >>> 31);
                            for (int slot = 0; slot < slotCount; slot++) {
                                if ((slots & 0xffL) < 128L) {
                                    long mediaId = elements[(group << 3) + slot];
                                    // Ids already queued as high priority stay there;
                                    // hasNewInvalidMedia turns true only when add reports an id
                                    // that was not queued yet.
                                    if (!changedIds.contains(mediaId) && invalidIds.add(mediaId)) {
                                        hasNewInvalidMedia = true;
                                    }
                                }
                                slots >>= 8;
                            }
                            if (slotCount != 8) {
                                break;
                            }
                        }
                        if (group == lastGroup) {
                            break;
                        }
                        group++;
                    }
                } else {
                    hasNewInvalidMedia = false;
                }
                if (hasNewInvalidMedia) {
                    if (((Number) requireApplication().getProperty(GalleryApplication.startedActivityCountProperty))
                            .intValue() > 0) {
                        String scheduleTag = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                "onContentChanged, schedule partial synchronization");
                        partialTimer.schedule(1000L);
                    } else {
                        String pendingTag = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                "onContentChanged, perform partial synchronization when starting activity");
                    }
                }
            }
        } finally {
            ObjectPools.recycle(changedIdsInUris);
        }
    }

    @Override
    public final void registerContentObserver(Uri uri, TypedContentObserver observer) {
        // For this source's own content URI, the observer watches the images and video URIs with
        // descendants instead of the files URI; any other URI goes to the base class.
        if (uri.equals(contentUri)) {
            ContentResolver contentResolver = requireApplication().getContentResolver();
            contentResolver.registerContentObserver(IMAGES_URI, true, observer);
            contentResolver.registerContentObserver(VIDEO_URI, true, observer);
            return;
        }
        super.registerContentObserver(uri, observer);
    }

    /**
     * Picks the proxy files URI while the media proxy is in use and the MediaStore files URI
     * otherwise; function runs wrapped in a TaskResultHandler through accessContentProvider, whose
     * result is returned as is, null included.
     */
    public final Object runQuery(Function1 function) {
        Uri uri;
        if (mediaManager.isUsingMediaProxy()) {
            uri = PROXY_FILES_URI;
        } else {
            uri = BASE_FILE_CONTENT_URI;
        }
        return accessContentProvider(uri, new TaskResultHandler(14, function, this));
    }

    /**
     * Looks up by string key, so a group key works too; false when the key is unknown or the info
     * is trashed, unavailable or excluded.
     */
    public final boolean isMediaAvailable(String mediaId) {
        Preconditions.assertMainThread(this);
        MediaInfo2 mediaInfo = (MediaInfo2) mediaInfoByKey.get(mediaId);
        return mediaInfo != null && !mediaInfo.isTrashed() && !MediaUtils.isUnavailable(mediaInfo)
                && !MediaUtils.isExcluded(mediaInfo);
    }

    /**
     * Only numeric ids count, looked up in mediaInfoById, so a group key or an unknown id gives
     * false. Unlike isMediaAvailable, excluded media still count as accessible.
     */
    public final boolean isMediaAccessible(String mediaId) {
        Preconditions.assertMainThread(this);
        Long number = StringsKt.toLongOrNull(mediaId);
        if (number != null) {
            long id = number.longValue();
            BaseMediaInfo mediaInfo = (BaseMediaInfo) mediaInfoById.get(id);
            Boolean accessible;
            if (mediaInfo != null) {
                accessible = !mediaInfo.isTrashed() && !MediaUtils.isUnavailable(mediaInfo);
            } else {
                accessible = null;
            }
            if (accessible != null) {
                return accessible;
            }
        }
        return false;
    }

    /**
     * True only for a known BaseMediaInfo that is neither trashed nor unavailable and whose
     * category is MediaCategory.INTERNAL; infos of other types give false.
     */
    public final boolean isInternalMedia(String mediaId) {
        Preconditions.assertMainThread(this);
        MediaInfo2 mediaInfo = (MediaInfo2) mediaInfoByKey.get(mediaId);
        if (mediaInfo != null && !mediaInfo.isTrashed() && !MediaUtils.isUnavailable(mediaInfo)) {
            BaseMediaInfo baseMediaInfo;
            if (mediaInfo instanceof BaseMediaInfo) {
                baseMediaInfo = (BaseMediaInfo) mediaInfo;
            } else {
                baseMediaInfo = null;
            }
            if ((baseMediaInfo != null ? baseMediaInfo.getCategory() : null) == MediaCategory.INTERNAL) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getComponentName() {
        return "MediaStoreMediaSource";
    }

    /** Media infos by media id; group ids map to their groups. */
    public final HashMap getMediaInfos() {
        return mediaInfoByKey;
    }

    /**
     * Builds a one-frame burst group for a MediaItemDetails whose own group id equals groupId,
     * with that item as cover and a fresh rowId from MediaInfoDefaults.nextId. Any other type or a
     * mismatched group id is logged and gives null, which the callers in onMediaInfoAddedOrUpdated
     * skip.
     */
    public final BurstGroup createGroupedMediaInfo(BaseMediaInfo mediaInfo, String groupId) {
        if (mediaInfo instanceof MediaItemDetails) {
            MediaItemDetails details = (MediaItemDetails) mediaInfo;
            if (Preconditions.areEqual(groupId, details.getGroupId())) {
                Object companion = BurstGroup.Companion;
                Collection collection = (Collection) Preconditions.singletonList(details);
                BurstGroup groupedMediaInfo = new BurstGroup(this, groupId, collection, details);
                MediaInfoDefaults.nextId.getClass();
                groupedMediaInfo.rowId = MediaInfoDefaults.nextId.getAndIncrement();
                return groupedMediaInfo;
            }
            String tag = LogConfig.TAG;
            Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "createGroupedMediaInfo, unknown group contains media " + mediaInfo.mediaId + ": " + groupId);
            return null;
        }
        String tag = LogConfig.TAG;
        Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"),
                "createGroupedMediaInfo, unknown group contains media " + mediaInfo.mediaId + ": " + groupId);
        return null;
    }

    /**
     * The key set is a live view of mediaInfoByKey, so it changes as media are added or removed,
     * and iterating it across such a change throws ConcurrentModificationException.
     */
    @Override
    public final Set getSourceIds() {
        Set keys = mediaInfoByKey.keySet();
        return keys;
    }

    public final ExtraMediaInfoStore getMediaCache() {
        return extraMediaInfoStore;
    }

    public final DrareViaInfoStore getMediaStoreCache() {
        return mediaStoreCache;
    }

    /**
     * The value of executorSupplier backs every background executor getter below, and
     * synchronizeAll and synchronizePartial run their work on it.
     */
    public final Executor getExecutor() {
        Object executor = executorSupplier.getValue();
        return (Executor) executor;
    }

    /** Same as syncMediaIds, under the name its callers use. */
    public final void synchronizeMediaIds(MutableLongSet mediaIds, long flags) {
        syncMediaIds(mediaIds, flags);
    }

    /** Synchronizes one media id, as syncMediaIds does for a set of them. */
    public final void syncMedia(long mediaId, long flags) {
        MutableLongSet mediaIds = new MutableLongSet();
        mediaIds.add(mediaId);
        syncMediaIds(mediaIds, flags);
    }

    /**
     * Must be called on the main thread. The caller's set is copied, so changing it afterwards has
     * no effect, and its ids leave both queued sets because this call reads them now.
     */
    public final void syncMediaIds(MutableLongSet mediaIds, long flags) {
        Preconditions.assertMainThread(this);
        MutableLongSet mediaIdsCopy = new MutableLongSet(mediaIds.getSize());
        mediaIdsCopy.addAll(mediaIds);
        changedMediaIds.removeAll(mediaIds);
        invalidMediaIds.removeAll(mediaIds);
        synchronizePartial(mediaIdsCopy, flags);
    }

    /**
     * Folds a batch of new or changed infos into mediaInfoById and mediaInfoByKey, updates the
     * burst groups named by their "MediaStore" labels, records each change in the added, updated,
     * previous and removed maps, completes tasks waiting for these ids, and then reports
     * everything through reportChangedMedia. A new info gets a fresh rowId, while a changed one
     * keeps the rowId of the info it replaces.
     */
    public final void onMediaInfoAddedOrUpdated(PlainList mediaInfoList, boolean keepCachedState) {
        LongSparseArray waitingMediaTasks = this.waitingMediaTasks;
        MediaExtras mediaInfoById = this.mediaInfoById;
        HashMap mediaInfoByKey = this.mediaInfoByKey;
        // The trace section opened here is closed by Trace.endSection in the finally below.
        app.util.StringFormatter.beginCountSection(mediaInfoList.size(), "MSMS add/update media (", ")", "sectionName");
        int addedCount = 0;
        int updatedCount = 0;
        try {
            requireApplication();
            Iterator iterator = mediaInfoList.iterator();
            while (iterator.hasNext()) {
                MediaInfo2 mediaInfo = (MediaInfo2) iterator.next();
                MediaKey key = mediaInfo.getKey();
                BaseMediaInfo oldMediaInfo = (BaseMediaInfo) mediaInfoById.get(((BaseMediaInfo) mediaInfo).mediaId);
                if (oldMediaInfo != null) {
                    // With keepCachedState, the new info receives a pooled copy of the old info's
                    // attributes as its extras, so cached state survives the replacement.
                    if (keepCachedState) {
                        BaseMediaInfo newMediaInfo = (BaseMediaInfo) mediaInfo;
                        AtomicLong counter = CollectionTracking.counter;
                        newMediaInfo.setExtras(ObjectPools.obtainMapFrom(oldMediaInfo.getAttributes()));
                    }
                }
                long mediaId = ((BaseMediaInfo) mediaInfo).mediaId;
                // Writing the slot from findInsertIndex replaces an existing id's value or inserts
                // a new one in place.
                int index = mediaInfoById.findInsertIndex(mediaId);
                Object[] values = mediaInfoById.values;
                Object previousValue = values[index];
                mediaInfoById.keys[index] = mediaId;
                values[index] = mediaInfo;
                mediaInfoByKey.put(key.mediaId, mediaInfo);
                HashMap updated = this.updatedMediaInfo;
                HashMap previous = this.previousMediaInfo;
                HashMap removed = this.removedMediaInfo;
                HashMap added = mediaAddedMap;
                if (oldMediaInfo == null) {
                    String tag = LogConfig.TAG;
                    BaseMediaInfo newMediaInfo = (BaseMediaInfo) mediaInfo;
                    MediaInfoDefaults.nextId.getClass();
                    newMediaInfo.rowId = MediaInfoDefaults.nextId.getAndIncrement();
                    // addedCount grows only when put finds no entry for the key yet.
                    // removed.remove undoes a removal recorded earlier in this round, so a media
                    // removed and added again before reporting is reported only as added.
                    if (added.put(key, mediaInfo) == null) {
                        addedCount++;
                    }
                    removed.remove(key);
                    // Only labels whose sourceName is "MediaStore" name burst groups of this
                    // source; the label's mediaId is the group's key in mediaInfoByKey.
                    for (MediaKey label : (Set<MediaKey>) ((BaseMediaInfo) mediaInfo).labels) {
                        if (!Preconditions.areEqual(label.sourceName, "MediaStore")) {
                            continue;
                        }
                        String groupId = label.mediaId;
                        Object existing = mediaInfoByKey.get(groupId);
                        BurstGroup group;
                        if (existing instanceof BurstGroup) {
                            group = (BurstGroup) existing;
                        } else {
                            group = null;
                        }
                        if (group != null) {
                            // With null as the old frame, replaceFrame takes in the new info; a
                            // result equal to the stored group records nothing.
                            BaseMediaInfo newGroup = group.replaceFrame(null, (BaseMediaInfo) mediaInfo);
                            if (!newGroup.equals(group)) {
                                String groupTag = LogConfig.TAG;
                                mediaInfoByKey.put(groupId, newGroup);
                                // A group added in this round only has its entry in added pointed
                                // at the newest state; any other group records its first state in
                                // previous through putIfAbsent and its newest in updated.
                                if (added.containsKey(label)) {
                                    added.put(label, newGroup);
                                } else {
                                    if (previous.putIfAbsent(label, group) == null) {
                                        updatedCount++;
                                    }
                                    updated.put(label, newGroup);
                                    removed.remove(label);
                                }
                            }
                        } else {
                            BurstGroup newGroup = createGroupedMediaInfo((BaseMediaInfo) mediaInfo, groupId);
                            if (newGroup != null) {
                                mediaInfoByKey.put(groupId, newGroup);
                                String groupTag = LogConfig.TAG;
                                if (added.put(label, newGroup) == null) {
                                    addedCount++;
                                }
                                MediaInfo2 removedGroup = (MediaInfo2) removed.remove(label);
                            }
                        }
                    }
                } else if (!oldMediaInfo.equals(mediaInfo)) {
                    String tag = LogConfig.TAG;
                    ((BaseMediaInfo) mediaInfo).rowId = oldMediaInfo.rowId;
                    if (added.containsKey(key)) {
                        added.put(key, mediaInfo);
                    } else {
                        if (previous.putIfAbsent(key, oldMediaInfo) == null) {
                            updatedCount++;
                        }
                        updated.put(key, mediaInfo);
                        removed.remove(key);
                    }
                    // Groups whose MediaStore label the info lost drop the old frame; a group left
                    // without frames leaves mediaInfoByKey and is reported as removed, unless it
                    // was added in this round, in which case dropping it from added is enough.
                    for (MediaKey label : (Set<MediaKey>) oldMediaInfo.labels) {
                        if (Preconditions.areEqual(label.sourceName, "MediaStore")
                                && !((BaseMediaInfo) mediaInfo).labels.contains(label)) {
                            String groupId = label.mediaId;
                            Object existing = mediaInfoByKey.get(groupId);
                            BurstGroup group;
                            if (existing instanceof BurstGroup) {
                                group = (BurstGroup) existing;
                            } else {
                                group = null;
                            }
                            if (group != null) {
                                BurstGroup newGroup = group.removeFrame(oldMediaInfo);
                                if (!newGroup.equals(group)) {
                                    if (newGroup.frames.isEmpty()) {
                                        String groupTag = LogConfig.TAG;
                                        mediaInfoByKey.remove(groupId);
                                        if (added.remove(label) == null) {
                                            previous.remove(label);
                                            updated.remove(label);
                                            removed.put(label, group);
                                        }
                                    } else {
                                        String groupTag = LogConfig.TAG;
                                        mediaInfoByKey.put(groupId, newGroup);
                                        if (added.containsKey(label)) {
                                            added.put(label, newGroup);
                                        } else {
                                            if (previous.putIfAbsent(label, group) == null) {
                                                updatedCount++;
                                            }
                                            updated.put(label, newGroup);
                                            removed.remove(label);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Groups named by the new labels swap the old frame for the new one, or are
                    // created when missing.
                    for (MediaKey label : (Set<MediaKey>) ((BaseMediaInfo) mediaInfo).labels) {
                        if (!Preconditions.areEqual(label.sourceName, "MediaStore")) {
                            continue;
                        }
                        String groupId = label.mediaId;
                        Object existing = mediaInfoByKey.get(groupId);
                        BurstGroup group;
                        if (existing instanceof BurstGroup) {
                            group = (BurstGroup) existing;
                        } else {
                            group = null;
                        }
                        if (group != null) {
                            BaseMediaInfo newGroup = group.replaceFrame(oldMediaInfo,
                                    (BaseMediaInfo) mediaInfo);
                            if (!newGroup.equals(group)) {
                                String groupTag = LogConfig.TAG;
                                mediaInfoByKey.put(groupId, newGroup);
                                if (added.containsKey(label)) {
                                    added.put(label, newGroup);
                                } else {
                                    if (previous.putIfAbsent(label, group) == null) {
                                        updatedCount++;
                                    }
                                    updated.put(label, newGroup);
                                    removed.remove(label);
                                }
                            }
                        } else {
                            BurstGroup newGroup = createGroupedMediaInfo((BaseMediaInfo) mediaInfo, groupId);
                            if (newGroup != null) {
                                mediaInfoByKey.put(groupId, newGroup);
                                String groupTag = LogConfig.TAG;
                                if (added.put(label, newGroup) == null) {
                                    addedCount++;
                                }
                                MediaInfo2 removedGroup = (MediaInfo2) removed.remove(label);
                            }
                        }
                    }
                }
                // Waiting tasks complete for every info in the batch, including one equal to the
                // info already stored.
                TaskContext waitingTask = (TaskContext) waitingMediaTasks.get(((BaseMediaInfo) mediaInfo).mediaId);
                if (waitingTask != null) {
                    String tag = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                            "onMediaInfoAddedOrUpdated, waiting media " + ((BaseMediaInfo) mediaInfo).mediaId
                                    + " created");
                    waitingMediaTasks.remove(((BaseMediaInfo) mediaInfo).mediaId);
                    waitingTask.complete(mediaInfo);
                }
            }
            // Reported once after the whole batch is applied, so the batch's changes are raised
            // together rather than per info.
            reportChangedMedia();
        } finally {
            Trace.endSection();
        }
        Trace.setCounter("MSMS media count", mediaInfoByKey.size());
        String tag = LogConfig.TAG;
        if (addedCount <= 0 && updatedCount <= 0) {
            return;
        }
        String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
        int size = mediaInfoByKey.size();
        String message = app.util.StringFormatter.newBuilder("onMediaInfoAddedOrUpdated, ", addedCount, " media added, ",
                updatedCount, " media updated, total media count: ").append(size).toString();
        Log.println(3, logTag, message);
    }

    /**
     * Removes each known id from both maps, records a removal unless the media was added in this
     * round, fails a task waiting for it and drops it from its burst groups, removing a group left
     * empty. Unknown ids are skipped. All events go out through reportChangedMedia at the end.
     */
    public final void onMediaInfoRemoved(MutableLongSet removedMediaIds) {
        MediaExtras mediaInfoById = this.mediaInfoById;
        app.util.StringFormatter.beginCountSection(removedMediaIds.getSize(), "MSMS remove media (", ")", "sectionName");
        HashMap mediaInfoByKey = this.mediaInfoByKey;
        int removedCount = 0;
        int updatedCount = 0;
        try {
            requireApplication();
            long[] elements = removedMediaIds.elements;
            long[] metadata = removedMediaIds.metadata;
            int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
                int group = 0;
                while (true) {
                    long slots = metadata[group];
                    // Same group scan as in removeExtraMediaInfo, over the removed ids.
                    if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                        int slotCount = 8 - (~(group - lastGroup) >>> 31);
                        for (int slot = 0; slot < slotCount; slot++) {
                            if ((slots & 0xffL) < 128L) {
                                long mediaId = elements[(group << 3) + slot];
                                BaseMediaInfo mediaInfo = (BaseMediaInfo) mediaInfoById.get(mediaId);
                                if (mediaInfo != null) {
                                    MediaKey key = mediaInfo.getKey();
                                    String tag = LogConfig.TAG;
                                    mediaInfoById.remove(mediaId);
                                    // removedCount counts only keys that were still in
                                    // mediaInfoByKey.
                                    if (mediaInfoByKey.remove(String.valueOf(mediaId)) != null) {
                                        removedCount++;
                                    }
                                    HashMap added = mediaAddedMap;
                                    Object addedInfo = added.remove(key);
                                    HashMap removed = this.removedMediaInfo;
                                    HashMap updated = this.updatedMediaInfo;
                                    HashMap previous = this.previousMediaInfo;
                                    // A media added and removed in the same round produces no
                                    // event: its pending add is simply dropped. Otherwise any
                                    // pending update is dropped and the last info is recorded as
                                    // removed.
                                    if (addedInfo == null) {
                                        previous.remove(key);
                                        updated.remove(key);
                                        removed.put(key, mediaInfo);
                                    }
                                    LongSparseArray waitingMediaTasks = this.waitingMediaTasks;
                                    TaskContext waitingTask = (TaskContext) waitingMediaTasks.get(mediaId);
                                    if (waitingTask != null) {
                                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                                "onMediaInfoRemoved, waiting media " + mediaId + " has been removed");
                                        waitingMediaTasks.remove(mediaId);
                                        // The waiting task fails with a RuntimeException rather
                                        // than waiting for an id that no longer exists.
                                        waitingTask.fail(
                                                new RuntimeException("Waited media " + mediaId + " has been removed."));
                                    }
                                    Iterator labels = mediaInfo.labels.iterator();
                                    while (labels.hasNext()) {
                                        MediaKey label = (MediaKey) labels.next();
                                        if (!Preconditions.areEqual(label.sourceName, "MediaStore")) {
                                            continue;
                                        }
                                        String groupId = label.mediaId;
                                        Object existing = mediaInfoByKey.get(groupId);
                                        BurstGroup groupInfo;
                                        if (existing instanceof BurstGroup) {
                                            groupInfo = (BurstGroup) existing;
                                        } else {
                                            groupInfo = null;
                                        }
                                        if (groupInfo == null) {
                                            continue;
                                        }
                                        BurstGroup newGroup = groupInfo.removeFrame(mediaInfo);
                                        MediaKey groupKey = newGroup.getKey();
                                        if (!newGroup.equals(groupInfo)) {
                                            // An emptied group counts toward removedCount and is
                                            // reported as removed unless it was added in this
                                            // round.
                                            if (newGroup.frames.isEmpty()) {
                                                String groupTag = LogConfig.TAG;
                                                if (mediaInfoByKey.remove(groupId) != null) {
                                                    removedCount++;
                                                }
                                                if (added.remove(label) == null) {
                                                    previous.remove(label);
                                                    updated.remove(label);
                                                    removed.put(label, groupInfo);
                                                }
                                                continue;
                                            }
                                            String groupTag = LogConfig.TAG;
                                            mediaInfoByKey.put(groupId, newGroup);
                                            if (added.containsKey(groupKey)) {
                                                added.put(groupKey, newGroup);
                                                continue;
                                            }
                                            if (previous.putIfAbsent(groupInfo.getKey(), groupInfo) == null) {
                                                updatedCount++;
                                            }
                                            updated.put(groupKey, newGroup);
                                        }
                                    }
                                }
                            }
                            slots >>= 8;
                        }
                        if (slotCount != 8) {
                            break;
                        }
                    }
                    if (group == lastGroup) {
                        break;
                    }
                    group++;
                }
            }
            reportChangedMedia();
        } finally {
            Trace.endSection();
        }
        Trace.setCounter("MSMS media count", mediaInfoByKey.size());
        String tag = LogConfig.TAG;
        if (removedCount <= 0 && updatedCount <= 0) {
            return;
        }
        String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
        int size = mediaInfoByKey.size();
        String message = app.util.StringFormatter.newBuilder("onMediaInfoRemoved, ", removedCount, " media removed, ",
                updatedCount, " media updated, total media count: ").append(size).toString();
        Log.println(3, logTag, message);
    }

    /**
     * Opens a media's file on mediaFileAccessExecutor. An unknown id gives a failed task with
     * IllegalArgumentException and an already cancelled token a cancelled task, both without using
     * the executor; otherwise MediaFileTask does the work and MediaResultHandler receives the
     * finished task.
     */
    public final Task openMediaFile(long mediaId, MediaOpenOptions sortOrder, CancellationToken cancellationToken) {
        BaseMediaInfo mediaInfo = (BaseMediaInfo) mediaInfoById.get(mediaId);
        if (mediaInfo == null) {
            String tag = LogConfig.TAG;
            String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String message = StringFormatter.wrapLong(mediaId, "openMediaFileAsync, media ", " not found");
            Log.println(6, logTag, message);
            OwnerTrackingLock lock = Task.sharedLock;
            return TaskUtils.failedTask(AssetFileDescriptor.class,
                    new IllegalArgumentException(StringFormatter.wrapLong(mediaId, "Media ", " not found.")));
        }
        if (cancellationToken.cancelled) {
            String tag = LogConfig.TAG;
            String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String message = StringFormatter.wrapLong(mediaId, "openMediaFileAsync, opening file of media ",
                    " has already been cancelled");
            Log.println(5, logTag, message);
            OwnerTrackingLock lock = Task.sharedLock;
            return TaskUtils.cancelledTask(AssetFileDescriptor.class);
        }
        OwnerTrackingLock lock = Task.sharedLock;
        ExecutorService service = (ExecutorService) mediaFileAccessExecutor.getValue();
        Task task = TaskUtils.callOnExecutor(AssetFileDescriptor.class, service, cancellationToken,
                new MediaFileTask(cancellationToken, mediaInfo, mediaId, sortOrder, this));
        task.onComplete(new MediaResultHandler(mediaId, this));
        return task;
    }

    @Override
    public final MediaInfo2 getMediaInfo(String mediaId) {
        return (MediaInfo2) mediaInfoByKey.get(mediaId);
    }

    /**
     * Drains the pending-change maps into events in the order removed, updated, added. Each map is
     * copied into a pooled set and cleared before its event is raised, so changes made by
     * listeners land in empty maps and are picked up on the next pass, and refresh is called in a
     * finally even if a listener throws. The loop ends once added, removed and updated are all
     * empty.
     */
    public final void reportChangedMedia() {
        HashMap previous = this.previousMediaInfo;
        HashMap added = mediaAddedMap;
        HashMap updated = this.updatedMediaInfo;
        HashMap removed = this.removedMediaInfo;
        if (reportingChanges) {
            return;
        }
        Trace.beginSection("MSMS report changed media");
        try {
            reportingChanges = true;
            try {
                // Reporting an event may change media again, so repeat until nothing is left to report.
                while (true) {
                    MediaSourceEvents events = MediaSource.DEFAULT_OPTIONS;
                    if (!removed.isEmpty()) {
                        Trace.beginSection("MSMS EVENT_MEDIA_REMOVED (" + removed.size() + ")");
                        try {
                            PlainList pool = PooledMediaSet.POOL;
                            Collection values = removed.values();
                            Iterable iterable = (Iterable) values;
                            PooledMediaSet mediaSet = (PooledMediaSet) CollectionsKt.removeLastOrNull(
                                    PooledMediaSet.POOL);
                            if (mediaSet != null) {
                                mediaSet.recycled = false;
                            } else {
                                mediaSet = new PooledMediaSet();
                            }
                            mediaSet.addAll(iterable);
                            removed.clear();
                            try {
                                events.getClass();
                                raiseEvent(MEDIA_REMOVED, mediaSet);
                            } finally {
                                mediaSet.refresh();
                            }
                        } finally {
                            Trace.endSection();
                        }
                    }
                    if (!updated.isEmpty()) {
                        Trace.beginSection("MSMS EVENT_MEDIA_UPDATED (" + updated.size() + ")");
                        try {
                            PlainList pool = MediaBatchUpdate.POOL;
                            Collection oldValues = previous.values();
                            Iterable oldIterable = (Iterable) oldValues;
                            Collection newValues = updated.values();
                            // previous and updated values go into one MediaBatchUpdate, and both
                            // maps are cleared together so the next round records its first states
                            // afresh.
                            MediaBatchUpdate updateSet = MediaUpdatedSets.obtain(oldIterable, (Iterable) newValues);
                            updated.clear();
                            previous.clear();
                            try {
                                events.getClass();
                                raiseEvent(MEDIA_UPDATED, updateSet);
                            } finally {
                                updateSet.refresh();
                            }
                        } finally {
                            Trace.endSection();
                        }
                    }
                    if (!added.isEmpty()) {
                        Trace.beginSection("MSMS EVENT_MEDIA_ADDED (" + added.size() + ")");
                        try {
                            PlainList pool = PooledMediaSet.POOL;
                            Collection values = added.values();
                            Iterable iterable = (Iterable) values;
                            PooledMediaSet mediaSet = (PooledMediaSet) CollectionsKt.removeLastOrNull(
                                    PooledMediaSet.POOL);
                            if (mediaSet != null) {
                                mediaSet.recycled = false;
                            } else {
                                mediaSet = new PooledMediaSet();
                            }
                            mediaSet.addAll(iterable);
                            added.clear();
                            try {
                                events.getClass();
                                raiseEvent(MEDIA_ADDED, mediaSet);
                            } finally {
                                mediaSet.refresh();
                            }
                        } finally {
                            Trace.endSection();
                        }
                    }
                    if (!added.isEmpty() || !removed.isEmpty()) {
                        continue;
                    }
                    if (!updated.isEmpty()) {
                        continue;
                    }
                    break;
                }
            } finally {
                // Reset in a finally so an exception from a listener doesn't leave later reporting
                // switched off.
                reportingChanges = false;
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Must be called on the main thread. Returns at once for a cancelled token, while the media
     * proxy is in use, where no request is made, or with a failed task for an unknown id.
     * Otherwise BackgroundTask runs on the value of executorHolder and gives a Boolean,
     * MediaStoreTaskCallback continues on the main handler with the registration ref, and
     * ResourceCloser closes what that ref holds once the task completes.
     */
    public final Task requestWriteMediaPermission(long mediaId, CancellationToken cancellationToken) {
        Preconditions.assertMainThread(this);
        if (cancellationToken.cancelled) {
            return Task.CANCELLED;
        }
        if (mediaManager.isUsingMediaProxy()) {
            return Task.COMPLETED;
        }
        BaseMediaInfo mediaInfo = (BaseMediaInfo) mediaInfoById.get(mediaId);
        if (mediaInfo == null) {
            String tag = LogConfig.TAG;
            String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String message = StringFormatter.wrapLong(mediaId, "requestWriteMediaPermissionAsync, media ",
                    " not found");
            Log.println(6, logTag, message);
            OwnerTrackingLock lock = Task.sharedLock;
            return TaskUtils.failedTask(Unit.class,
                    new IllegalArgumentException(StringFormatter.wrapLong(mediaId, "Media ", " not found.")));
        }
        ObjectRef registration = new ObjectRef();
        OwnerTrackingLock lock = Task.sharedLock;
        Object executor = executorHolder.getValue();
        Task task = TaskUtils.callOnExecutor(Boolean.class, (Executor) executor, cancellationToken,
                        new BackgroundTask(this, mediaInfo, mediaId, 1))
                .continueWith(Unit.class, mainHandler, cancellationToken,
                        new MediaStoreTaskCallback(this, cancellationToken, registration, mediaId, 0));
        task.onComplete(new ResourceCloser(registration, 4));
        return task;
    }

    public final void setMediaCache(ExtraMediaInfoStore store) {
        extraMediaInfoStore = store;
    }

    /**
     * A numeric id schedules a read of that media; a group key schedules each of the group's
     * frames; any other key does nothing.
     */
    @Override
    public final void setModifiedTime(String mediaId, long flags) {
        Preconditions.assertMainThread(this);
        Long number = StringsKt.toLongOrNull(mediaId);
        if (number != null) {
            scheduleMediaSync(number.longValue(), flags);
            return;
        }
        MediaInfo2 mediaInfo = (MediaInfo2) mediaInfoByKey.get(mediaId);
        if (mediaInfo != null && mediaInfo instanceof BurstGroup) {
            for (MediaItemDetails item : ((BurstGroup) mediaInfo).frames) {
                scheduleMediaSync(item.mediaId, flags);
            }
        }
    }

    /**
     * Changes the favorite flag of a media. An unknown id fails, and a media already in the wanted
     * state gives a succeeded task holding its current info with no write. Otherwise write
     * permission is asked for unless the media is excluded, SetFavoriteTask runs after it on the
     * background executor at TaskPriority.HIGHEST, and ReloadFavoriteTask maps the result to a
     * MediaInfo2 on the main handler. The map step uses CancellationToken.NONE, so it is not tied
     * to the caller's token.
     */
    public final Task setFavoriteMedia(long mediaId, boolean favorite, CancellationToken cancellationToken) {
        BaseMediaInfo mediaInfo = (BaseMediaInfo) mediaInfoById.get(mediaId);
        if (mediaInfo == null) {
            String tag = LogConfig.TAG;
            String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String message = StringFormatter.wrapLong(mediaId, "setFavoriteMediaAsync, media ", " not found");
            Log.println(6, logTag, message);
            OwnerTrackingLock lock = Task.sharedLock;
            return TaskUtils.failedTask(MediaInfo2.class,
                    new IllegalArgumentException(StringFormatter.wrapLong(mediaId, "Media ", " not found.")));
        }
        if (mediaInfo.isFavorite() == favorite) {
            OwnerTrackingLock lock = Task.sharedLock;
            return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, mediaInfo, null);
        }
        String tag = LogConfig.TAG;
        String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
        String message = "setFavoriteMediaAsync, start setting favorite of media " + mediaId + " to " + favorite;
        Log.println(3, logTag, message);
        Task permissionTask = MediaUtils.isExcluded(mediaInfo) ? Task.COMPLETED
                : requestWriteMediaPermission(mediaId, cancellationToken);
        Executor executor = getExecutor();
        TaskPriority taskPriority = TaskPriority.HIGHEST;
        SetFavoriteTask setFavoriteTask = new SetFavoriteTask(cancellationToken, mediaId, this, mediaInfo, favorite);
        Task resultTask = permissionTask
                .continueWithPriority(Unit.class, executor, taskPriority, cancellationToken, setFavoriteTask)
                .map(MediaInfo2.class, mainHandler, CancellationToken.NONE,
                        new ReloadFavoriteTask(this, mediaId, favorite));
        resultTask.onComplete(new SetFavoriteCallback(this, mediaId, favorite));
        return resultTask;
    }

    public final void setMediaStoreCache(DrareViaInfoStore mediaStoreCache) {
        this.mediaStoreCache = mediaStoreCache;
    }

    /**
     * Starts a full or incremental synchronization on the main thread. It returns without work
     * when reading media isn't granted, and without FLAG_FORCE_SYNC while no activity is started
     * it only sets fullSyncPending. The first run reads from time 0, later ones from lastSyncTime.
     * Current infos are copied into a new MediaExtras for the run, which is chained after syncTask
     * with MediaSyncTask on completion.
     */
    public final void synchronizeAll(long flags) {
        Preconditions.assertMainThread(this);
        if (!hasRequiredPermissions()) {
            String tag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "synchronize, permission of reading media is not granted yet");
            return;
        }
        MediaSource.DEFAULT_OPTIONS.getClass();
        if ((flags & MediaSourceEvents.FLAG_FORCE_SYNC) == 0L
                && ((Number) requireApplication().getProperty(GalleryApplication.startedActivityCountProperty))
                        .intValue() <= 0) {
            String tag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "synchronize, perform full synchronization when starting activity");
            fullSyncPending = true;
            return;
        }
        // firstSync is read here before being cleared below, and the value read goes to the task,
        // so only the first call that gets this far is treated as the first synchronization.
        boolean wasFirstSync = firstSync;
        long syncSince;
        if (!wasFirstSync) {
            syncSince = this.lastSyncTime;
        } else {
            syncSince = 0L;
        }
        if (syncSince < 0L) {
            String tag = LogConfig.TAG;
            String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String message = StringFormatter.wrapLong(syncSince, "synchronize, start (>=", ")");
            Log.println(5, logTag, message);
        } else {
            String tag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "synchronize, start");
        }
        AtomicLong counter = CollectionTracking.counter;
        // The task gets a pooled copy and the shared set is cleared, so ids added meanwhile belong
        // to the next synchronization.
        MutableLongSet changedIds = this.changedIds;
        MutableLongSet changedIdsCopy = ObjectPools.obtainCopy(changedIds);
        changedIds.clear();
        // A new table holding the same info objects as mediaInfoById, so the queued run has a
        // table of its own rather than the map the main thread keeps changing; performSynchronize
        // takes such a table as previousMedia.
        MediaExtras previousMedia = new MediaExtras();
        MediaExtras currentMedia = mediaInfoById;
        long[] keys = currentMedia.keys;
        Object[] values = currentMedia.values;
        long[] metadata = currentMedia.metadata;
        int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            int group = 0;
            while (true) {
                long slots = metadata[group];
                // Same group scan as in removeExtraMediaInfo, copying each filled slot's id and
                // value.
                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                    int slotCount = 8 - (~(group - lastGroup) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        if ((slots & 0xffL) < 128L) {
                            int index = (group << 3) + slot;
                            long mediaId = keys[index];
                            Object value = values[index];
                            int insertIndex = previousMedia.findInsertIndex(mediaId);
                            previousMedia.keys[insertIndex] = mediaId;
                            previousMedia.values[insertIndex] = value;
                        }
                        slots >>= 8;
                    }
                    if (slotCount != 8) {
                        break;
                    }
                }
                if (group == lastGroup) {
                    break;
                }
                group++;
            }
        }
        // The full timer is cancelled since this synchronization covers what it would start;
        // IS_FIRST_SYNCING is set before the work is queued.
        partialSyncTimer.cancel();
        setProperty(IS_FIRST_SYNCING, Boolean.TRUE);
        MediaEvents.Companion.getClass();
        PropertyKey configKey = MediaEvents.ENTRY_MEDIA_SET_OPTIONS;
        BaseComponent component = mediaManager;
        // Entry-set options and the first-sync policy are read now, on the main thread, so later
        // changes to them don't reach the queued run.
        MediaFilter4 entryConfig = (MediaFilter4) component.getProperty(configKey);
        LayoutMode entryMode = (LayoutMode) component.getProperty(MediaEvents.FIRST_SYNC_POLICY);
        firstSync = false;
        if (!syncTask.isDone()) {
            String tag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "synchronize, perform after current full synchronization");
        }
        // runAfter queues the work behind the previous syncTask at TaskPriority.DEFAULT with
        // CancellationToken.NONE.
        Task task = syncTask.runAfter(Unit.class, getExecutor(), TaskPriority.DEFAULT, CancellationToken.NONE,
                new MediaRefreshTask(this, wasFirstSync, entryMode, entryConfig, syncSince, previousMedia,
                        changedIdsCopy));
        task.onComplete(new MediaSyncTask(changedIdsCopy, syncSince, this));
        syncTask = task;
    }

    /**
     * Observes GalleryApplication.startedActivityCountProperty through a MediaStoreSyncListener;
     * the registration is tracked in mediaFileCache so onApplicationDetached ends it.
     */
    @Override
    public final void onApplicationAttached(GalleryApplication application) {
        mediaFileCache.track(PropertyObservers.observe(application, GalleryApplication.startedActivityCountProperty,
                new CallbackDispatcher(13, new MediaStoreSyncListener(this, 2))));
    }

    /**
     * Reads a set of media ids again. Without read permission or with no ids nothing happens.
     * Without FLAG_FORCE_SYNC while no activity is started, the ids are only queued: dropped if a
     * full synchronization is pending, otherwise kept in changedMediaIds for high priority or
     * invalidMediaIds. Otherwise the ids, the infos already known for them and a copy of
     * changedIds go to a MediaTaskRunner on the background executor, at TaskPriority.HIGH for
     * high-priority requests.
     */
    public final void synchronizePartial(MutableLongSet mediaIds, long flags) {
        if (!hasRequiredPermissions()) {
            String tag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "synchronize, permission of reading media is not granted yet");
            return;
        }
        if (mediaIds.getSize() == 0) {
            return;
        }
        AtomicLong counter = CollectionTracking.counter;
        // This pooled copy belongs to the call from here on: it is recycled at the end of the
        // deferred branch or handed to the background task and its continuation.
        MutableLongSet mediaIdsCopy = ObjectPools.obtainCopy(mediaIds);
        MediaSource.DEFAULT_OPTIONS.getClass();
        boolean highPriority;
        if ((flags & MediaSourceEvents.FLAG_HIGH_PRIORITY) != 0L) {
            highPriority = true;
        } else {
            highPriority = false;
        }
        if ((flags & MediaSourceEvents.FLAG_FORCE_SYNC) == 0L
                && ((Number) requireApplication().getProperty(GalleryApplication.startedActivityCountProperty))
                        .intValue() <= 0) {
            if (!fullSyncPending) {
                String tag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "synchronize, perform partial media synchronization when starting activity");
                MutableLongSet invalidIds = this.invalidMediaIds;
                MutableLongSet changedIds = this.changedMediaIds;
                if (highPriority) {
                    changedIds.addAll(mediaIdsCopy);
                    invalidIds.removeAll(mediaIdsCopy);
                } else {
                    // Low-priority ids already queued as high priority stay there and are not
                    // added to invalidMediaIds.
                    long[] elements = mediaIdsCopy.elements;
                    long[] metadata = mediaIdsCopy.metadata;
                    int lastGroup = metadata.length - 2;
                    if (lastGroup >= 0) {
                        int group = 0;
                        while (true) {
                            long slots = metadata[group];
                            if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                                int slotCount = 8 - (~(group - lastGroup) >>> 31);
                                for (int slot = 0; slot < slotCount; slot++) {
                                    if ((slots & 0xffL) < 128L) {
                                        long mediaId = elements[(group << 3) + slot];
                                        if (!changedIds.contains(mediaId)) {
                                            invalidIds.add(mediaId);
                                        }
                                    }
                                    slots >>= 8;
                                }
                                if (slotCount != 8) {
                                    break;
                                }
                            }
                            if (group == lastGroup) {
                                break;
                            }
                            group++;
                        }
                    }
                }
            } else {
                String tag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "synchronize, skip partial media synchronization and perform full synchronization when starting activity");
            }
            AtomicLong recycleCounter = CollectionTracking.counter;
            ObjectPools.recycle(mediaIdsCopy);
            return;
        }
        String mediaIdsString = mediaIdsCopy.toString();
        String tag = LogConfig.TAG;
        String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
        String message = StringFormatter.concat("synchronize, media ID(s): ", mediaIdsString, ", start");
        Log.println(3, logTag, message);
        TaskPriority taskPriority = highPriority ? TaskPriority.HIGH : TaskPriority.DEFAULT;
        MutableLongSet changedIds = this.changedIds;
        // The copy of changedIds is taken before the loop below removes the requested ids, so it
        // still contains them.
        MutableLongSet changedIdsCopy = ObjectPools.obtainCopy(changedIds);
        // knownMedia carries the current info of each requested id that is already known to the
        // background task; unknown ids are simply absent.
        LongSparseArray knownMedia = new LongSparseArray<>(mediaIdsCopy.getSize());
        long[] elements = mediaIdsCopy.elements;
        long[] metadata = mediaIdsCopy.metadata;
        int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            int group = 0;
            while (true) {
                long slots = metadata[group];
                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                    int slotCount = 8 - (~(group - lastGroup) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        if ((slots & 0xffL) < 128L) {
                            long mediaId = elements[(group << 3) + slot];
                            BaseMediaInfo mediaInfo = (BaseMediaInfo) mediaInfoById.get(mediaId);
                            if (mediaInfo != null) {
                                knownMedia.put(mediaId, mediaInfo);
                            }
                            changedIds.remove(mediaId);
                        }
                        slots >>= 8;
                    }
                    if (slotCount != 8) {
                        break;
                    }
                }
                if (group == lastGroup) {
                    break;
                }
                group++;
            }
        }
        OwnerTrackingLock lock = Task.sharedLock;
        // The continuation gets changedIdsCopy, mediaIdsCopy and the id string, the same values
        // that onMediaIdsSynchronized logs and recycles.
        TaskUtils.callWithExecutor(Unit.class, getExecutor(), taskPriority, CancellationToken.NONE,
                        new MediaTaskRunner(this, mediaIdsCopy, knownMedia, changedIdsCopy, mediaIdsString, 4))
                .addContinuation(new GalleryTask(this, changedIdsCopy, mediaIdsCopy, mediaIdsString, 12));
    }

    /**
     * Visits every value of mediaInfoByKey, burst groups included, until visitor returns false;
     * hidden media are skipped without reaching the visitor unless FLAG_INCLUDE_HIDDEN is set.
     * Returns true when the walk finished, so a visitor that returns false on the third item ends
     * it with false.
     */
    @Override
    public final boolean visitMedia(long flags, Function1 visitor) {
        Preconditions.assertMainThread(this);
        MediaSource.DEFAULT_OPTIONS.getClass();
        boolean includeHidden = (flags & MediaSource.FLAG_INCLUDE_HIDDEN) != 0L;
        for (Object value : mediaInfoByKey.values()) {
            MediaInfo2 mediaInfo = (MediaInfo2) value;
            if (MediaUtils.isHidden(mediaInfo) && !includeHidden
                    || (Boolean) visitor.invoke(mediaInfo)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Queues one media id for partial synchronization and arms partialSyncTimerNew. With a full
     * synchronization pending, requests without FLAG_FORCE_SYNC are dropped. A high-priority id
     * moves from invalidMediaIds into changedMediaIds; a normal one joins invalidMediaIds unless
     * either set already holds it, and an id already queued changes no timer.
     */
    public final void scheduleMediaSync(long mediaId, long flags) {
        if (fullSyncPending) {
            MediaSource.DEFAULT_OPTIONS.getClass();
            if ((MediaSourceEvents.FLAG_FORCE_SYNC & flags) == 0L) {
                String tag = LogConfig.TAG;
                String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                String message = StringFormatter.wrapLong(mediaId, "synchronize, skip synchronization of media ",
                        " because there is a pending full synchronization");
                Log.println(5, logTag, message);
                return;
            }
        }
        MediaSource.DEFAULT_OPTIONS.getClass();
        boolean highPriority;
        if ((flags & MediaSourceEvents.FLAG_HIGH_PRIORITY) != 0L) {
            highPriority = true;
        } else {
            highPriority = false;
        }
        if (highPriority) {
            if (!changedMediaIds.add(mediaId)) {
                return;
            }
            invalidMediaIds.remove(mediaId);
        } else if (changedMediaIds.contains(mediaId) || !invalidMediaIds.add(mediaId)) {
            return;
        }
        // A high-priority id sets the timer to -1 unless it already holds a negative delay, so it
        // replaces a pending 0 or 1000 ms; a normal id starts an idle timer at 0 and expedites a
        // pending positive delay such as onItemsChanged's 1000 ms, leaving 0 or -1 as they are.
        if (highPriority) {
            ScheduledRunnable timer = partialSyncTimerNew;
            if (!timer.scheduled) {
                timer.schedule(-1L);
                return;
            }
            if (timer.getDelayMillis() >= 0L) {
                partialSyncTimerNew.schedule(-1L);
                return;
            }
        } else {
            ScheduledRunnable timer = partialSyncTimerNew;
            if (!timer.scheduled) {
                timer.schedule(0L);
                return;
            }
            if (timer.getDelayMillis() > 0L) {
                partialSyncTimerNew.expedite();
            }
        }
    }

    /**
     * Must be called on the main thread. A cancelled token gives Task.CANCELLED and a finished
     * permission request Task.COMPLETED. Otherwise MediaSourceCallback runs on the main handler at
     * TaskPriority.HIGH, the token's cancellation is registered with a MediaTask holding the new
     * task, and ResourceCloser ends that registration when the task completes.
     */
    public final Task requestMediaPermissionAsync(CancellationToken cancellationToken) {
        Preconditions.assertMainThread(this);
        if (cancellationToken.cancelled) {
            return Task.CANCELLED;
        }
        if (permissionRequestDone) {
            return Task.COMPLETED;
        }
        ObjectRef registration = new ObjectRef();
        OwnerTrackingLock lock = Task.sharedLock;
        Task task = TaskUtils.callWithPriority(Unit.class, mainHandler, TaskPriority.HIGH, cancellationToken,
                new MediaSourceCallback(this, 1));
        registration.element = cancellationToken.register(new MediaTask(6, this, task));
        task.onComplete(new ResourceCloser(registration, 3));
        return task;
    }

    /**
     * Returns the MediaStore id of a content URI as a string, or null. Files and downloads URIs
     * count only with an image/ or video/ MIME type; images, video and proxy files URIs count with
     * any type; any other URI is matched against the images and video URIs of its own volume. An
     * exception, such as ContentUris.parseId rejecting a non-numeric last segment, gives null. An
     * images URI of volume "external" ending in 42 gives "42".
     */
    @Override
    public final String resolveMediaPath(Uri uri, String mimeType) {
        String uriString = uri.toString();
        try {
            String[] fileUriStrings = BASE_FILE_CONTENT_URI_STRINGS;
            for (String prefix : fileUriStrings) {
                if (StringsKt.startsWith(uriString, prefix, false)) {
                    if (mimeType != null && (StringsKt.startsWith(mimeType, "image/", false)
                            || StringsKt.startsWith(mimeType, "video/", false))) {
                        return String.valueOf(ContentUris.parseId(uri));
                    }
                    return null;
                }
            }
            String[] downloadsUriStrings = DOWNLOADS_URI_STRINGS;
            for (String prefix : downloadsUriStrings) {
                if (StringsKt.startsWith(uriString, prefix, false)) {
                    if (mimeType != null && (StringsKt.startsWith(mimeType, "image/", false)
                            || StringsKt.startsWith(mimeType, "video/", false))) {
                        return String.valueOf(ContentUris.parseId(uri));
                    }
                    return null;
                }
            }
            String[] imagesUriStrings = IMAGES_URI_STRINGS;
            for (String prefix : imagesUriStrings) {
                if (StringsKt.startsWith(uriString, prefix, false)) {
                    return String.valueOf(ContentUris.parseId(uri));
                }
            }
            String[] videoUriStrings = VIDEO_URI_STRINGS;
            for (String prefix : videoUriStrings) {
                if (StringsKt.startsWith(uriString, prefix, false)) {
                    return String.valueOf(ContentUris.parseId(uri));
                }
            }
            if (StringsKt.startsWith(uriString, PROXY_FILES_STRING, false)) {
                return String.valueOf(ContentUris.parseId(uri));
            }
            // MediaStore.getVolumeName reads the volume from the URI path, so URIs of volumes
            // other than the ones above can still match here.
            String volumeName = MediaStore.getVolumeName(uri);
            String tag = LogConfig.TAG;
            Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "getMediaIdOrNull, volumeName: " + volumeName);
            String volumeImagesUri = MediaStore.Images.Media.getContentUri(volumeName).toString();
            if (StringsKt.startsWith(uriString, volumeImagesUri, false)) {
                return String.valueOf(ContentUris.parseId(uri));
            }
            String volumeVideoUri = MediaStore.Video.Media.getContentUri(volumeName).toString();
            if (StringsKt.startsWith(uriString, volumeVideoUri, false)) {
                return String.valueOf(ContentUris.parseId(uri));
            }
            return null;
        } catch (Throwable e) {
        }
        return null;
    }

    // ---- Members under the names other classes use ----

    /** The media store's files URI that the source queries. */
    public static final Uri BASE_URI = BASE_FILE_CONTENT_URI;
    public static final Uri CONTENT_URI = BASE_FILE_CONTENT_URI;
    public static final Uri FILES_URI = BASE_FILE_CONTENT_URI;
    /** The media proxy's volume URI, under which new media are inserted through the proxy. */
    public static final Uri MEDIA_PROXY_VOLUME_URI = PROXY_VOLUME_URI;

    /** Media infos by media id (mediaInfoByKey). */
    public final HashMap mediaById;
    /**
     * The same HashMap as mediaById, assigned in the constructor.
     */
    public final HashMap mediaByKey;
    public final HashMap mediaTable;
    /** Media waiting for write permission: media id to its waiting task context or list of them. */
    public final LongSparseArray writeRequestMedia;
    /**
     * The same LongSparseArray as writeRequestMedia, waitingMediaTasksB.
     */
    public final LongSparseArray pendingWriteRequests;
    /** Media ids queued for the next write-permission request, in request order. */
    public final ArrayDeque writeRequestQueue;
    /**
     * The same deque as writeRequestQueue, mediaFileCacheLru.
     */
    public final ArrayDeque pendingWriteMediaIds;
    /** Asks the user for write permission of the queued media (reportTimer). */
    public final ScheduledRunnable writeRequestTask;
    /** Whether a write-permission request is being shown to the user. */
    public boolean writeRequestPending;
    /** Media whose file could not be opened; opening one of them again fails into a sync. */
    public final MutableLongSet inaccessibleMediaSet = new MutableLongSet();
    /** The source's handler, for continuations that run on its thread. */
    public final android.os.Handler scheduler;
    /** Runs continuations on the source's thread. */
    public final Executor completionExecutor;
    /** The folder, below the storage root, that takes the gallery's trashed and hidden files. */
    public final LazyPreferences trashDirName;
    /** Relative-path prefixes by which media are told apart: hidden, camera, screenshots, download. */
    public final LazyPreferences hiddenPathPrefix;
    public final LazyPreferences cameraPathPrefix;
    public final LazyPreferences screenshotsPathPrefix;
    public final LazyPreferences downloadPathPrefix;

    /** Runs function with a media store client over the media provider (or the proxy); see runQuery. */
    public final Object queryWithUri(Function1 function) {
        return runQuery(function);
    }

    /**
     * Another name for runQuery, with the same URI choice and result.
     */
    public final Object withClient(Function1 function) {
        return runQuery(function);
    }

    /** Runs action with a client of the provider that uri names; null when there is none. */
    public final Object runWithUri(Uri uri, Function1 action) {
        return accessContentProvider(uri, action);
    }

    /** Raises the events of the media changes collected so far, before work that relies on them. */
    public final void flush() {
        // Called from inside an event listener this returns at once, because reportingChanges is
        // set; the running reporting loop raises the changes instead.
        reportChangedMedia();
    }

    /**
     * Delegates to onMediaInfoRemoved; see there for the events it records.
     */
    public final void onMediaRemoved(MutableLongSet removedMediaIds) {
        onMediaInfoRemoved(removedMediaIds);
    }

    /** Reads the given media again at once, so that their listeners learn of the change. */
    public final void notifyMediaChanged(MutableLongSet mediaIds) {
        // FLAG_FORCE_SYNC skips the wait for a started activity, and FLAG_HIGH_PRIORITY makes the
        // background read run at TaskPriority.HIGH.
        syncMediaIds(mediaIds, MediaSourceEvents.FLAG_FORCE_SYNC | MediaSourceEvents.FLAG_HIGH_PRIORITY);
    }

    /**
     * applyMediaItems and updateMedia both pass straight to onMediaInfoAddedOrUpdated,
     * keepCachedState included.
     */
    public final void applyMediaItems(PlainList mediaInfoList, boolean keepCachedState) {
        onMediaInfoAddedOrUpdated(mediaInfoList, keepCachedState);
    }

    public final void updateMedia(PlainList mediaInfoList, boolean keepCachedState) {
        onMediaInfoAddedOrUpdated(mediaInfoList, keepCachedState);
    }

    /**
     * Delegates to copyMediaInfo, so it returns a new info built from mediaInfo, and bit 2 of
     * flags decides whether map goes into it.
     */
    public static BaseMediaInfo updateMediaInfo(MediaStoreMediaSource source, BaseMediaInfo mediaInfo, HashMap map,
            int flags) {
        return copyMediaInfo(source, mediaInfo, map, flags);
    }

    /**
     * Another name for yieldIfNeeded, with the same 800 ms rule.
     */
    public static final boolean throttleIfNeeded(LongRef lastYieldTime, MediaStoreMediaSource source, long now) {
        return yieldIfNeeded(lastYieldTime, source, now);
    }

    /**
     * performSynchronize under another name; the arguments pass through unchanged.
     */
    public static final Unit synchronizeMedia(MediaStoreMediaSource source, boolean fullSync, LayoutMode entryMode,
            MediaFilter4 entryConfig, long syncTime, MediaExtras previousMedia, MutableLongSet changedIds,
            TaskContext taskControl) {
        return performSynchronize(source, fullSync, entryMode, entryConfig, syncTime, previousMedia, changedIds,
                taskControl);
    }

    /**
     * Reads and writes the same field as getMediaCache and setMediaCache.
     */
    public final ExtraMediaInfoStore getExtraMediaInfoStore() {
        return extraMediaInfoStore;
    }

    public final void setExtraMediaInfoStore(ExtraMediaInfoStore store) {
        extraMediaInfoStore = store;
    }

    /** The executor of the source's background work (synchronization, edits, new media). */
    public final Executor getBackgroundExecutor() {
        return getExecutor();
    }

    /**
     * These three, like getBackgroundExecutor, return the one executor from executorSupplier.
     */
    public final Executor getWorkerExecutor() {
        return getExecutor();
    }

    public final Executor getTaskExecutor() {
        return getExecutor();
    }

    public final Executor getCreationExecutor() {
        return getExecutor();
    }

    /** Whether the source has started synchronizing, which partial synchronizations wait for. */
    public final boolean isStarted() {
        return !firstSync;
    }

    /** Synchronizes all media now, or after delayMs when it is positive. */
    public final void scheduleSync(long delayMs) {
        // A delay of 0 or less calls synchronizeAll without FLAG_FORCE_SYNC, so with no started
        // activity it only sets fullSyncPending; a positive delay such as 500 arms
        // partialSyncTimer instead.
        if (delayMs > 0L) {
            partialSyncTimer.schedule(delayMs);
            return;
        }
        synchronizeAll(0L);
    }

    /**
     * Forgets what the last synchronization saw, after the media permissions changed: observers
     * are registered if they were not yet allowed, and the next synchronization reads every
     * media again.
     */
    public final void invalidate() {
        // Must be called on the main thread. lastSyncTime 0 makes the next synchronization read
        // from time 0, and the timer armed with delay 0 starts it.
        Preconditions.assertMainThread(this);
        registerContentObservers();
        lastSyncTime = 0L;
        partialSyncTimer.schedule(0L);
    }

    /** Asks for write permission of the media that uri names, as making it visible needs. */
    public final Task setVisibleAsync(Uri uri, CancellationToken cancellationToken) {
        // ContentUris.parseId throws NumberFormatException for a URI whose last segment isn't a
        // number, and that exception reaches the caller rather than a failed task.
        return requestWriteMediaPermission(ContentUris.parseId(uri), cancellationToken);
    }

    /** Asks for write permission of a media before it is moved into the hidden folder. */
    public final Task prepareHidingMediaAsync(long mediaId, CancellationToken cancellationToken) {
        return requestWriteMediaPermission(mediaId, cancellationToken);
    }

    /** A task that completes once the first synchronization of the source has ended. */
    public final Task waitForSynchronizationAsync(CancellationToken cancellationToken) {
        Preconditions.assertMainThread(this);
        OwnerTrackingLock lock = Task.sharedLock;
        // Runs the same MediaSourceCallback as requestMediaPermissionAsync, but without its early
        // returns for a cancelled token or a finished request and without a cancellation
        // registration.
        return TaskUtils.callWithPriority(Unit.class, mainHandler, TaskPriority.HIGH, cancellationToken,
                new MediaSourceCallback(this, 1));
    }

    // ---- Bodies of the task steps that other classes create for this source ----

    /** End of a synchronization of some media ids: logs how it ended and returns its id sets. */
    public static void onMediaIdsSynchronized(Task task, MediaStoreMediaSource source, MutableLongSet changedIds,
            MutableLongSet mediaIds, String mediaIdsString) {
        String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
        // An error is logged with its stack trace and takes precedence over cancellation.
        if (task.getError() != null) {
            Log.e(logTag, "synchronize, media ID(s): " + mediaIdsString + ", failed", task.getError());
        } else if (task.isCancelled()) {
            Log.println(5, logTag, "synchronize, media ID(s): " + mediaIdsString + ", cancelled");
        } else {
            Log.println(3, logTag, "synchronize, media ID(s): " + mediaIdsString + ", complete");
        }
        // Both pooled sets go back to the pool here, so neither may be used after this call.
        ObjectPools.recycle(changedIds);
        ObjectPools.recycle(mediaIds);
    }

    /**
     * Whether the extra info stored under mediaId belongs to no media any more, during the
     * check after a full synchronization: ids that the synchronization did not find.
     */
    public static boolean isExtraMediaInfoObsolete(MediaStoreMediaSource source, LongRef lastYieldTime,
            MutableLongSet queriedIds, String mediaId) {
        // Yields first, keeping the removal check within the 800 ms rule; keys that aren't numbers
        // count as not obsolete and keep their info. With queriedIds holding only 5, key "7" is
        // obsolete and "5" is not.
        yieldIfNeeded(lastYieldTime, source, SystemClock.elapsedRealtime());
        Long id = StringsKt.toLongOrNull(mediaId);
        return id != null && !queriedIds.contains(id.longValue());
    }

    /**
     * Whether the gallery may already write the media without asking the user: it manages media,
     * made the media itself, or holds a write grant for its URI.
     */
    public static boolean hasWritePermission(MediaStoreMediaSource source, BaseMediaInfo mediaInfo) {
        Context context = source.requireApplication();
        // MediaStore.canManageMedia reports the manage-media special access; without it, the
        // item's own write access or a URI write grant checked for this process's pid and uid
        // decides.
        if (MediaStore.canManageMedia(context) || mediaInfo.hasWriteAccess()) {
            return true;
        }
        return context.checkUriPermission(mediaInfo.getUri(), android.os.Process.myPid(), android.os.Process.myUid(),
                android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gives up a permission request of the source that was cancelled: its waiting task context
     * leaves the queue and is cancelled.
     */
    public static void cancelPermissionRequest(MediaStoreMediaSource source, Task task) {
        ArrayList waiting = source.pendingMediaList;
        if (waiting == null) {
            return;
        }
        // Iterator.remove lets entries leave during the walk without a
        // ConcurrentModificationException; every entry whose task matches is removed and
        // cancelled, not only the first.
        Iterator iterator = waiting.iterator();
        while (iterator.hasNext()) {
            TaskContext taskControl = (TaskContext) iterator.next();
            if (taskControl.task == task) {
                iterator.remove();
                taskControl.cancel();
            }
        }
    }
}
