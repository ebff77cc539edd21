/*
 * Provides ordering and date helpers for media grids and search. They cover a comparator over
 * media items, view states and section headers, the sort-time lookup it uses, a year's start in
 * the app time zone, and parsing of search text into a year range.
 */
package app.gallery.filter;

import app.core.UnexpectedFragmentException;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import app.media2.MediaInfo2;
import app.media2.MediaKey;

import app.util.AppInstanceHelper;

import android.icu.util.Calendar;
import android.icu.util.TimeZone;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaSortKt {

    /**
     * Orders newest first. MediaItemKey entries sort ahead of everything, then a larger sort time
     * comes first, so times 2000 and 1000 give -1. On equal times, headers come before other
     * elements and ViewState entries before MediaInfo2. Two MediaInfo2 fall back to source name,
     * then media id, both descending.
     */
    public static final int compare(Object key1, Object key2, Function1 compatibilityLoader) {
        if (key1 == key2) {
            return 0;
        }
        if (key1 instanceof MediaItemKey) {
            return -1;
        }
        if (key2 instanceof MediaItemKey) {
            return 1;
        }
        Preconditions.checkNotNull(key1);
        long time1 = sortTime(key1, compatibilityLoader);
        Preconditions.checkNotNull(key2);
        long time2 = sortTime(key2, compatibilityLoader);
        long diff = time1 - time2;
        if (diff <= 0) {
            if (diff < 0) {
                return 1;
            }
            if (key1 instanceof MediaSectionHeader) {
                if (key2 instanceof ViewModeSorter) {
                    return 0;
                }
            } else {
                if (key2 instanceof MediaSectionHeader) {
                    return 1;
                }
                if (!(key1 instanceof ViewState)) {
                    if (key2 instanceof ViewState) {
                        return 1;
                    }
                    // Reaching this point means neither key is a header or a ViewState, and
                    // sortTime throws for any other type, so both are MediaInfo2.
                    MediaKey mediaKey1 = ((MediaInfo2) key1).getKey();
                    MediaKey mediaKey2 = ((MediaInfo2) key2).getKey();
                    int sourceOrder = mediaKey2.sourceName.compareTo(mediaKey1.sourceName);
                    if (sourceOrder != 0) {
                        return sourceOrder;
                    }
                    int idOrder = mediaKey2.mediaId.compareTo(mediaKey1.mediaId);
                    if (idOrder != 0) {
                        return idOrder;
                    }
                    return 0;
                }
                if (key2 instanceof ViewState) {
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * Builds midnight on 1 January of the given year in the app's time-zone property, with field
     * values 0 for January and 14 for milliseconds. The calling thread's cached calendar keeps
     * that time zone afterwards.
     */
    public static final long getYearStartMillis(int year) {
        Calendar calendar = TimeRangeFilter.getCalendar();
        TimeZone timeZone = (TimeZone) AppInstanceHelper.getApplication().getProperty(GalleryApplication.timeZoneProperty);
        calendar.setTimeZone(timeZone);
        calendar.set(year, 0, 1, 0, 0, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * MediaInfo2 gets its time from the supplied function, so callers choose the timestamp to sort
     * by; any type other than MediaInfo2, ViewState or MediaSectionHeader throws.
     */
    public static long sortTime(Object obj, Function1 timeSource) {
        if (obj instanceof MediaInfo2) {
            return ((Number) timeSource.invoke((MediaInfo2) obj)).longValue();
        }
        if (obj instanceof ViewState) {
            return ((ViewState) obj).timestamp;
        }
        if (obj instanceof MediaSectionHeader) {
            return ((MediaSectionHeader) obj).timestamp;
        }
        throw new UnexpectedFragmentException("Element type: " + obj.getClass().getSimpleName());
    }


    /**
     * Tries three readings in order and returns null for null or empty text or when none applies.
     * If the first pattern is found, the whole query is parsed as one year, so 2019 gives the
     * range 2019 to 2020. Otherwise the second pattern's Beginning and Ending groups give a range,
     * such as 2018 to 2021 for 2018 and 2020, kept only when the start is not after the end. Last,
     * text equal to the title stored under -1 yields the current year with the flag true.
     */
    public static YearRangeFilter parseDateQuery(MediaSearchViewModel searchViewModel, String queryStr) {
        if (queryStr != null && queryStr.length() != 0) {
            if (((Pattern) YearRangeFilter.ascendingSort.get()).matcher(queryStr).find()) {
                int year = Integer.parseInt(queryStr.toString());
                return new YearRangeFilter(year, year + 1, false);
            }
            Matcher matcher = ((Pattern) YearRangeFilter.descendingSort.get()).matcher(queryStr);
            boolean find = matcher.find();

            if (find) {
                String sortBy = matcher.group("Beginning");
                Preconditions.checkNotNull(sortBy);
                int beginYear = Integer.parseInt(sortBy);
                String ascending = matcher.group("Ending");
                Preconditions.checkNotNull(ascending);
                int endYear2 = Integer.parseInt(ascending);
                if (beginYear <= endYear2) {
                    return new YearRangeFilter(beginYear, endYear2 + 1, false);
                }
            }
            String places = (String) searchViewModel.sectionTitles.get(-1);
            String cluster = queryStr.toString();
            if (places != null && places.equals(cluster)) {
                TimeRangeFilter.getCalendar().setTimeInMillis(System.currentTimeMillis());
                Calendar calendar = TimeRangeFilter.getCalendar();
                int i = calendar.get(1);
                return new YearRangeFilter(i, i + 1, true);
            }
        }
        return null;
    }

}
