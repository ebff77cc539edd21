/*
 * Binds a media item to an inflated cell holding a thumbnail view, a label and a badge, and loads
 * the item's thumbnail at SCREEN_INNER size through the base class's staged decode. When the
 * holder moves to another element, onElementChanged clears the shown image only if the media key
 * differs, lowers loadPending and cancels every load still registered. bindItem then raises
 * loadPending and starts a new load. sourceForSize gives every size the same factory, taken from
 * the grid fragment.
 */
package app.gallery.ui;

import app.protobuf.FontSelector;

import app.gallery.filter.MediaItemKey;
import app.gallery.filter.ViewMode2;
import app.media2.MediaInfo2;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.protobuf.Preconditions;

import com.taltato.gallery.R;
import com.taltato.gallery.fragment.MediaGridFragment;
import com.taltato.gallery.view.ThumbnailView;

public class ScreenThumbnailHolder extends ThumbnailViewHolder {
    public final MediaGridFragment gridFragment;
    public final View rootContainer;
    public final ThumbnailView thumbnailView;
    public final TextView label;
    public final TextView badge;
    /**
     * Raised by bindItem and lowered by onElementChanged. It is read through isThumbnailPending
     * and written through setThumbnailPending.
     */
    public boolean loadPending;
    public final ThumbnailSize thumbnailSize;

    public ScreenThumbnailHolder(MediaGridFragment mediaGridFragment, RecyclerView recyclerView, ViewMode2 viewMode2) {
        super(LayoutInflater.from(mediaGridFragment.requireContext()).inflate(2131558486, recyclerView, false));
        this.gridFragment = mediaGridFragment;
        this.rootContainer = this.itemView.requireViewById(R.id.rootContainer);
        this.thumbnailSize = ThumbnailSize.SCREEN_INNER;
        this.label = (TextView) this.itemView.requireViewById(R.id.label);
        this.thumbnailView = (ThumbnailView) this.itemView.requireViewById(R.id.thumbnail);
        TextView badge = (TextView) this.itemView.requireViewById(R.id.badge);
        FontSelector.applyLocaleFont(badge);
        this.badge = badge;
        int paddingLeft = this.itemView.getPaddingLeft();
        int paddingTop = this.itemView.getPaddingTop();
        int paddingRight = this.itemView.getPaddingRight();
        int ordinal = viewMode2.ordinal();
        // Only the bottom padding changes. View modes whose ordinal is 2, 3, 6 or 7 take one
        // dimension resource and every other mode takes the other. Left, top and right keep the
        // layout's values.
        this.itemView.setPadding(paddingLeft, paddingTop, paddingRight, (ordinal == 2 || ordinal == 3 || ordinal == 6 || ordinal == 7) ? getDimensionPixelSize2(2131165997) : getDimensionPixelSize2(2131165996));
    }

    @Override // app.gallery.ui.ThumbnailViewHolder
    public final ThumbnailFactory sourceForSize(ThumbnailSize thumbnailSize) {
        Preconditions.checkParameter(thumbnailSize, "size");
        // The size is checked but not used, so every size gets the same factory. This includes the
        // LARGE_GRID_CELL_OUTER fallback tried in decodeThumbnail$default.
        return this.gridFragment.defaultInsetsProvider;
    }

    @Override // app.gallery.ui.ThumbnailViewHolder, app.gallery.ui.ElementHolder
    public final void onElementChanged(Object element, Object previousElement) {
        MediaItemKey mediaItemKey = (MediaItemKey) element;
        MediaItemKey mediaItemKey2 = (MediaItemKey) previousElement;
        Preconditions.checkParameter(mediaItemKey, "element");
        this.loadPending = false;
        MediaInfo2 mediaInfo2 = mediaItemKey2 != null ? mediaItemKey2.mediaInfo : null;
        // Keeping the image when the key is unchanged avoids a blank cell while the same item is
        // rebound. With a null previous element the image is cleared unless the new key is also
        // null.
        if (!Preconditions.equal(mediaInfo2 != null ? mediaInfo2.getKey() : null, mediaItemKey.mediaInfo.getKey())) {
            this.thumbnailView.setThumbnail(null);
        }
        cancelPending();
    }

    public void bindItem(MediaItemKey mediaItemKey) {
        Preconditions.checkParameter(mediaItemKey, "element");
        this.loadPending = true;
        // Mask 12 has bit 8 set, so flags become 0 whatever is passed. With flags 0 the load runs
        // at once rather than from the handler, and a colour placeholder is allowed.
        decodeThumbnail$default(this, mediaItemKey.mediaInfo, this.thumbnailSize, 0L, new CallbackDispatcher(3, this, mediaItemKey), 12);
    }

    @Override // app.gallery.ui.ElementHolder
    public void bindElement(Object element) {
        bindItem((MediaItemKey) element);
    }

    public void setThumbnail(ThumbnailSource2 thumbnail) {
        Preconditions.checkParameter(thumbnail, "thumbnail");
        this.thumbnailView.setThumbnail(thumbnail);
    }

    /** Whether a thumbnail load for the bound item is still running ({@link #loadPending}). */
    public final boolean isThumbnailPending() {
        return this.loadPending;
    }

    public final void setThumbnailPending(boolean pending) {
        this.loadPending = pending;
    }
}
