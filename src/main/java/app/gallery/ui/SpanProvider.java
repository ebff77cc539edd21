/*
 * Supplies a position's span layout and its line count for a maximum span count.
 */
package app.gallery.ui;

public interface SpanProvider {
    SpanInfo getSpanInfo(int position, int maxSpanCount);
    int getLineCount(int maxSpanCount, SpanInfo spanInfo);
}
