package lambdas;

import app.gallery.ui.SpanInfo;
import app.gallery.ui.SpanProvider;

import com.taltato.gallery.view.SpannedGridLayoutManager;

/**
 * Span lookups shared by kind. Kind 13 is the grid's default lookup until a screen sets its own:
 * every item takes SpannedGridLayoutManager.DEFAULT_ITEM_INFO and one unit of height per line.
 */
public final class SharedLambda implements SpanProvider {
    public final int kind;

    public SharedLambda(int kind) {
        // Only kind 13 exists. Any other kind fails here at construction rather than at the first
        // lookup.
        if (kind != 13) {
            throw new IllegalArgumentException("Unknown span lookup kind: " + kind);
        }
        this.kind = kind;
    }

    @Override
    public final SpanInfo getSpanInfo(int position, int maxSpanCount) {
        return SpannedGridLayoutManager.DEFAULT_ITEM_INFO;
    }

    @Override
    public final int getLineCount(int maxSpanCount, SpanInfo spanInfo) {
        // Heights come from each item's own SpanInfo, not from maxSpanCount.
        return spanInfo.lineCount;
    }
}
