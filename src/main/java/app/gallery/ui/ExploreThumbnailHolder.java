/*
 * Binds a face group item to a thumbnail cell on the explore screen. The item view is inflated
 * from a layout, cast to a ThumbnailView and kept under two field names. Binding crops the group's
 * face region out of the media thumbnail, picking the thumbnail size from the face's size, and
 * decodes through the explore view model's thumbnail cache when there is one. Moving the holder to
 * another group clears the shown picture, and every element change cancels the pending decode.
 */
package app.gallery.ui;

import app.protobuf.Preconditions;
import app.media2.FaceGroupItem;
import app.media2.MediaInfoHelper;
import app.media2.MediaThumbnailCache;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;

import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltato.gallery.fragment.ExploreFragment;
import com.taltato.gallery.lifecycle.ExploreViewModel;
import com.taltato.gallery.view.ThumbnailView;

public final class ExploreThumbnailHolder extends ThumbnailViewHolder {
    public final ExploreFragment fragment;
    public final ThumbnailView thumbnailView;
    /** The item view, under the name the explore screen adds to its container. */
    public final View view;

    /**
     * The view is inflated with the parent for layout params but not attached, since the
     * RecyclerView attaches holders itself.
     */
    private static View inflateThumbnail(ExploreFragment fragment, ViewGroup parent) {
        Preconditions.checkNotNullParameter(fragment, "fragment");
        Preconditions.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(fragment.requireContext()).inflate(2131558453, parent, false);
        Preconditions.checkNotNullExpressionValue(inflate, "inflate(...)");
        return inflate;
    }

    public ExploreThumbnailHolder(ExploreFragment fragment, ViewGroup parent) {
        super(inflateThumbnail(fragment, parent));
        this.fragment = fragment;
        // The cast requires the layout's root view to be a ThumbnailView; any other root throws
        // ClassCastException at construction.
        this.thumbnailView = (ThumbnailView) this.itemView;
        this.view = this.itemView;
    }

    /**
     * Uses the thumbnail cache of the fragment's view model when both the view model and its cache
     * are present; while either is null it falls back to the default factory held by
     * MediaInfoHelper.
     */
    @Override
    public ThumbnailFactory sourceForSize(ThumbnailSize size) {
        Preconditions.checkNotNullParameter(size, "size");
        ExploreViewModel exploreViewModel = (ExploreViewModel) this.fragment.viewModel;
        MediaThumbnailCache mediaThumbnailCacheRetainThumbnailsLocked = exploreViewModel != null ? exploreViewModel.thumbnailCache : null;
        return mediaThumbnailCacheRetainThumbnailsLocked == null ? MediaInfoHelper.defaultThumbnailFactory : mediaThumbnailCacheRetainThumbnailsLocked;
    }

    @Override
    public void bindElement(Object element) {
        FaceGroupItem element2 = (FaceGroupItem) element;
        Preconditions.checkNotNullParameter(element2, "element");
        RectF faceBounds = element2.bounds;
        // Empty face bounds clear the thumbnail instead of starting a decode.
        if (faceBounds.isEmpty()) {
            this.thumbnailView.setThumbnail(null);
        } else {
            // The smaller side of the face rect picks the size: a 0.3 by 0.5 rect gives 0.3, which
            // is at least 0.25, so GRID_CELL_OUTER; a 0.1 by 0.4 rect gives 0.1, so
            // LARGE_GRID_CELL_OUTER. The callback crops the result to the face rect and reports
            // whether this holder still shows the item.
            decodeThumbnail(this, element2.media, Math.min(faceBounds.width(), faceBounds.height()) >= 0.25f ? ThumbnailSize.GRID_CELL_OUTER : ThumbnailSize.LARGE_GRID_CELL_OUTER, 2L, new ThumbnailBinder(this, faceBounds, element2, 0), 4);
        }
    }

    @Override
    public void onElementChanged(Object element, Object newElement) {
        FaceGroupItem element2 = (FaceGroupItem) element;
        Preconditions.checkNotNullParameter(element2, "element");
        // Setting another item of the same group keeps the current picture on screen until the
        // rebind replaces it; a null new element or a different groupId clears it at once.
        if (newElement == null || ((FaceGroupItem) newElement).groupId != element2.groupId) {
            this.thumbnailView.setThumbnail(null);
        }
        // Runs for every change, including within the same group, so an older decode cannot finish
        // after the rebind has started a new one.
        cancelPending();
    }
}
