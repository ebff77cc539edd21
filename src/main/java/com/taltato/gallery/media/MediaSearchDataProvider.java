/*
 * Keeps media items grouped by taken year, by year and month, and by Type, and posts an event
 * whenever a removal leaves a date group empty. An item is removed either through its taken time,
 * which leads straight to its two date groups, or by key alone, which scans every date group. The
 * visitors report each non-empty date group with its item count and stop when the callback returns
 * false. scheduleDispatch posts one reusable dispatcher on the main handler at idle priority
 * whenever pendingMedia holds items.
 */
package com.taltato.gallery.media;

import app.collection.CloseableCollection;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.core.LazyComponent;
import app.entry.callbacks.CallbackDispatcher;
import app.entry.callbacks.DispatchRunnable;
import app.event.AppPrefs;
import app.media2.ExtendedMediaInfo2;
import app.media2.ExtendedMediaInfo3;
import app.media2.ExtendedMediaInfo;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.SearchProviderCallback;
import app.media2.SizedPlaceholder;
import app.media2.TaggedPosition;
import app.media2.Type;
import app.task.ScheduledRunnable;
import app.task.SchedulingPolicy;
import app.task.ThreadLocalHolder;
import app.util.MediaUtils;

import app.errors.IllegalStateHandler;

import android.icu.util.Calendar;
import android.util.Log;
import android.util.SparseArray;

import com.taltato.gallery.GalleryApplication;

import java.util.HashMap;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;

import app.protobuf.Preconditions;

public final class MediaSearchDataProvider extends BaseComponent {

    public static final AppPrefs MEDIA_TYPE_WITH_MEDIA_REMOVED =
            new AppPrefs(MediaSearchDataProvider.class, "MediaTypeWithMediaRemoved");

    public static final AppPrefs YEAR_MONTH_WITH_MEDIA_REMOVED =
            new AppPrefs(MediaSearchDataProvider.class, "YearMonthWithMediaRemoved");

    public static final AppPrefs YEAR_WITH_MEDIA_REMOVED =
            new AppPrefs(MediaSearchDataProvider.class, "YearWithMediaRemoved");

    /**
     * Set to 64 each time the application attaches.
     */
    public int dispatchLimit;

    public CloseableCollection subscriptions = new CloseableCollection();

    /**
     * Built on the first scheduleDispatch call that finds pending media and reused afterward, so
     * at most one dispatcher exists.
     */
    public ScheduledRunnable mediaDispatcher;

    /**
     * Scratch calendar shared by every removeFromDateGroups call; each call overwrites its time,
     * so its fields only hold the last item's date.
     */
    public final Calendar calendar = Calendar.getInstance();

    public final LazyComponent mediaObserver = new LazyComponent(this, MediaEvents.class, new SearchProviderCallback(this, 0));

    /**
     * Keyed by calendar year; a map stays in the array after it empties, which is why the visitors
     * skip empty maps.
     */
    public final SparseArray<HashMap<MediaKey, MediaInfo2>> mediaByYear = new SparseArray<>();
    // Keys pack the year into the upper bits and the month into the low 4 bits.
    public final SparseArray<HashMap<MediaKey, MediaInfo2>> mediaByYearMonth = new SparseArray<>();
    /**
     * Indexed by Type ordinal; a slot may be null, which countMedia reads as zero.
     */
    public final HashMap[] mediaByType = new HashMap[Type.ENTRIES.size()];
    /**
     * scheduleDispatch returns at once while this map is empty.
     */
    public final HashMap<MediaKey, MediaInfo2> pendingMedia = new HashMap<>();
    /** Same map as mediaByYearMonth. */
    public final SparseArray<HashMap<MediaKey, MediaInfo2>> yearMonthMedia = mediaByYearMonth;

