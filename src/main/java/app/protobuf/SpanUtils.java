/*
 * Sets a span on a range after dropping matching spans, so repeated calls leave one such span.
 */
package app.protobuf;

import android.text.SpannableStringBuilder;

public abstract class SpanUtils {
    static public void setSpanNoDuplicate(SpannableStringBuilder builder, Object span, int start, int end) {
        for (Object existingSpan : builder.getSpans(start, end, span.getClass())) {
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; only spans of the same class with
            // exactly this range and that flag are removed, so overlapping or differently flagged
            // spans stay.
            if (builder.getSpanStart(existingSpan) == start && builder.getSpanEnd(existingSpan) == end && builder.getSpanFlags(existingSpan) == 33) {
                builder.removeSpan(existingSpan);
            }
        }

        builder.setSpan(span, start, end, 33);
    }
}
