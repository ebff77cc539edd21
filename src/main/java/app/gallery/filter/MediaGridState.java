package app.gallery.filter;

import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.util.LongSparseArray;

import app.collection.MediaList;
import app.media2.SortKey;
import app.media2.MediaInfo2;
import app.media2.SortOrder;
import app.task.ScheduledRunnable;

import com.taltato.gallery.lifecycle.MediaGridViewModel;

import java.util.Comparator;
import java.util.HashSet;


import kotlin.jvm.functions.Function1;

/**
 * The display list of a media grid for one view mode, with the group headers and indexes that keep
 * it in step with the source list.
 */
public final class MediaGridState {
    public final ViewMode2 viewMode;
    public final SortKey sortKey;
    public final SortOrder sortDirection;
    // Calendar of the grouping, in the time zone the groups were made for.
    public final Calendar groupTimestampCalendar;
    // Sort time of a media: its date taken when sorted by it (date modified when it has none),
    // else its date modified.
    public final Function1 sectionFactory;
    // Start (end, when newest first) of the day, month or year that a sort time falls in, by view
    // mode; the time itself for the plain grids.
    public final Function1 groupTimestampFunction;
    // The display list: media and headers, newest first unless sorted ascending.
    public final MediaList comparator;
    // Group headers by group start time.
    public final LongSparseArray mediaSetIndex = new LongSparseArray();
    // Media count of each day or month group by group start time.
    public final LongSparseArray mediaIndex = new LongSparseArray();
    // Media count of each year group by year start time.
    public final LongSparseArray pendingIndex = new LongSparseArray();
    // Group start times whose headers need updating.
    public final HashSet loadedKeys = new HashSet();
    // Updates the headers of the groups in loadedKeys.
    public final ScheduledRunnable mediaLoader;

    public MediaGridState(MediaGridViewModel viewModel, ViewMode2 viewMode, SortKey sortKey, SortOrder sortDirection, TimeZone timeZone) {
        this.viewMode = viewMode;
        this.sortKey = sortKey;
        this.sortDirection = sortDirection;
        this.groupTimestampCalendar = Calendar.getInstance();
        // Groups follow this zone, not the device default, so group bounds match the zone passed
        // in.
        this.groupTimestampCalendar.setTimeZone(timeZone);
        this.sectionFactory = media -> {
            MediaInfo2 mediaInfo = (MediaInfo2) media;
            // A date taken of 0 or less counts as missing.
            if (sortKey == SortKey.TAKEN_TIME && app.util.MediaUtils.getDateTaken(mediaInfo) > 0) {
                return app.util.MediaUtils.getDateTaken(mediaInfo);
            }
            return mediaInfo.getDateModified();
        };
        this.groupTimestampFunction = time -> groupStart(((Number) time).longValue());
        Function1 timeSource = this.sectionFactory;
        boolean ascending = sortDirection == SortOrder.ASCENDING;
        Comparator order = (first, second) -> {
            int result = MediaSortKt.compare(first, second, timeSource);
            // Ascending lists reverse the time order, but headers still lead their groups and the
            // grid's own header stays first.
            if (ascending && !(first instanceof MediaItemKey) && !(second instanceof MediaItemKey)
                    && MediaSortKt.sortTime(first, timeSource) != MediaSortKt.sortTime(second, timeSource)) {
                // Reversed only when the sort times differ, so items with the same time keep
                // compare's order in both directions.
                return -result;
            }
            return result;
        };
        this.comparator = new MediaList(order);
        // Headers are updated in one batch from loadedKeys, which is cleared afterwards.
        this.mediaLoader = new ScheduledRunnable(viewModel, () -> {
            for (Object key : this.loadedKeys) {
                // A group without a header is skipped, but its key is still cleared.
                ViewModeSorter sorter = (ViewModeSorter) this.mediaSetIndex.get((Long) key, null);
                if (sorter != null) {
                    MediaGridViewModel.updateGroupHeader(this, sorter);
                }
            }
            this.loadedKeys.clear();
        });
    }

    private long groupStart(long time) {
        // This reuses one mutable calendar, so calls must not overlap across threads.
        Calendar calendar = this.groupTimestampCalendar;
        int unit;
        switch (this.viewMode) {
            case DAY_LARGER:
            case DAY:
                calendar.setTimeInMillis(time);
                // HOUR_OF_DAY, not HOUR, so afternoon times also go back to midnight.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                unit = Calendar.DAY_OF_MONTH;
                break;
            case MONTH:
            case MONTH_SMALLER:
                calendar.setTimeInMillis(time);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                unit = Calendar.MONTH;
                break;
            case YEAR:
                calendar.setTimeInMillis(time);
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                unit = Calendar.YEAR;
                break;
            // Plain grids are not grouped, so the time is returned unchanged in either direction.
            default:
                return time;
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Newest first, a group is keyed by its last moment: a header sorts ahead of the media at or
        // before its time (MediaSortKt.compare), so it then leads its group as in ascending lists.
        if (this.sortDirection != SortOrder.ASCENDING) {
            // For example, a day starting at 00:00:00.000 ends up at 23:59:59.999 of that day.
            // Adding one unit first means month and year lengths need no table.
            calendar.add(unit, 1);
            calendar.add(Calendar.MILLISECOND, -1);
        }
        return calendar.getTimeInMillis();
    }
}