    /**
     * A ratio of 0.4 passes case 4 and a ratio of 2.5 passes case 5; both also pass case 6, which
     * only checks the class. An ordinal above 6 throws.
     */
    public static boolean matchesMediaType(Type mediaType, MediaInfo2 mediaInfo) {
        Preconditions.checkNotNullParameter(mediaType, "mediaType");
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        // Expired, read-only, trashed and excluded items never match any type, so they are checked
        // before the per-type switch.
        if (mediaInfo.isExpired() || mediaInfo.isReadOnly() || mediaInfo.isTrashed() || MediaUtils.isExcluded(mediaInfo)) {
            return false;
        }
        switch (mediaType.ordinal()) {
            case 0: return mediaInfo.isLocal();
            case 1: return mediaInfo instanceof ExtendedMediaInfo3;
            case 2: return mediaInfo instanceof ExtendedMediaInfo;
            case 3: return mediaInfo instanceof ExtendedMediaInfo && ((ExtendedMediaInfo) mediaInfo).isPending();
            case 4: return mediaInfo instanceof ExtendedMediaInfo2 && ((ExtendedMediaInfo2) mediaInfo).getRatio() <= 0.5F;
            case 5: return mediaInfo instanceof ExtendedMediaInfo2 && ((ExtendedMediaInfo2) mediaInfo).getRatio() >= 2.0F;
            case 6: return mediaInfo instanceof ExtendedMediaInfo2;
            default: throw new IllegalStateHandler(0);
        }
    }

    @Override
    public final void onApplicationDetached(GalleryApplication application) {
        Preconditions.checkNotNullParameter(application, "application");
        // Closing ends the time-zone binding tracked on attach; the fresh collection lets the next
        // attach track a new one.
        subscriptions.close();
        subscriptions = new CloseableCollection();
    }

    @Override
    public final void onApplicationAttached(GalleryApplication application) {
        Preconditions.checkNotNullParameter(application, "application");
        // The binding is tracked in subscriptions so that detaching closes it.
        dispatchLimit = 64;
        subscriptions.track(application.bindProperty(
                GalleryApplication.timeZoneProperty,
                new CallbackDispatcher(9, this))
        );
    }

    @Override
    public final void onFirstInitialize() {
        mediaObserver.initialize();
    }

    /**
     * Calls action with each non-empty year and its item count in ascending year order, since
     * SparseArray keeps its keys sorted; a false result stops the walk.
     */
    public final void forEachYearGroup(Function2 action) {
        Preconditions.verifyAccess(this);
        var mediaByYear = this.mediaByYear;
        var n = mediaByYear.size();
        for (int i = 0; i < n; i++) {
            var media = (HashMap) mediaByYear.valueAt(i);
            Preconditions.checkNotNull(media);
            if (!media.isEmpty()) {
                if (!(Boolean) action.invoke(mediaByYear.keyAt(i), media.size())) {
                    return;
                }
            }
        }
    }

    /**
     * Visits months in date order, because packed keys sort by year first and then by month.
     */
    public final void forEachYearMonthGroup(Function3 action) {
        Preconditions.verifyAccess(this);
        var mediaByYearMonth = this.mediaByYearMonth;
        var n = mediaByYearMonth.size();
        for (int i = 0; i < n; i++) {
            var media = (HashMap) mediaByYearMonth.valueAt(i);
            Preconditions.checkNotNull(media);
            if (!media.isEmpty()) {
                int index = mediaByYearMonth.keyAt(i);
                // A key of 32372 gives year 32372 >> 4 = 2023 and month 32372 & 15 = 4, which is
                // May, because Calendar months start at zero.
                if (!(Boolean) action.invoke(index >> 4, index & 15, media.size())) {
                    return;
                }
            }
        }
    }

    /**
     * Counts the entries in the type's map without checking that each still matches the type.
     */
    public final int countMedia(Type mediaType) {
        Preconditions.checkNotNullParameter(mediaType, "mediaType");
        var map = mediaByType[mediaType.ordinal()];
        return map != null ? map.size() : 0;
    }

    public final int getMediaCount(Type mediaType) {
        return countMedia(mediaType);
    }

    /**
     * Needs the item's taken time to reach its groups; removeMediaByKey serves callers that hold
     * only a key.
     */
    public final void removeMediaInfo(MediaInfo2 mediaInfo) {
        removeFromDateGroups(mediaInfo);
    }

