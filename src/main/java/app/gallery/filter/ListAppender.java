package app.gallery.filter;

import app.collection.PlainList;
import app.protobuf.TraceKeyUtils;

/**
 * Year-month callback of the search data provider: each (year, month, media count) it is given
 * becomes a pooled entry keyed year << 4 | month (month 0-based) in the list, and the walk goes on.
 */
public final class ListAppender implements kotlin.jvm.functions.Function3 {
    public final int kind;
    public final PlainList items;

    public ListAppender(int kind, PlainList items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final Object invoke(Object year, Object month, Object count) {
        // The month fills the low 4 bits (0-11 fits) and the year sits above. For example, year
        // 100, month 3 gives 100 << 4 | 3 = 1603.
        int yearMonth = ((Integer) year).intValue() << 4 | ((Integer) month).intValue();
        this.items.add(TraceKeyUtils.createEntry(yearMonth, count));
        // Returning true keeps the walk going; kind is not read.
        return Boolean.TRUE;
    }
}
