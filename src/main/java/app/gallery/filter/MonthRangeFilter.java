package app.gallery.filter;

import app.media2.MediaInfo2;
import app.collection.PlainList;
import app.util.MediaUtils;
import android.icu.util.Calendar;
import app.util.StringFormatter;
import app.anim.CubicEasing;

/**
 * Accepts media whose month of date taken lies in the half-open range [startMonth, endMonth),
 * optionally restricted to one year.
 */
public final class MonthRangeFilter extends TimeRangeFilter {
    public final int startMonth;
    public final int endMonth;
    public final int year;
    public final boolean currentMonthOnly;

    public MonthRangeFilter(int year, int startMonth, int endMonth, boolean currentMonthOnly) {
        this.year = year;
        this.startMonth = startMonth;
        this.endMonth = endMonth;
        this.currentMonthOnly = currentMonthOnly;
    }

    @Override
    public final boolean accept(MediaInfo2 info, PlainList keys) {
        // 1. Retrieve the 'Date Taken' metadata from the media info
        long dateTaken = MediaUtils.getDateTaken(info);
        // A zero timestamp means no date taken, so such media never matches.
        if (dateTaken == 0) {
            return false;
        }

        // 2. Prepare a calendar in the filter's time zone
        Calendar calendar = createCalendar();
        // The month depends on the zone; the same instant can fall in different months in
        // different zones.
        calendar.setTimeZone(timeZone);

        // Assign the timestamp to the calendar instance
        calendar.setTimeInMillis(dateTaken);

        // 3. Extract the month (0-11 indexing)
        int currentMonth = calendar.get(Calendar.MONTH);

        // 4. Range validation logic
        // Verify current month falls within the defined bounds [startMonth, endMonth)
        if (currentMonth >= endMonth || startMonth > currentMonth) {
            // Months are 0-based, so startMonth 0 and endMonth 3 accept January through March and
            // reject April.
            return false;
        }

        // 5. Year matching (a negative year matches any year)
        if (year >= 0 && year != calendar.get(Calendar.YEAR)) {
            // Any negative year, not just -1, disables the year check.
            return false;
        }

        // 6. Record the month key and accept the media
        keys.add(new ValueKey(currentMonth));
        // The month key lets callers group accepted media by month.
        return true;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof MonthRangeFilter) {
            MonthRangeFilter otherFilter = (MonthRangeFilter) other;
            // currentMonthOnly does not take part in equality, so two filters differing only in
            // that flag are equal.
            return this.year == otherFilter.year &&
                    this.startMonth == otherFilter.startMonth &&
                    this.endMonth == otherFilter.endMonth;
        }
        return false;
    }

    /**
     * hashCode ignores year, so filters for the same months in different years share a hash; this
     * stays consistent with equals. For example, months 2 to 5 hash to 0x20005.
     */
    @Override
    public final int hashCode() {
        // startMonth in the upper 16 bits, endMonth masked to the lower 16 bits
        return (startMonth << 16) | (endMonth & 0xffff);
    }

    @Override
    public final String toString() {
        // In current-month mode only startMonth is shown, since endMonth isn't printed.
        if (currentMonthOnly) {
            return StringFormatter.wrapCount("[Current month: ", "]", startMonth);
        } else {
            return CubicEasing.concat(StringFormatter.wrapCount("[", ", ", startMonth), endMonth, ")");
        }
    }
}
