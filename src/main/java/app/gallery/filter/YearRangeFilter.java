package app.gallery.filter;

import app.media2.MediaInfo2;
import app.collection.PlainList;
import app.util.MediaUtils;
import android.icu.util.Calendar;
import app.util.StringFormatter;

import java.util.regex.Pattern;

/**
 * Accepts media whose year of date taken lies in the half-open range [startYear, endYear).
 */
public final class YearRangeFilter extends TimeRangeFilter {
    /**
     * A query that is one four-digit year, such as "2021".
     */
    public static final ThreadLocal ascendingSort = ThreadLocal.withInitial(
            () -> Pattern.compile("^\\s*\\d{4}\\s*$"));
    /**
     * A query that is a range of two years, such as "2019-2021" or "2019 ~ 2021".
     */
    public static final ThreadLocal descendingSort = ThreadLocal.withInitial(
            () -> Pattern.compile("^\\s*(?<Beginning>\\d{4})\\s*[-~\u2013\u301c]\\s*(?<Ending>\\d{4})\\s*$"));

    public final int startYear;
    public final int endYear;
    /**
     * When set, toString shows only the start year. This flag takes no part in equals or hashCode.
     */
    public final boolean currentYearOnly;
    /** currentYearOnly under the name that other callers use. */
    public final boolean current;

    public YearRangeFilter(int startYear, int endYear, boolean currentYearOnly) {
        this.startYear = startYear;
        this.endYear = endYear;
        this.currentYearOnly = currentYearOnly;
        this.current = currentYearOnly;
    }

    @Override
    public final boolean accept(MediaInfo2 info, PlainList keys) {
        long dateTaken = MediaUtils.getDateTaken(info);
        // Media without a date taken never matches.
        if (dateTaken == 0) {
            return false;
        }
        Calendar calendar = getCalendar();
        // The time zone is set on every call, so the year is always read in this filter's zone,
        // whatever the calendar held before.
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(dateTaken);
        int year = calendar.get(Calendar.YEAR);
        // The range is half-open. With startYear 2019 and endYear 2022, the years 2019 to 2021
        // pass and 2022 fails.
        if (year < startYear || year >= endYear) {
            return false;
        }
        // The year key lets callers group accepted media by year.
        keys.add(new ValueKey(year));
        return true;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof YearRangeFilter) {
            YearRangeFilter otherFilter = (YearRangeFilter) other;
            // Only the range is compared. Two filters differing only in currentYearOnly are equal.
            return this.startYear == otherFilter.startYear && this.endYear == otherFilter.endYear;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The start year goes in the high 16 bits and the end year in the low 16. For example,
        // 2019 and 2022 give 2019 * 65536 + 2022. Equal filters always hash alike.
        return (startYear << 16) | (endYear & 0xffff);
    }

    @Override
    public final String toString() {
        // The current-year form prints only startYear.
        if (currentYearOnly) {
            return StringFormatter.wrapCount("[Current year: ", "]", startYear);
        }
        return StringFormatter.wrapCount("[", ", ", startYear) + endYear + ")";
    }
}
