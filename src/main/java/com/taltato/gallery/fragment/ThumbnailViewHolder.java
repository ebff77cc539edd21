/*
 * Shows the cover of a face group suggestion in a search result cell. bind loads the group's cover
 * media through the fragment's thumbnail factory when the suggestion has non-empty face bounds.
 * onElementChanged decides whether the old image must be cleared and always cancels any pending
 * load before the next bind.
 */
package com.taltato.gallery.fragment;

import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltato.gallery.view.ThumbnailView;

import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;

import app.protobuf.Preconditions;

import app.gallery.filter.FaceGroupSuggestion;
import app.gallery.filter.TaskContinuation;


public final class ThumbnailViewHolder extends BaseSearchViewHolder {
    public final ThumbnailView thumbnailView;
    /**
     * Set to true for the whole of bind and back to false at its end, on both the load path and
     * the clearing path.
     */
    public boolean isBinding;

    public ThumbnailViewHolder(MediaSearchFragment fragment, ViewGroup parent) {
        this(fragment,
                LayoutInflater.from(fragment.requireContext()).inflate(2131558500,parent,false));
    }

    // Takes the inflated item layout so it is still reachable after the super call.
    private ThumbnailViewHolder(MediaSearchFragment fragment, View view) {
        super(fragment, view);
        Preconditions.checkNotNullExpressionValue(view, "inflate(...)");
        View findViewById = view.requireViewById(2131362419);
        Preconditions.checkNotNullExpressionValue(findViewById, "requireViewById(...)");
        this.thumbnailView = (ThumbnailView) findViewById;
    }

    @Override
    public final ThumbnailFactory sourceForSize(ThumbnailSize size) {
        Preconditions.checkNotNullParameter(size, "size");
        return fragment.getThumbnailFactory();
    }

    @Override
    public final void bind(Object object) {
        FaceGroupSuggestion element = (FaceGroupSuggestion) object;
        Preconditions.checkNotNullParameter(element, "element");
        this.isBinding = true;
        RectF rectF = element.coverFaceBounds;
        // With empty face bounds no load starts and the view is cleared.
        if (!rectF.isEmpty()) {
            ThumbnailSize size = ThumbnailSize.SMALL_GRID_CELL_OUTER;
            // The continuation carries the face bounds and the element, so the finished load is
            // handled for this suggestion.
            TaskContinuation task = new TaskContinuation(this, rectF, element, 28);
            loadThumbnail$default(this, element.coverMedia, size, 0L, task, 12);
        } else {
            this.thumbnailView.setThumbnail(null);
        }
        this.isBinding = false;
    }

    @Override
    public final void onElementChanged(Object object, Object previousItem) {
        FaceGroupSuggestion item = (FaceGroupSuggestion) object;
        FaceGroupSuggestion previous = (FaceGroupSuggestion) previousItem;
        Preconditions.checkNotNullParameter(item, "element");
        // The image is cleared when there is no previous element or the group id differs, so a
        // rebind of the same group keeps its current thumbnail. A pending load is cancelled in
        // both cases.
        if (previous == null || previous.groupId != item.groupId) {
            this.thumbnailView.setThumbnail(null);
        }
        cancelPending();
    }
}
