/*
 * Holds the span size and line count of one grid item as an immutable pair. Both must be at least
 * 1, or the constructor throws, and equality and hashing compare the two numbers.
 */
package app.gallery.ui;

import app.util.StringFormatter;

import app.anim.CubicEasing;

public final class SpanInfo {
    public final int spanSize;
    public final int lineCount;

    public SpanInfo(int spanSize, int lineCount) {
        this.spanSize = spanSize;
        this.lineCount = lineCount;
        // 0 or a negative size throws IllegalArgumentException, so no instance exists with values
        // below 1.
        if (spanSize < 1) {
            throw new IllegalArgumentException(StringFormatter.wrapCount("Invalid size of span: ", ".", spanSize));
        }

        if (lineCount < 1) {
            throw new IllegalArgumentException(StringFormatter.wrapCount("Invalid number of lines: ", ".", lineCount));
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof SpanInfo)) {
            return false;
        }

        SpanInfo instance = (SpanInfo) other;
        return (spanSize == instance.spanSize) && (lineCount == instance.lineCount);
    }

    @Override
    public int hashCode() {
        // Example: spanSize 2 and lineCount 3 hash to 2 * 31 + 3 = 65.
        return Integer.hashCode(spanSize) * 31 + Integer.hashCode(lineCount);
    }

    @Override
    public String toString() {
        // Renders as SpanInfo(spanSize=2, lineCount=3).
        return CubicEasing.appendAndBuild(new StringBuilder("SpanInfo(spanSize=").append(spanSize).append(", lineCount="), lineCount, ")");
    }
}
