package app.gallery.filter;

import android.icu.text.DateFormat;
import android.icu.text.DateFormatSymbols;
import android.icu.util.Calendar;

import app.media2.MediaInfo2;
import app.protobuf.Preconditions;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;

import java.util.Locale;

/**
 * Suggestion for one month of one year (month 0-based). It shows the month as the locale writes
 * it and searches for it by "<month name> <year>", which the month parser of the search reads.
 */
public final class YearMonthSuggestion extends Suggestion {
    public final int year;
    public final int month;

    public YearMonthSuggestion(MediaSearchViewModel model, Calendar calendar, MediaInfo2 coverMedia) {
        // Year and 0-based month are read from the calendar in its own time zone. The display text
        // uses the default locale.
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                DateFormat.getInstanceForSkeleton("yMMMM", Locale.getDefault()).format(calendar.getTime()), coverMedia);
        // The check can only come after this(...), because Java requires that call first. model is
        // used for nothing else.
        Preconditions.checkNotNullParameter(model, "model");
    }

    public YearMonthSuggestion(int year, int month, String displayName, MediaInfo2 coverMedia) {
        // month must be 0 to 11, since it indexes the month names directly. A value past the array
        // throws ArrayIndexOutOfBoundsException.
        super(displayName, coverMedia, Preconditions.listOf(
                DateFormatSymbols.getInstance(Locale.getDefault()).getMonths()[month] + " " + year));
        this.year = year;
        this.month = month;
    }

    @Override
    public final Suggestion withCoverMedia(MediaInfo2 coverMedia) {
        // A copy keeps year, month and display name. The search text is rebuilt from them with the
        // default locale at that moment.
        return new YearMonthSuggestion(this.year, this.month, this.displayName, coverMedia);
    }

    @Override
    public final String toString() {
        // The month is printed 1-based. For example, year 2021 and month 0 print "YM(2021/1)".
        return "YM(" + this.year + "/" + (this.month + 1) + ")";
    }
}
