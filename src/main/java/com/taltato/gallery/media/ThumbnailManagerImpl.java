/*
 * Serves gallery thumbnails. It turns a media item, a ThumbnailSize and a position into a cache
 * key, looks the thumbnail up in the ThumbnailLoader memory caches, and otherwise starts an
 * asynchronous load or decode whose result is finished on the component's handler.
 * decodeThumbnailAsync is the main entry: it checks the flag combination, tries the memory cache,
 * then chains the loader's task into a ThumbnailTaskAction on the decoding dispatcher executor, or
 * with FLAG_NO_CACHE goes straight to decodeThumbnailFromMediaAsync. Pixel bounds for each size
 * are read from resources in onFirstInitialize, which also clears every cached thumbnail when the
 * stored thumbnails version is not 1. Focus points come from media extras, from promotedPoints or
 * from the face component, and the maps of waiting requests and running decodes are guarded by
 * OwnerTrackingLocks that the constructor also exposes under alias names.
 */
package com.taltato.gallery.media;

import app.util.MediaFocusChecker;
import app.util.MediaUtils;

import app.protobuf.ThumbnailSizeCalculator;

import app.util.StringFormatter;

import app.errors.IllegalStateHandler;

import app.core.BaseComponent;
import app.core.LazyComponent;
import app.core.SwitchThunk;

import app.entry.callbacks.CallbackDispatcher;
import app.entry.callbacks.ResourceCloser;

import app.gallery.filter.BackgroundTask;
import app.gallery.filter.MediaProcessingTask;
import app.gallery.filter.TaskResultHandler;

import app.media2.MediaSetState;
import com.taltato.gallery.media.ThumbnailSupplier;
import app.media2.ThumbnailTaskAction;
import app.media2.ThumbnailTask;
import app.media2.ExtendedMediaInfo;
import app.media2.ThumbnailCleanupTask;
import app.media2.ThumbnailDecodeTask;
import app.media2.FaceEvents;
import app.media2.FaceManager;
import app.media2.ThumbnailRequestKey;
import app.media2.ThumbnailSize;
import app.media2.MediaInfo2;
import app.media2.ExtendedMediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaContainer;
import app.media2.MediaEvents;
import app.media2.ThumbnailDiskCache;
import app.media2.ThumbnailLoader;
import app.media2.LazyInitSupplier;
import app.media2.MultiBitmapThumbnail;
import app.media2.MediaInfoHelper;
import app.media2.MediaKeyIds;
import app.media2.MediaInfoWithSize;

import app.property.PropertyKey;

import com.taltato.gallery.GalleryApplication;

import app.task.OwnerTrackingLock;
import app.task.ScheduledRunnable;
import app.task.Task;
import app.task.TaskPriority;
import app.task.TaskState;
import app.task.CancellationToken;

import app.collection.CloseableCollection;
import app.collection.PlainList;
import app.collection.Size2;
import app.collection.TaskUtils;

import android.preference.PreferenceManager;

import kotlin.Unit;
import app.lazy.LazyPreferences;
import app.core.UnexpectedFragmentException;

