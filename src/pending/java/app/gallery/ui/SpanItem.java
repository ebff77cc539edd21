package app.gallery.ui;

import android.view.View;

import app.util.StringFormatter;

import app.anim.CubicEasing;

/**
 * Layout record of one item in a span grid; prepared marks whether size fields are filled in.
 */
public final class SpanItem {
    public int lineIndex;
    public int spanIndex;
    public int position;
    public int left;
    public int top;
    public boolean prepared;
    public int spanSize;
    public int lineStart;
    public int lineEnd;
    public int bottom;
    public int leftOffset;
    public int topOffset;
    public int rightOffset;
    public int measuredWidth;
    public int height;
    public int rowCount;
    public View view;

    @Override
    public final String toString() {
        // Prepared items also print span size by row count, e.g. "[P=3,LI=1,SI=0,2x1,Prepared]".
        if (prepared) {
            int position = this.position;
            int lineIndex = this.lineIndex;
            int spanIndex = this.spanIndex;
            int spanSize = this.spanSize;
            int rowCount = this.rowCount;
            StringBuilder builder = StringFormatter.newBuilder("[P=", position, ",LI=", lineIndex, ",SI=");
            StringFormatter.append(builder, spanIndex, ",", spanSize, "x");
            return CubicEasing.appendAndBuild(builder, rowCount, ",Prepared]");
        }
        int position = this.position;
        int lineIndex = this.lineIndex;
        int spanIndex = this.spanIndex;
        return CubicEasing.appendAndBuild(StringFormatter.newBuilder("[P=", position, ",LI=", lineIndex, ",SI="), spanIndex, "]");
    }
}
