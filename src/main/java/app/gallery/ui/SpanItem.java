/*
 * Mutable record of one item placed in a span grid: its adapter position, grid line and column,
 * how many columns and lines it covers, its pixel bounds and offsets, and the view showing it.
 * Fields are written directly by whoever lays the item out. toString prints the span sizes only
 * once isPrepared is true.
 */
package app.gallery.ui;

import android.view.View;

import app.util.StringFormatter;

import app.anim.CubicEasing;

/**
 * Layout record of one item in a span grid; isPrepared marks whether size fields are filled in.
 */
public final class SpanItem {
    public int line;
    /**
     * Compared with slot indexes in SpanLookup.getMaxHeight to count each item only at its own
     * starting slot.
     */
    public int column;
    public int position;
    public int left;
    public int top;
    public boolean isPrepared;
    public int columnSpan;
    public int virtualTop;
    public int virtualBottom;
    public int bottom;
    public int leftOffset;
    public int topOffset;
    public int rightOffset;
    public int measuredWidth;
    /**
     * Read by SpanLookup.getMaxHeight to find a line's tallest item.
     */
    public int height;
    public int lineSpan;
    public View view;
    public int right;
    public int measuredHeight;
    public int availableSpans;

    @Override
    public final String toString() {
        if (isPrepared) {
            int position = this.position;
            int line = this.line;
            int column = this.column;
            int columnSpan = this.columnSpan;
            int lineSpan = this.lineSpan;
            StringBuilder builder = StringFormatter.newBuilder("[P=", position, ",LI=", line, ",SI=");
            StringFormatter.append(builder, column, ",", columnSpan, "x");
            return CubicEasing.appendAndBuild(builder, lineSpan, ",Prepared]");
        }
        // Unprepared items print only position, line and column, as in [P=7,LI=2,SI=1].
        int position = this.position;
        int line = this.line;
        int column = this.column;
        return CubicEasing.appendAndBuild(StringFormatter.newBuilder("[P=", position, ",LI=", line, ",SI="), column, "]");
    }
}
