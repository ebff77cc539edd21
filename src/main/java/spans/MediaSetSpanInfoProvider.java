package spans;

import app.collection.ChangeAwareList;
import app.gallery.ui.SpanInfo;
import app.gallery.ui.SpanProvider;

import com.taltato.gallery.fragment.MediaSetGridFragment;

/**
 * Spans of the albums grid: which tile each media set takes is the grid's own rule
 * ({@link MediaSetGridFragment#getSpanInfo}), and a tile is as tall as the grid makes tiles of
 * that span for the grid's usable width ({@link MediaSetGridFragment#calculateSpanSize}).
 */
public final class MediaSetSpanInfoProvider implements SpanProvider {
    public final MediaSetGridFragment fragment;
    /**
     * The usable width is fixed at construction, so a different width needs a new provider.
     */
    public final int width;
    public final ChangeAwareList mediaSets;

    public MediaSetSpanInfoProvider(MediaSetGridFragment fragment, int width, ChangeAwareList mediaSets) {
        this.fragment = fragment;
        this.width = width;
        this.mediaSets = mediaSets;
    }

    @Override
    public final SpanInfo getSpanInfo(int position, int maxSpanCount) {
        // The same mediaSets list is passed on every call, so spans follow its contents at the
        // time of the call.
        return fragment.getSpanInfo(mediaSets, position, maxSpanCount);
    }

    /** The layout manager takes the returned value as the tile's height in pixels. */
    @Override
    public final int getLineCount(int position, SpanInfo spanInfo) {
        return fragment.calculateSpanSize(width, spanInfo);
    }
}