import app.protobuf.Preconditions;
import kotlin.jvm.internal.Ref.ObjectRef;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.util.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final public class ThumbnailManagerImpl extends BaseComponent implements MediaSetState {
    /**
     * Extras keys that getThumbnailTdc reads: the value itself and the three values it is checked
     * against. The list's size of four also sets the starting capacity of pendingTasks.
     */
    public static final List tmTdcKeys = Preconditions.listOf(new String[]{"tm.tdc", "tm.tdc.dataSize", "tm.tdc.modifiedTime",
            "tm.tdc.version"});
    public static final List thumbManagerTdcKeys = Preconditions.listOf(new String[]{"thumbManager.tdc", "thumbManager.tdc.dataSize",
            "thumbManager.tdc.modifiedTime", "thumbManager.tdc.version"});
    /** The thumbnail sizes the manager serves. */
    public static final List entries = ThumbnailSize.ENTRIES;
    public static final ThreadLocal decodeStateLocal = new ThreadLocal<>();
    public static final ThreadLocal scratchLocal1 = new ThreadLocal<>();
    public static final ThreadLocal scratchLocal2 = new ThreadLocal<>();
    public static final Rect thumbnailBounds = new Rect(0, 0, 32, 32);
    public static final ThreadLocal scratchLocal3 = new ThreadLocal<>();
    /**
     * Holds the handle registered in onApplicationAttached. onApplicationDetached closes it and
     * installs a new, empty collection so the next attach can track again.
     */
    public CloseableCollection subscriptions = new CloseableCollection();
    public PlainList cacheCallback;
    /**
     * Set from ACTIVE_COUNT > 0 on attach and cleared on detach; volatile, so a write is visible
     * to every thread that reads it.
     */
    volatile public boolean isCacheEnabled;
    final public LazyComponent lazyMediaFilter;
    final public LazyComponent lazyDiskCacheInit;
    /**
     * Per-side caps in pixels for the medium, small and micro kinds, in that order;
     * computeThumbnailSize scales a result down to them. All stay 0 until onFirstInitialize.
     */
    public int miniThumbMaxSize;
    public int smallThumbMaxSize;
    public int microThumbMaxSize;
    final public HashMap fallbackCache;
    /**
     * One key map per ThumbnailSize ordinal, each mapping a MediaKey to the shared key for
     * position 1. The maps are created on first use by getThumbnailKey or deriveThumbnailKey and
     * are guarded by memoryCacheLock.
     */
    final public HashMap[] sizedThumbnailMaps;
    final public OwnerTrackingLock memoryCacheLock;
    final public LazyPreferences lazyBitmapPool;
    /**
     * Stays null until onFirstInitialize. Every path here checks for null and degrades instead of
     * failing: no memory hit, a load step that succeeds with a null thumbnail, or false from
     * promoteThumbnail.
     */
    public ThumbnailLoader thumbnailCache;
    final public LazyPreferences lazyDecodeHolder;
    final public Semaphore decodeSemaphore;
    public HashSet pendingKeys;
    final public HashMap pendingDecodes;
    public final LazyPreferences thumbExecutorLazy;
    public final LazyPreferences thumbDecodingExecutorLazy;
    final public OwnerTrackingLock pendingLock;
    final public HashMap pendingRequests;
    final public HashMap negativeCache;
    final public OwnerTrackingLock negativeCacheLock;
    final public ArrayList pendingTasks;
    /**
     * Runs a ThumbnailCleanupTask; applyFocusPoint schedules it 500 ms ahead each time it stores a
     * newly computed point.
     */
    final public ScheduledRunnable delayedRunner;
    final public Semaphore pendingSemaphore;
    /**
     * Focus points already computed, keyed by MediaKey. applyFocusPoint checks it before asking
     * the face component, and adds each point it computes.
     */
    final public HashMap promotedPoints;
    /**
     * Spare PointF objects; applyFocusPoint pops one before allocating a new one.
     */
    final public Stack pointPool;
    public ScheduledRunnable pendingTask;
    /**
     * The five bounding boxes used by computeThumbnailSize. Each is square once read from
     * resources and 0 by 0 before that.
     */
    public Size smallThumbSize;
    public Size mediumThumbSize;
    public Size tinyThumbSize;
    public Size largeThumbSize;
    public Size hugeThumbSize;
    final public AtomicLong requestCounter;
    /**
     * Published as the tm.decoding trace counter. It rises on both the cached and the no-cache
     * decode paths, and within this class it falls only when a priority-flag conflict aborts a
     * request.
     */
    final public AtomicLong decodeCounter;

    public ThumbnailManagerImpl() {
        // Entries start null; the key methods create each size's map lazily under memoryCacheLock.
        sizedThumbnailMaps = new HashMap[ThumbnailSize.COUNT];
        memoryCacheLock = new OwnerTrackingLock(true);
        lazyMediaFilter = new LazyComponent(this, FaceManager.class, new ThumbnailSupplier(this, 0));
        decodeSemaphore = new Semaphore(1);
        lazyBitmapPool = new LazyPreferences(new LazyInitSupplier(2));
        lazyDiskCacheInit = new LazyComponent(this, MediaEvents.class, new ThumbnailSupplier(this, 1));
        pendingDecodes = new HashMap<>();
        pendingLock = new OwnerTrackingLock(true);
        pendingSemaphore = new Semaphore(1);
        pendingRequests = new HashMap<>();
        lazyDecodeHolder = new LazyPreferences(new LazyInitSupplier(3));
        pointPool = new Stack<>();
        delayedRunner = new ScheduledRunnable(new ThumbnailCleanupTask(this, 1));
        // The capacity equals the number of tdc extras keys, four; extrasBuffer refers to this
        // same list.
        pendingTasks = new ArrayList<>(tmTdcKeys.size());
        // Placeholder sizes until onFirstInitialize replaces them with boxes read from resources.
        smallThumbSize = new Size(0, 0);
        mediumThumbSize = new Size(0, 0);
        largeThumbSize = new Size(0, 0);
        tinyThumbSize = new Size(0, 0);
        hugeThumbSize = new Size(0, 0);
        requestCounter = new AtomicLong();
        decodeCounter = new AtomicLong();
        thumbDecodingExecutorLazy = new LazyPreferences(new LazyInitSupplier(4));
        promotedPoints = new HashMap<>();
        fallbackCache = new HashMap<>();
        negativeCacheLock = new OwnerTrackingLock(true);
        negativeCache = new HashMap<>();
        thumbExecutorLazy = new LazyPreferences(new LazyInitSupplier(5));
        // Each alias refers to the same object as its source. Locking requestLock or loadLock
        // locks pendingLock, decodeLock and decodeTasksLock are negativeCacheLock, and the maps
        // and the semaphore are shared the same way. These lines must follow the assignments
        // above, or the aliases would copy null.
        extrasBuffer = pendingTasks;
        requestLock = pendingLock;
        pendingCallbacks = negativeCache;
        loadLock = pendingLock;
        loadTasks = pendingDecodes;
        decodeLock = negativeCacheLock;
        decodeTasksLock = negativeCacheLock;
        decodeTasks = fallbackCache;
        smallDecodeSemaphore = pendingSemaphore;
        mediaManagerLazy = lazyDiskCacheInit;
    }

    /** The media manager (lazyDiskCacheInit, the MediaEvents component). */
    public final LazyComponent mediaManagerLazy;

    // ---- Members under the names the decode tasks use ----
    // The screen-size path keeps its waiters in pendingRequests and its running decodes in
    // pendingDecodes, both under pendingLock; the small path keeps them in negativeCache and
    // fallbackCache under negativeCacheLock.
    public final OwnerTrackingLock requestLock;
    public final HashMap pendingCallbacks;
    public final OwnerTrackingLock loadLock;
    public final HashMap loadTasks;
    public final OwnerTrackingLock decodeLock;
    public final OwnerTrackingLock decodeTasksLock;
    public final HashMap decodeTasks;
    public final Semaphore smallDecodeSemaphore;

    /**
     * getLogTag, getLogName and getName all return the component name.
     */
    public final String getLogTag() {
        return getComponentName();
    }

    public final String getLogName() {
        return getComponentName();
    }

    public final String getName() {
        return getComponentName();
    }

    /**
     * thumbnailRequest, buildThumbnailKey, createRequest and createThumbnailRequest all delegate
     * to getThumbnailKey. For position 1 they return the shared instance cached per size; for any
     * other position they return a new key.
     */
    public final MediaInfoWithSize thumbnailRequest(MediaInfo2 mediaInfo, ThumbnailSize size, int position) {
        return getThumbnailKey(mediaInfo, size, position);
    }

    public final MediaInfoWithSize buildThumbnailKey(MediaInfo2 mediaInfo, ThumbnailSize size, int position) {
        return getThumbnailKey(mediaInfo, size, position);
    }

    /**
     * Delegates to applyFocusPoint, as applyThumbnail does. Passing true for ignoreStoredPoint
     * skips both the resolved flag and the stored focus extras.
     */
    public final void applyThumbnailPosition(MediaInfo2 mediaInfo, MultiBitmapThumbnail thumbnail, boolean ignoreStoredPoint) {
        applyFocusPoint(mediaInfo, thumbnail, ignoreStoredPoint);
    }

    public final MediaInfoWithSize createRequest(MediaInfo2 mediaInfo, ThumbnailSize size, int position) {
        return getThumbnailKey(mediaInfo, size, position);
    }

    /** createRequest under the name the photo decode uses. */
    public final MediaInfoWithSize createThumbnailRequest(MediaInfo2 mediaInfo, ThumbnailSize size, int position) {
        return getThumbnailKey(mediaInfo, size, position);
    }

    public final void applyThumbnail(MediaInfo2 mediaInfo, MultiBitmapThumbnail thumbnail, boolean ignoreStoredPoint) {
        applyFocusPoint(mediaInfo, thumbnail, ignoreStoredPoint);
    }

    /** The executor that decodes video thumbnails. */
    public final Executor getVideoDecodeExecutor() {
        return getThumbExecutor();
    }

    /**
     * Whether nobody waits for the video request any more: video decodes keep their waiters in
     * negativeCache (see the decode maps below).
     */
    public static final boolean isRequestCancelled(ThumbnailManagerImpl impl, ThumbnailRequestKey request) {
        return isNotNegativeRequest(impl, request);
    }

    /** Publishes how many thumbnail decodes are running, after one ended or was dropped. */
    public final void refreshState() {
        // The value is the sum of both decode maps. For example, 3 entries in pendingDecodes and 2
        // in fallbackCache trace as 5.
        Trace.setCounter("tm.decodeTasks", pendingDecodes.size() + fallbackCache.size());
    }

    /** The reusable list of extras entries that a decode writes back (the four tdc values). */
    public final ArrayList extrasBuffer;
    /** The handler that decode continuations run on. */
    public final Handler dispatcher = handler;

    /** The stored dominant colour of the media's thumbnail, 0 while none is stored for its content. */
    public final int getThumbnailVersion(MediaInfo2 mediaInfo) {
        return getThumbnailTdc(mediaInfo);
    }

    /** The size a thumbnail of the given kind has for content of the given size. */
    public final Size getThumbnailDimension(int contentWidth, int contentHeight, ThumbnailSize size) {
        return computeThumbnailSize(contentWidth, contentHeight, size);
    }

    public final MultiBitmapThumbnail getThumbnail(MediaInfo2 mediaInfo, ThumbnailSize size, int position, long flags) {
        return getCachedThumbnail(mediaInfo, size, position, flags);
    }

    /**
     * Returns true when pendingRequests has no waiter list under this request. The lookup runs
     * under pendingLock, which the finally block releases even if the lookup throws.
     */
    public static final boolean isNotPendingRequest(ThumbnailManagerImpl impl, ThumbnailRequestKey request) {
        OwnerTrackingLock lock = impl.pendingLock;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        boolean notPending;
        try {
            if ((PlainList) impl.pendingRequests.get(request) == null) {
                impl.getComponentName();
                notPending = true;
            } else {
                notPending = false;
            }
        } finally {
            lock.unlock();
        }
        return notPending;
    }

    /**
     * Same check as isNotPendingRequest, but it looks in negativeCache under negativeCacheLock,
     * the maps the small and video decodes use.
     */
    public static final boolean isNotNegativeRequest(ThumbnailManagerImpl impl, ThumbnailRequestKey request) {
        OwnerTrackingLock lock = impl.negativeCacheLock;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        boolean notNegative;
        try {
            if ((PlainList) impl.negativeCache.get(request) == null) {
                impl.getComponentName();
                notNegative = true;
            } else {
                notNegative = false;
            }
        } finally {
            lock.unlock();
        }
        return notNegative;
    }

    @Override
    public final void onApplicationDetached(GalleryApplication application) {
        Preconditions.checkNotNullParameter(application, "application");
        subscriptions.close();
        subscriptions = new CloseableCollection();
        // Caching reads as disabled until the next attach recomputes it from ACTIVE_COUNT.
        this.isCacheEnabled = false;
    }

    @Override
    public final void onFirstInitialize() {
        // The ThumbnailLoader is created before the version check because the clearing branch
        // below reads thumbnailCache; both lazy components are initialized before any size is
        // read.
        this.requireApplication();
        this.thumbnailCache = new ThumbnailLoader(this);
        this.lazyDiskCacheInit.initialize();
        this.lazyMediaFilter.initialize();
        // Each box is square, with one resource dimension giving both width and height; the other
        // resources give the per-side caps.
        Resources resources = this.requireApplication().getResources();
        int pixelSize = resources.getDimensionPixelSize(2131166447);
        this.smallThumbSize = new Size(pixelSize, pixelSize);
        this.smallThumbMaxSize = resources.getDimensionPixelSize(2131166448);
        pixelSize = resources.getDimensionPixelSize(2131166449);
        this.mediumThumbSize = new Size(pixelSize, pixelSize);
        this.miniThumbMaxSize = resources.getDimensionPixelSize(2131166450);
        pixelSize = resources.getDimensionPixelSize(2131166451);
        this.largeThumbSize = new Size(pixelSize, pixelSize);
        pixelSize = resources.getDimensionPixelSize(2131166452);
        this.tinyThumbSize = new Size(pixelSize, pixelSize);
        this.microThumbMaxSize = resources.getDimensionPixelSize(2131166453);
        pixelSize = resources.getDimensionPixelSize(2131166454);
        this.hugeThumbSize = new Size(pixelSize, pixelSize);
        Context context = this.requireApplication();
        // Opens the default shared preferences file; mode 0 is Context.MODE_PRIVATE.
        SharedPreferences preferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), 0);
        // A missing key reads as 0, so a first run takes the clearing branch, as does any stored
        // value other than 1. That branch logs at warning level, priority 5.
        int version = preferences.getInt("ThumbnailManager.thumbnails_version", 0);
        if (version != 1) {
            Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "onInitialize, version of thumbnails has been updated, clear all thumbnails");
            // The new version is stored before anything is cleared. apply() writes it
            // asynchronously, but later reads already return 1, so this branch runs once per
            // version mismatch.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("ThumbnailManager.thumbnails_version", 1);
            editor.apply();
            // Both memory caches are emptied on this thread. Each disk decoder then gets a
            // SwitchThunk queued on its own executor at HIGHEST priority, and those tasks are not
            // awaited.
            ThumbnailLoader cache = this.thumbnailCache;
            if (cache != null) {
                Log.println(5, TaskUtils.galleryTag("ThumbnailCache"), "clear");
                cache.smallSizeCache.clear();
                cache.fullSizeCache.clear();
                ThumbnailDiskCache[] decoders = cache.decoders;
                int i2 = 0;

                for(int length = decoders.length; i2 < length; ++i2) {
                    ThumbnailDiskCache decoder = decoders[i2];
                    ExecutorService executorService = decoder.executor;
                    Preconditions.checkNotNullExpressionValue(executorService, "executor");
                    TaskUtils.callWithPriority(Unit.class, executorService, TaskPriority.HIGHEST, CancellationToken.EMPTY, new SwitchThunk(9, decoder));
                }
            }
        }

    }

    /**
     * For the first three kinds, the content is fitted into that kind's box, and if either side of
     * the result exceeds the kind's cap, it is passed to scaleToFit with a square of the cap. For
     * example, a fitted 300 by 150 with a cap of 200 becomes scaleToFit(300, 150, 200, 200).
     */
    public final Size computeThumbnailSize(int img_width, int img_height, ThumbnailSize sizeType) {
        Preconditions.checkNotNullParameter(sizeType, "size");
        Size result;
        // The switch uses the enum ordinal, so reordering ThumbnailSize changes which box each
        // kind gets. Ordinal 0 uses the tiny box and micro cap, 1 the small box and small cap, 2
        // the medium box and mini cap, 3 the huge box and 4 the large box; the last two have no
        // cap.
        switch (sizeType.ordinal()) {
            case 0:
                int boundWidth0 = this.tinyThumbSize.getWidth();
                int boundHeight0 = this.tinyThumbSize.getHeight();
                Size2 out2 = new Size2();
                ThumbnailSizeCalculator.calculateFitSize(img_width, img_height, boundWidth0, boundHeight0, out2, true);
                result = new Size(out2.width, out2.height);
                // 微缩略图,比较的是微缩略图的最大阈值
                if (result.getWidth() > this.microThumbMaxSize || result.getHeight() > this.microThumbMaxSize) {
                    int overflowWidth = result.getWidth();
                    int overflowHeight = result.getHeight();
                    int boundSize0 = this.microThumbMaxSize;
                    result = ThumbnailSizeCalculator.scaleToFit(overflowWidth, overflowHeight, boundSize0, boundSize0);
                }
                break;
            case 1:
                int boundWidth1 = this.smallThumbSize.getWidth();
                int boundHeight1 = this.smallThumbSize.getHeight();
                Size2 out1 = new Size2();
                ThumbnailSizeCalculator.calculateFitSize(img_width, img_height, boundWidth1, boundHeight1, out1, true);
                result = new Size(out1.width, out1.height);
                // 小缩略图，比较的是小缩略图的最大阈值
                if (result.getWidth() > this.smallThumbMaxSize || result.getHeight() > this.smallThumbMaxSize) {
                    int overflowWidth = result.getWidth();
                    int overflowHeight = result.getHeight();
                    int boundSize1 = this.smallThumbMaxSize;
                    result = ThumbnailSizeCalculator.scaleToFit(overflowWidth, overflowHeight, boundSize1, boundSize1);
                }
                break;
            case 2:
                int boundWidth2 = this.mediumThumbSize.getWidth();
                int boundHeight2 = this.mediumThumbSize.getHeight();
                Size2 out = new Size2();
                ThumbnailSizeCalculator.calculateFitSize(img_width, img_height, boundWidth2, boundHeight2, out, true);
                result = new Size(out.width, out.height);
                // 中图,比较的是中图的最大阈值
                if (result.getWidth() > this.miniThumbMaxSize || result.getHeight() > this.miniThumbMaxSize) {
                    int width = result.getWidth();
                    int height = result.getHeight();
                    int max_size = this.miniThumbMaxSize;
                    result = ThumbnailSizeCalculator.scaleToFit(width, height, max_size, max_size);
                }
                break;
            case 3:
                result = ThumbnailSizeCalculator.scaleToFit(img_width, img_height, this.hugeThumbSize.getWidth(), this.hugeThumbSize.getHeight());
                break;
            case 4:
                result = ThumbnailSizeCalculator.scaleToFit(img_width, img_height, this.largeThumbSize.getWidth(), this.largeThumbSize.getHeight());
                break;
            // Ordinal 5 has no box and throws IllegalArgumentException; any other ordinal throws
            // IllegalStateHandler.
            case 5:
                throw new IllegalArgumentException("Unsupported thumbnail size: " + sizeType + ".");
            default:
                throw new IllegalStateHandler(0);
        }
        // Final guard: a result with two positive sides is returned unchanged. Otherwise each side
        // that is zero or negative becomes 1 and a positive side is kept, so 0 by 40 becomes 1 by
        // 40.
        int width = result.getWidth();
        int height = result.getHeight();
        boolean needResize = (width > 0) && (height > 0);
        return needResize ? result : new Size(Math.max(1, width), Math.max(1, height));
    }

    /**
     * Conflicting flags are returned as already-failed tasks rather than thrown: memory-only with
     * storage-only, and no-cache with either cache-only flag. Null arguments fail the parameter
     * checks instead.
     */
    public final Task decodeThumbnailAsync(MediaInfo2 mediaInfo, ThumbnailSize size, int position, CancellationToken cancellationToken, long flags) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        Preconditions.checkNotNullParameter(size, "size");
        Preconditions.checkNotNullParameter(cancellationToken, "cancellationToken");
        Preconditions.verifyAccess(this);
        // A missing loader is logged at error level but is not fatal. The memory lookup is
        // skipped, and the load step becomes an already-succeeded task holding null.
        ThumbnailLoader cache = this.thumbnailCache;
        if (cache == null) {
            Log.println(6, TaskUtils.galleryTag(getComponentName()), "decodeThumbnailInternalAsync, thumbnail cache is not presented");
            cache = null;
        }
        // useCache is true unless FLAG_NO_CACHE is set. The two cache-only flags limit where a
        // thumbnail may come from.
        boolean useCache = (flags & MediaKeyIds.FLAG_NO_CACHE) == 0L;
        boolean memoryCacheOnly = (flags & MediaKeyIds.FLAG_MEMORY_CACHE_ONLY) != 0L;
        boolean storageCacheOnly = (flags & MediaKeyIds.FLAG_STORAGE_CACHE_ONLY) != 0L;
        if (memoryCacheOnly && storageCacheOnly) {
            Log.println(6, TaskUtils.galleryTag(getComponentName()),
                    "decodeThumbnailAsync, cannot set FLAG_MEMORY_CACHE_ONLY and FLAG_STORAGE_CACHE_ONLY at same time");
            return TaskUtils.failedTask(MultiBitmapThumbnail.class,
                    new IllegalArgumentException("Cannot set FLAG_MEMORY_CACHE_ONLY and FLAG_STORAGE_CACHE_ONLY at same time."));
        }
        if (!useCache && (memoryCacheOnly || storageCacheOnly)) {
            Log.println(6, TaskUtils.galleryTag(getComponentName()),
                    "decodeThumbnailAsync, cannot set FLAG_NO_CACHE with FLAG_MEMORY_CACHE_ONLY or FLAG_STORAGE_CACHE_ONLY at same time");
            return TaskUtils.failedTask(MultiBitmapThumbnail.class,
                    new IllegalArgumentException("Cannot set FLAG_NO_CACHE with FLAG_MEMORY_CACHE_ONLY or FLAG_STORAGE_CACHE_ONLY at same time."));
        }
        AtomicLong decodeCounter = this.decodeCounter;
        Task task;
        if (useCache) {
            String sectionName = "decodeThumbnailAsync[" + mediaInfo.getKey().mediaId + ", " + size + "]";
            Preconditions.checkNotNullParameter(sectionName, "sectionName");
            Trace.beginSection(sectionName);
            try {
                // The key is built before the memory lookup. For position 1 it is the shared
                // per-size instance, so the loader gets the same object the lookup resolves to
                // while the media is unchanged.
                MediaInfoWithSize key = getThumbnailKey(mediaInfo, size, position);
                // Storage-only requests skip the memory lookup. A hit returns an already-succeeded
                // task without touching decodeCounter, and a miss under memory-only fails without
                // starting any load.
                if (cache != null && !storageCacheOnly) {
                    // Translate the manager flags into thumbnail cache flags.
                    long cacheFlags;
                    if ((flags & MediaKeyIds.FLAG_CACHE_BIT5) == 0L) {
                        cacheFlags = 0L;
                    } else {
                        cacheFlags = 32L;
                    }
                    MultiBitmapThumbnail thumbnail = getCachedThumbnailInternal(mediaInfo, size, position,
                            (flags & MediaKeyIds.FLAG_CACHE_BIT4) != 0L ? cacheFlags | 0x10L : cacheFlags);
                    if (thumbnail != null) {
                        getComponentName();
                        return new Task(MultiBitmapThumbnail.class, null, TaskState.SUCCEEDED, thumbnail, null);
                    }
                    if (memoryCacheOnly) {
                        getComponentName();
                        String mediaKeyText = String.valueOf(mediaInfo.getKey());
                        return TaskUtils.failedTask(MultiBitmapThumbnail.class,
                                new RuntimeException("Thumbnail image of media " + mediaKeyText + " not found."));
                    }
                }
                getComponentName();
                // A load is started from here on, so the tm.decoding counter rises.
                Trace.setCounter("tm.decoding", decodeCounter.incrementAndGet());
                boolean lowPriority = (flags & MediaKeyIds.FLAG_LOW_PRIORITY) != 0L;
                boolean highPriority = (flags & MediaKeyIds.FLAG_HIGH_PRIORITY) != 0L;
                Task cacheTask;
                // Loader flags are 1 for high priority, otherwise 2 for low, otherwise 0;
                // FLAG_CACHE_BIT4 adds 0x10 and FLAG_CACHE_BIT5 adds 0x20. For example, high
                // priority with FLAG_CACHE_BIT5 gives 1 | 0x20 = 0x21.
                if (cache != null) {
                    long cacheFlags;
                    if (highPriority) {
                        cacheFlags = 1L;
                    } else if (lowPriority) {
                        cacheFlags = 2L;
                    } else {
                        cacheFlags = 0L;
                    }
                    if ((flags & MediaKeyIds.FLAG_CACHE_BIT4) != 0L) {
                        cacheFlags |= 0x10L;
                    }
                    cacheTask = cache.loadThumbnailAsync(key, cancellationToken,
                            (flags & MediaKeyIds.FLAG_CACHE_BIT5) != 0L ? cacheFlags | 0x20L : cacheFlags);
                } else {
                    cacheTask = new Task(MultiBitmapThumbnail.class, null, TaskState.SUCCEEDED, null, null);
                }
                TaskPriority priority;
                // The high-and-low conflict is checked after the loader task is created. On a
                // conflict the counter is decremented back and a failed task is returned in place
                // of the chained one.
                if (highPriority) {
                    if (lowPriority) {
                        Log.println(6, TaskUtils.galleryTag(getComponentName()),
                                "decodeThumbnailInternalAsync, cannot set FLAG_LOW_PRIORITY and FLAG_HIGH_PRIORITY at same time");
                        Trace.setCounter("tm.decoding", decodeCounter.decrementAndGet());
                        return TaskUtils.failedTask(MultiBitmapThumbnail.class,
                                new IllegalArgumentException("Cannot set FLAG_LOW_PRIORITY and FLAG_HIGH_PRIORITY at same time."));
                    }
                    priority = TaskPriority.HIGH;
                } else {
                    priority = lowPriority ? TaskPriority.LOW : TaskPriority.DEFAULT;
                }
                // After the load task, ThumbnailTaskAction runs on the dispatcher executor at the
                // chosen priority. It receives the load task, the storage-only flag and the
                // original request with its unmodified flags.
                ExecutorService executor = getThumbDecodingDispatcherExecutor();
                Preconditions.checkNotNullExpressionValue(executor, "<get-thumbDecodingDispatcherExecutor>(...)");
                task = cacheTask.thenAsync(MultiBitmapThumbnail.class, executor, priority, cancellationToken,
                        new ThumbnailTaskAction(this, cacheTask, storageCacheOnly, mediaInfo, size, position, cancellationToken, flags));
            } finally {
                // Ends the trace section opened for this media and size on every path, including
                // the early returns above.
                Trace.endSection();
            }
        } else {
            // FLAG_NO_CACHE path: the three cache flags are cleared before the direct decode, so
            // the priority bits and any other bits pass through.
            Trace.setCounter("tm.decoding", decodeCounter.incrementAndGet());
            task = decodeThumbnailFromMediaAsync(mediaInfo, size, position, cancellationToken,
                    flags & ~(MediaKeyIds.FLAG_NO_CACHE | MediaKeyIds.FLAG_MEMORY_CACHE_ONLY | MediaKeyIds.FLAG_STORAGE_CACHE_ONLY));
        }
        // Both paths finish on the component's handler. ThumbnailTask continues the task there
        // with the same cancellation token, and a TaskResultHandler is attached to the returned
        // task as a completion listener.
        Handler handler = this.handler;
        Task result = task.thenOnHandler(MultiBitmapThumbnail.class, handler, cancellationToken, new ThumbnailTask(this, mediaInfo, 0));
        result.addCompletionListener(new TaskResultHandler(19, this, mediaInfo));
        return result;
    }

    /**
     * Decodes directly from the media, bypassing the cache, and branches on the runtime type.
     * ExtendedMediaInfo is checked first, so an object of both types takes that branch. Only
     * FLAG_HIGH_PRIORITY raises the priority to HIGH; FLAG_LOW_PRIORITY has no effect here.
     */
    public final Task decodeThumbnailFromMediaAsync(MediaInfo2 mediaInfo, ThumbnailSize size, int position, CancellationToken cancellationToken, long flags) {
        if (mediaInfo instanceof ExtendedMediaInfo) {
            getComponentName();
            ExtendedMediaInfo media = (ExtendedMediaInfo) mediaInfo;
            TaskPriority priority = (flags & MediaKeyIds.FLAG_HIGH_PRIORITY) == 0L ? TaskPriority.DEFAULT : TaskPriority.HIGH;
            // In this branch the request key carries the requested size. The ExtendedMediaInfo2
            // branch keys on ThumbnailSize.EMBEDDED and passes the requested size to the decode
            // task separately.
            ThumbnailRequestKey requestKey = new ThumbnailRequestKey(media.getKey(), size, position, media.getLocation(), priority);
            // The decode task and the ResourceCloser listener get the same ObjectRef, so whatever
            // the decode stores there reaches the closer when the task completes.
            ObjectRef deferred = new ObjectRef();
            ExecutorService executor = getThumbDecodingDispatcherExecutor();
            Preconditions.checkNotNullExpressionValue(executor, "<get-thumbDecodingDispatcherExecutor>(...)");
            Task task = TaskUtils.submitAsync(MultiBitmapThumbnail.class, executor, priority, cancellationToken,
                    new ThumbnailDecodeTask(deferred, cancellationToken, this, size, media, position, flags, requestKey, priority));
            task.addCompletionListener(new ResourceCloser(deferred, 7));
            ExecutorService continuationExecutor = getThumbDecodingDispatcherExecutor();
            Preconditions.checkNotNullExpressionValue(continuationExecutor, "<get-thumbDecodingDispatcherExecutor>(...)");
            // A MediaProcessingTask then runs on the same dispatcher executor and priority, and
            // receives the decode task itself.
            return task.thenAsync(MultiBitmapThumbnail.class, continuationExecutor, priority, cancellationToken,
                    new MediaProcessingTask(this, media, size, position, task, 5));
        }
        if (mediaInfo instanceof ExtendedMediaInfo2) {
            getComponentName();
            ExtendedMediaInfo2 media = (ExtendedMediaInfo2) mediaInfo;
            TaskPriority priority = (flags & MediaKeyIds.FLAG_HIGH_PRIORITY) == 0L ? TaskPriority.DEFAULT : TaskPriority.HIGH;
            ThumbnailRequestKey requestKey = new ThumbnailRequestKey(media.getKey(), ThumbnailSize.EMBEDDED, position, media.getLocation(), priority);
            ObjectRef deferred = new ObjectRef();
            ExecutorService executor = getThumbDecodingDispatcherExecutor();
            Preconditions.checkNotNullExpressionValue(executor, "<get-thumbDecodingDispatcherExecutor>(...)");
            Task task = TaskUtils.submitAsync(MultiBitmapThumbnail.class, executor, priority, cancellationToken,
                    new ThumbnailDecodeTask(deferred, cancellationToken, this, media, position, flags, size, requestKey, priority));
            task.addCompletionListener(new ResourceCloser(deferred, 6));
            ExecutorService continuationExecutor = getThumbDecodingDispatcherExecutor();
            Preconditions.checkNotNullExpressionValue(continuationExecutor, "<get-thumbDecodingDispatcherExecutor>(...)");
            return task.thenAsync(MultiBitmapThumbnail.class, continuationExecutor, priority, cancellationToken,
                    new MediaProcessingTask(this, media, size, position, task, 4));
        }
        // Any other MediaInfo2 type is logged at error level and returned as a failed task naming
        // its simple class name.
        String tag = TaskUtils.galleryTag(getComponentName());
        String message = "decodeThumbnailFromMediaAsync, unknown type of media: ".concat(mediaInfo.getClass().getSimpleName());
        Log.println(6, tag, message);
        return TaskUtils.failedTask(MultiBitmapThumbnail.class,
                new UnexpectedFragmentException(StringFormatter.concat("Unknown type of media: ", mediaInfo.getClass().getSimpleName(), ".")));
    }

    /**
     * The lazy value is created on first access and then reused. This executor runs the loader
     * continuation, the direct decodes and their follow-up steps.
     */
    public final ExecutorService getThumbDecodingDispatcherExecutor() {
        return (ExecutorService) thumbDecodingExecutorLazy.getValue();
    }

    /**
     * Worked case: version extra 1, tm.tdc.dataSize equal to getDateTaken(), tm.tdc.modifiedTime
     * equal to getDateModified(), and tm.tdc stored as the Integer 7 returns 7. If any check
     * fails, or tm.tdc is stored as another type such as a Long, the result is 0, the same as a
     * stored 0.
     */
    public final int getThumbnailTdc(MediaInfo2 mediaInfo) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        Preconditions.verifyAccess(this);
        Map extras = mediaInfo.getAttributes();
        // The stored value is only valid while it matches the current version and media state.
        if (MediaUtils.isIntExtraEqual(mediaInfo, "tm.tdc.version", 1)
                && MediaUtils.isLongExtraEqual(mediaInfo, "tm.tdc.dataSize", mediaInfo.getDateTaken())
                && MediaUtils.isLongExtraEqual(mediaInfo, "tm.tdc.modifiedTime", mediaInfo.getDateModified())) {
            Object value = extras.get("tm.tdc");
            Integer result;
            if (value instanceof Integer) {
                result = (Integer) value;
            } else {
                result = null;
            }
            if (result != null) {
                return result;
            }
        }
        return 0;
    }

    public final MultiBitmapThumbnail getCachedThumbnail(MediaInfo2 mediaInfo, ThumbnailSize size, int position, long flags) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        Preconditions.checkNotNullParameter(size, "size");
        return getCachedThumbnailInternal(mediaInfo, size, position, flags);
    }

    /**
     * Returns null when the loader is absent or every lookup misses. FLAG_CACHE_BIT4 becomes 16
     * and FLAG_CACHE_BIT5 adds 32, so both together give 48; all other bits are dropped.
     */
    public final MultiBitmapThumbnail getCachedThumbnailInternal(MediaInfo2 mediaInfo, ThumbnailSize size, int position, long flags) {
        ThumbnailLoader cache = this.thumbnailCache;
        if (cache != null) {
            long cacheFlags;
            if ((MediaKeyIds.FLAG_CACHE_BIT4 & flags) != 0L) {
                cacheFlags = 16L;
            } else {
                cacheFlags = 0L;
            }
            if ((flags & MediaKeyIds.FLAG_CACHE_BIT5) != 0L) {
                cacheFlags |= 0x20L;
            }
            // Each hit gets its focus point applied before it is returned; an already resolved
            // thumbnail is left as it is.
            MultiBitmapThumbnail thumbnail = cache.getCachedThumbnail(getThumbnailKey(mediaInfo, size, position), cacheFlags);
            if (thumbnail != null) {
                applyFocusPoint(mediaInfo, thumbnail, false);
                return thumbnail;
            }
            MediaContainer container;
            if (mediaInfo instanceof MediaContainer) {
                container = (MediaContainer) mediaInfo;
            } else {
                container = null;
            }
            // Fallback for a MediaContainer with a non-null parent and hasPrimaryMedia() true: the
            // parent's key is looked up with the same size, position and flags. The focus point is
            // then taken from the container, not from the parent.
            MediaInfo2 original;
            if (container != null) {
                original = container.getParent();
            } else {
                original = null;
            }
            // Fall back to the thumbnail of the original media when allowed.
            if (original != null && ((MediaContainer) mediaInfo).hasPrimaryMedia()) {
                MultiBitmapThumbnail originalThumbnail = cache.getCachedThumbnail(getThumbnailKey(original, size, position), cacheFlags);
                if (originalThumbnail != null) {
                    applyFocusPoint(mediaInfo, originalThumbnail, false);
                    return originalThumbnail;
                }
            }
        }
        return null;
    }

    /**
     * A lazy executor separate from the decoding dispatcher; getVideoDecodeExecutor returns this
     * one.
     */
    public final Executor getThumbExecutor() {
        Object executor = thumbExecutorLazy.getValue();
        Preconditions.checkNotNullExpressionValue(executor, "getValue(...)");
        return (Executor) executor;
    }

    /**
     * Caches keys like getThumbnailKey, but decides freshness by comparing the four fields of the
     * source key instead of reading a media item.
     */
    public final MediaInfoWithSize deriveThumbnailKey(MediaInfoWithSize sourceKey, ThumbnailSize size, int position) {
        HashMap[] maps = sizedThumbnailMaps;
        Preconditions.checkNotNullParameter(size, "size");
        // Only position 1 shares keys. For any other position each call builds a new key and
        // leaves the maps untouched.
        if (position == 1) {
            MediaKey mediaKey = sourceKey.mediaKey;
            OwnerTrackingLock lock = memoryCacheLock;
            if (lock != null) {
                lock.lock();
            } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    lock.lock();
                } finally {
                    Trace.endSection();
                }
            }
            MediaInfoWithSize key;
            try {
                // The size's map is created on first use under memoryCacheLock, so two threads
                // cannot install different maps for the same size.
                HashMap map = maps[size.ordinal()];
                if (map == null) {
                    map = new HashMap<>();
                    maps[size.ordinal()] = map;
                }
                key = (MediaInfoWithSize) map.get(mediaKey);
                if (key != null) {
                    // Replace the cached key when the media has changed.
                    if (key.dataSize != sourceKey.dataSize || key.lastModified != sourceKey.lastModified
                            || key.orientation != sourceKey.orientation || key.processingState != sourceKey.processingState) {
                        key = new MediaInfoWithSize(sourceKey, size, position);
                        map.put(mediaKey, key);
                    }
                } else {
                    key = new MediaInfoWithSize(sourceKey, size, position);
                    map.put(mediaKey, key);
                }
            } finally {
                lock.unlock();
            }
            return key;
        }
        return new MediaInfoWithSize(sourceKey, size, position);
    }

    /**
     * For position 1, one key per media and size is kept and reused until the media changes. The
     * cached key's dataSize, lastModified, orientation and processingState are compared with
     * getDateTaken(), getDateModified(), getType() and getLocation(), and any difference replaces
     * the key.
     */
    public final MediaInfoWithSize getThumbnailKey(MediaInfo2 mediaInfo, ThumbnailSize size, int position) {
        HashMap[] maps = sizedThumbnailMaps;
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        Preconditions.checkNotNullParameter(size, "size");
        if (position == 1) {
            MediaKey mediaKey = mediaInfo.getKey();
            OwnerTrackingLock lock = memoryCacheLock;
            if (lock != null) {
                lock.lock();
            } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    lock.lock();
                } finally {
                    Trace.endSection();
                }
            }
            MediaInfoWithSize key;
            try {
                HashMap map = maps[size.ordinal()];
                if (map == null) {
                    map = new HashMap<>();
                    maps[size.ordinal()] = map;
                }
                // When the stored key is replaced, a caller still holding the old instance keeps a
                // key for the old state, while later calls get the new one.
                key = (MediaInfoWithSize) map.get(mediaKey);
                if (key != null) {
                    // Replace the cached key when the media has changed.
                    if (key.dataSize != mediaInfo.getDateTaken() || key.lastModified != mediaInfo.getDateModified()
                            || key.orientation != mediaInfo.getType() || key.processingState != mediaInfo.getLocation()) {
                        key = new MediaInfoWithSize(mediaInfo, size, position);
                        map.put(mediaKey, key);
                    }
                } else {
                    key = new MediaInfoWithSize(mediaInfo, size, position);
                    map.put(mediaKey, key);
                }
            } finally {
                lock.unlock();
            }
            return key;
        }
        return new MediaInfoWithSize(mediaInfo, size, position);
    }

    /**
     * Returns true if the memory cache holds the key, or if a disk task was queued and was not yet
     * done when checked. It returns false when the loader is missing or both cache-only flags are
     * set. For example, a memory miss with a disk budget above 0 and the task still queued gives
     * true; a memory miss with maxBytes 0 gives false.
     */
    public final boolean promoteThumbnail(MediaInfo2 mediaInfo, ThumbnailSize size, long flags) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        Preconditions.verifyAccess(this);
        ThumbnailLoader cache = this.thumbnailCache;
        boolean promoted = false;
        if (cache != null) {
            long cacheFlags;
            // Internal mask: 8 skips the disk step for memory-only, and 4 skips the memory step
            // for storage-only.
            if ((MediaKeyIds.FLAG_MEMORY_CACHE_ONLY & flags) != 0L) {
                if ((flags & MediaKeyIds.FLAG_STORAGE_CACHE_ONLY) != 0L) {
                    Log.println(6, TaskUtils.galleryTag(getComponentName()),
                            "promoteThumbnail, cannot specify FLAG_MEMORY_CACHE_ONLY and FLAG_STORAGE_CACHE_ONLY at same time");
                    return false;
                }
                cacheFlags = 8L;
            } else if ((flags & MediaKeyIds.FLAG_STORAGE_CACHE_ONLY) != 0L) {
                cacheFlags = 4L;
            } else {
                cacheFlags = 0L;
            }
            // The key is always built for position 1, the shared cached key, whatever position the
            // caller uses elsewhere.
            MediaInfoWithSize key = cache.thumbnailManager.getThumbnailKey(mediaInfo, size, 1);
            if ((cacheFlags & 4L) == 0L) {
                // The size chooses the memory cache, fullSizeCache for large sizes and
                // smallSizeCache otherwise, and the get uses flag 0.
                if (MediaInfoHelper.isLargeThumbnail(key.size) ? cache.fullSizeCache.get(key, 0L) != null : cache.smallSizeCache.get(key, 0L) != null) {
                    promoted = true;
                }
            }
            if ((cacheFlags & 8L) == 0L) {
                // One disk cache per ThumbnailSize, picked by ordinal.
                ThumbnailDiskCache diskCache = cache.decoders[size.ordinal()];
                Task task;
                // A disk cache with no byte budget gets no task. Task.COMPLETED is already done,
                // so the memory result decides.
                if (diskCache.maxBytes > 0L) {
                    ExecutorService executor = diskCache.executor;
                    Preconditions.checkNotNullExpressionValue(executor, "executor");
                    task = TaskUtils.callWithPriority(Unit.class, executor, TaskPriority.HIGHEST, CancellationToken.EMPTY,
                            new MediaProcessingTask(12, diskCache, key));
                } else {
                    task = Task.COMPLETED;
                }
                // A disk task that is still pending counts as promoted and is not awaited; a task
                // that is already done falls through to the memory result.
                if (!task.isDone()) {
                    return true;
                }
            }
            return promoted;
        }
        Log.println(6, TaskUtils.galleryTag(getComponentName()), "promoteThumbnailInMemory, thumbnail cache not presented");
        return false;
    }

    /**
     * Focus sources are tried in order: stored extras, then promotedPoints, then the face
     * component. Unless ignoreStoredPoint is true, a thumbnail already marked resolved is left
     * alone.
     */
    public final void applyFocusPoint(MediaInfo2 mediaInfo, MultiBitmapThumbnail thumbnail, boolean ignoreStoredPoint) {
        if (!ignoreStoredPoint) {
            if (thumbnail.focusResolved) {
                return;
            }
            // Stored extras are used only at focus version 2. y is read only when x is finite, and
            // the point is applied only when both are finite. The thumbnail is marked resolved
            // either way, so an invalid stored point keeps the current focus values and ends
            // further lookups.
            if (MediaUtils.isIntExtraEqual(mediaInfo, "tm.tfp.v", 2)) {
                float focusX = MediaUtils.getFloatExtra(mediaInfo, "tm.tfp.x");
                float focusY;
                if (!Float.isInfinite(focusX) && !Float.isNaN(focusX)) {
                    focusY = MediaUtils.getFloatExtra(mediaInfo, "tm.tfp.y");
                } else {
                    focusY = Float.NaN;
                }
                if (!Float.isInfinite(focusY) && !Float.isNaN(focusY)) {
                    thumbnail.focusX = focusX;
                    thumbnail.focusY = focusY;
                }
                thumbnail.focusResolved = true;
                return;
            }
        }
        // Reached when ignoreStoredPoint is true or there are no version-2 extras. A point already
        // in promotedPoints is copied without asking the face component.
        MediaKey key = mediaInfo.getKey();
        HashMap points = promotedPoints;
        PointF knownPoint = (PointF) points.get(key);
        if (knownPoint != null) {
            thumbnail.focusX = knownPoint.x;
            thumbnail.focusY = knownPoint.y;
            thumbnail.focusResolved = true;
            return;
        }
        FaceManager faceManager = (FaceManager) lazyMediaFilter.getValue();
        PropertyKey enabledKey = FaceEvents.ARE_FACES_READY;
        // When faces are not ready nothing is set and focusResolved stays false, so a later call
        // tries again.
        if ((Boolean) ((BaseComponent) faceManager).getProperty(enabledKey)) {
            Stack pool = pointPool;
            PointF point;
            if (!pool.isEmpty()) {
                point = (PointF) pool.pop();
            } else {
                point = new PointF();
            }
            Preconditions.checkNotNull(point);
            // findFocusPoint fills the point, and its values are applied only when it reports
            // success. The point is stored and the thumbnail marked resolved either way, so a
            // failed search is not repeated for this media while its entry stays in
            // promotedPoints.
            if (MediaFocusChecker.findFocusPoint(this, mediaInfo, point)) {
                thumbnail.focusX = point.x;
                thumbnail.focusY = point.y;
            }
            thumbnail.focusResolved = true;
            points.put(mediaInfo.getKey(), point);
            delayedRunner.schedule(500L);
        }
    }

    /**
     * Sets isCacheEnabled from the current ACTIVE_COUNT and subscribes to later changes through a
     * CallbackDispatcher. The handle goes into subscriptions so that onApplicationDetached can
     * close it.
     */
    @Override
    public final void onApplicationAttached(GalleryApplication application) {
        Preconditions.checkNotNullParameter(application, "application");
        PropertyKey activeCountKey = GalleryApplication.ACTIVE_COUNT;
        isCacheEnabled = ((Number) application.getProperty(activeCountKey)).intValue() > 0;
        subscriptions.track(application.addPropertyChangedHandler(activeCountKey, new CallbackDispatcher(11, this)));
    }
}
