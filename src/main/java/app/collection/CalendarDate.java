/*
 * Represents a calendar day as a time zone plus year, zero-based month and day of month, with
 * value equality over all four fields. getDateInZone builds one for the current instant. It takes
 * calendarLock, reuses a single lazily created Calendar kept in cachedCalendar, and releases the
 * lock in a finally block. getTodayDate applies it to the default zone.
 */
package app.collection;

import android.icu.util.Calendar;
import android.icu.util.TimeZone;

import app.protobuf.Preconditions;
import app.task.OwnerTrackingLock;

import android.os.Trace;

import java.util.concurrent.TimeUnit;

public final class CalendarDate {

    public static volatile Calendar cachedCalendar;
    /**
     * Guards cachedCalendar. The Calendar is mutable and shared, so without this lock one thread's
     * setTimeZone could land between another thread's set and get calls.
     */
    public static final OwnerTrackingLock calendarLock = new OwnerTrackingLock(true);

    public final TimeZone timeZone;
    public final int year;
    /**
     * Zero-based, as read from Calendar field 2; toString adds one.
     */
    public final int month;
    public final int day;

    public CalendarDate(TimeZone timeZone, int year, int month, int day) {
        Preconditions.checkParameter(timeZone, "timeZone");
        this.timeZone = timeZone;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof CalendarDate))
            return false;

        var differentDate = (CalendarDate) other;
        if (!Preconditions.areEqual(this.timeZone, differentDate.timeZone))
            return false;

        if (this.year != differentDate.year)
            return false;

        if (this.month != differentDate.month)
            return false;

        return this.day == differentDate.day;
    }

    @Override
    public final int hashCode() {
        // Combines the same four fields that equals compares, so equal dates hash alike.
        var hc = this.timeZone.hashCode();
        hc = hc * 31 + Integer.hashCode(this.year);
        hc = hc * 31 + Integer.hashCode(this.month);
        hc = hc * 31 + Integer.hashCode(this.day);
        return hc;
    }

    @Override
    public final String toString() {
        // Prints the month one-based, so a date with month 0 and day 7 prints as year/1/7.
        return "" + this.year + '/' + (this.month + 1) + '/' + this.day;
    }

    /**
     * Today in timeZone, read from the shared cached Calendar.
     */
    public static CalendarDate getDateInZone(TimeZone timeZone) {
        Calendar cal;
        Preconditions.checkNotNull(timeZone, "timeZone");
        OwnerTrackingLock lock = CalendarDate.calendarLock;
        if (lock != null) {
            lock.lock();
        } else {
            if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    lock.lock();
                    Trace.endSection();
                } catch (Throwable th) {
                    Trace.endSection();
                    throw th;
                }
            }
        }
        try {
            cal = CalendarDate.cachedCalendar;
            if (cal == null) {
                cal = Calendar.getInstance();
                CalendarDate.cachedCalendar = cal;
            }
            // The instant is set first and the zone second; the fields read below are computed for
            // that instant in timeZone.
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.setTimeZone(timeZone);
            // Fields 1, 2 and 5 are Calendar.YEAR, Calendar.MONTH and Calendar.DAY_OF_MONTH.
            return new CalendarDate(timeZone, cal.get(1), cal.get(2), cal.get(5));
        } finally {
            lock.unlock();
        }
    }

    public static CalendarDate getTodayDate() {
        return getDateInZone(TimeZone.getDefault());
    }
}
