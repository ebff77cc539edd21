/*
 * Shows one search suggestion as a title and a cover thumbnail. Binding sets the title and, when
 * there is a real cover, starts a thumbnail load whose size depends on how much of the cover a
 * face group's face fills. When the bound suggestion changes, pending loads are cancelled, and the
 * old thumbnail is cleared if the cover key changed.
 */
package com.taltato.gallery.fragment;

import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltato.gallery.view.ThumbnailView;

import app.media2.EmptyMediaInfo;
import app.media2.MediaInfo2;
import app.media2.MediaInfoDefaults;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;
import app.gallery.filter.FaceGroupSuggestion;
import app.gallery.filter.Suggestion;
import app.gallery.filter.TaskResultHandler;
import app.protobuf.Preconditions;
import app.gallery.ui.ThumbnailViewHolder;

public final class SearchResultViewHolder extends BaseSearchViewHolder {
    public static final int $stable;
    public boolean isBinding;
    public final TextView titleView;
    public final ThumbnailView thumbnailView;

    static {
        $stable = 0;
    }

    public SearchResultViewHolder(MediaSearchFragment mediaSearchFragment, ViewGroup viewGroup) {
        // The item view is inflated without being attached to the parent, as RecyclerView requires
        // of item views.
        super(mediaSearchFragment, LayoutInflater.from(mediaSearchFragment.requireContext()).inflate(2131558498, viewGroup, false));
        Preconditions.checkNotNullParameter(mediaSearchFragment, "fragment");
        Preconditions.checkNotNullParameter(viewGroup, "parent");
        View view = this.itemView;
        Preconditions.checkNotNullExpressionValue(view, "inflate(...)");
        // requireViewById throws if the layout lacks the id, so a mismatched layout fails here in
        // the constructor.
        View title = view.requireViewById(2131361979);
        ((TextView) title).setOnClickListener(new EmptyClickListener());
        Preconditions.checkNotNullExpressionValue(title, "also(...)");
        this.titleView = (TextView) title;
        View thumbnail = view.requireViewById(2131362419);
        ((ThumbnailView) thumbnail).setOnClickListener(new MediaFragmentClickListener(4, this));
        Preconditions.checkNotNullExpressionValue(thumbnail, "also(...)");
        this.thumbnailView = (ThumbnailView) thumbnail;
    }

    @Override
    public final ThumbnailFactory sourceForSize(ThumbnailSize thumbnailSize) {
        Preconditions.checkNotNullParameter(thumbnailSize, "size");
        // The requested size is not used, because every size comes from the fragment's single
        // thumbnail factory.
        return fragment.getThumbnailFactory();
    }

    @Override
    public final void bindElement(Object obj) {
        Suggestion suggestion = (Suggestion) obj;
        Preconditions.checkNotNullParameter(suggestion, "element");
        this.isBinding = true;
        titleView.setText(suggestion.displayName);
        EmptyMediaInfo emptyInfo = MediaInfoDefaults.EMPTY_INFO;
        MediaInfo2 coverMedia = suggestion.coverMedia;
        // A cover equal to the shared empty placeholder means there is no cover, so no load is
        // started; isBinding is true only while this method runs.
        if (!Preconditions.areEqual(coverMedia, emptyInfo)) {
            boolean isFaceGroup = suggestion instanceof FaceGroupSuggestion;
            ThumbnailSize size;
            if (isFaceGroup) {
                RectF bounds = ((FaceGroupSuggestion) suggestion).coverFaceBounds;
                // A face box whose smaller side is below 0.25 gets the larger cell. Bounds of 0.1
                // by 0.3 give a minimum of 0.1 and pick LARGE_GRID_CELL_OUTER, while 0.3 by 0.4,
                // or empty bounds, keep GRID_CELL_OUTER.
                if (!bounds.isEmpty() && !(Math.min(bounds.width(), bounds.height()) >= 0.25f)) {
                    size = ThumbnailSize.LARGE_GRID_CELL_OUTER;
                } else {
                    size = ThumbnailSize.GRID_CELL_OUTER;
                }
            } else {
                size = ThumbnailSize.GRID_CELL_OUTER;
            }
            ThumbnailViewHolder.loadThumbnail$default(this, coverMedia, size, isFaceGroup ? 2L : 0L, new TaskResultHandler(25, suggestion, this), 4);
        }
        this.isBinding = false;
    }

    @Override
    public final void onElementChanged(Object obj, Object obj2) {
        Suggestion suggestion = (Suggestion) obj;
        Suggestion previous = (Suggestion) obj2;
        Preconditions.checkNotNullParameter(suggestion, "element");
        MediaInfo2 previousCover;
        if (previous != null) {
            previousCover = previous.coverMedia;
        } else {
            previousCover = null;
        }
        // A null previous suggestion compares as a null key, so the view is cleared unless the new
        // key is also null; the cancel after the branch runs in every case.
        if (!Preconditions.areEqual(suggestion.coverMedia.getKey(), previousCover != null ? previousCover.getKey() : null)) {
            cancelPending();
            thumbnailView.setThumbnail(null);
        }
        cancelPending();
    }
}