    public final void removeMediaByKey(MediaKey key) {
        removeFromAllDateGroups(key);
    }

    /** Tells the listeners that no media of a type is left, with the type's holder. */
    public final void onTypeEmptied(AppPrefs event, app.event.ListChangeInfo typeHolder) {
        postEvent(event, typeHolder);
    }

    @SuppressWarnings("unchecked")
    public final void removeFromDateGroups(MediaInfo2 mediaInfo) {
        var time = MediaUtils.getTakenTime(mediaInfo);
        // A zero taken time gives no date to look up, so nothing is removed and no event is
        // posted.
        if (time == 0) {
            return;
        }
        var calendar = this.calendar;
        calendar.setTimeInMillis(time);
        MediaKey key = mediaInfo.getKey();

        // 移除媒体项, 如果媒体桶为空, 发送通知.
        int year = calendar.get(Calendar.YEAR);
        // MONTH runs from 0 to 11, so it fits in the 4 low bits of the packed key.
        int month = calendar.get(Calendar.MONTH);
        {
            var map = (HashMap) this.mediaByYear.get(year);
            // The event fires only when this call removes the last item, not for an absent key or
            // a map that was already empty.
            if (map != null && map.remove(key) != null && map.isEmpty()) {
                postEvent(YEAR_WITH_MEDIA_REMOVED, new SizedPlaceholder(year));
            }
        }
        {
            // For year 2023 and month 4 the key is 2023 << 4 | 4 = 32372.
            var map = (HashMap) this.mediaByYearMonth.get(year << 4 | month);
            if (map != null && map.remove(key) != null && map.isEmpty()) {
                postEvent(YEAR_MONTH_WITH_MEDIA_REMOVED, new TaggedPosition(year, month));
            }
        }

    }

    @SuppressWarnings("unchecked")
    public final void removeFromAllDateGroups(MediaKey key) {
        var mediaByYear = this.mediaByYear;
        var mediaByYearMonth = this.mediaByYearMonth;
        {
            int n = mediaByYear.size();
            for (int i = 0; i < n; i++) {
                var map = (HashMap) mediaByYear.valueAt(i);
                if (map.remove(key) != null && map.isEmpty()) {
                    postEvent(YEAR_WITH_MEDIA_REMOVED, new SizedPlaceholder(mediaByYear.keyAt(i)));
                }
            }
        }
        {
            int n = mediaByYearMonth.size();
            for (int i = 0; i < n; i++) {
                var map = (HashMap) mediaByYearMonth.valueAt(i);
                if (map.remove(key) != null && map.isEmpty()) {
                    int index = mediaByYearMonth.keyAt(i);
                    postEvent(YEAR_MONTH_WITH_MEDIA_REMOVED, new TaggedPosition(index >> 4, index & 15));
                }
            }
        }
    }

    public final void scheduleDispatch() {
        if (pendingMedia.isEmpty()) {
            return;
        }
        // Created once with the IDLE policy, so later calls only post the existing runnable again.
        if (mediaDispatcher == null) {
            SchedulingPolicy policy = SchedulingPolicy.IDLE;
            DispatchRunnable dispatchRunnable = new DispatchRunnable(18, this);
            ThreadLocal threadLocal = ThreadLocalHolder.local;
            mediaDispatcher = new ScheduledRunnable(Preconditions.mainHandler(), policy, dispatchRunnable);
        }
        Preconditions.checkNotNull(mediaDispatcher);
        int defaultFlags = ScheduledRunnable.defaultFlags;
        // Posts with no delay; the verbose log line is written only when postIfAbsent returns true
        // and verbose logging is on.
        if (mediaDispatcher.postIfAbsent(0L)) {
            String tagPrefix = LogConfig.tagPrefix;
            String tag = getTag();
            if (LogConfig.verboseEnabled) {
                Log.println(Log.VERBOSE, TaskUtils.buildTag(tag), "scheduleDispatchingMedia");
            }
        }
    }
}
