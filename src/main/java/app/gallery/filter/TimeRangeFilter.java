/*
 * Base for time-based media filters. It captures the app time-zone property once at construction
 * and gives each thread its own lazily created Calendar.
 */
package app.gallery.filter;

import app.protobuf.Preconditions;
import app.util.AppInstanceHelper;

import android.icu.util.Calendar;
import android.icu.util.TimeZone;

import com.taltato.gallery.GalleryApplication;

public abstract class TimeRangeFilter extends MediaFilter {
    /**
     * Per-thread cache, so threads never share one mutable Calendar. Any field or time-zone change
     * a caller makes stays on that calendar for the next user on the same thread.
     */
    public static final ThreadLocal calendarCache = new ThreadLocal<>();
    public final TimeZone timeZone;

    public TimeRangeFilter() {
        this.timeZone = (TimeZone) AppInstanceHelper.getApplication().getProperty(GalleryApplication.timeZoneProperty);
    }

    public static final Calendar getCalendar() {
        ThreadLocal threadLocal = calendarCache;
        Calendar calendar = (Calendar) threadLocal.get();
        if (calendar == null) {
            calendar = Calendar.getInstance();
            threadLocal.set(calendar);
            Preconditions.checkNotNullExpressionValue(calendar, "also(...)");
        }
        return calendar;
    }


    /** The calling thread's calendar (see getCalendar), under the name subclasses use. */
    public static final Calendar createCalendar() {
        return getCalendar();
    }
}
