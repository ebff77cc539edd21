/*
 * Grid cell holder for a scene group, showing its title, its media count and a thumbnail from its
 * first item. The public constructor inflates the cell and passes the view to the private one,
 * which finds the three views, sets the thumbnail height from the given width, and measures the
 * cell once. bindElement fills the views, onElementChanged clears a thumbnail left from a
 * different group, and sourceForSize picks the thumbnail loader from the fragment's view model.
 */
package app.gallery.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.entry.callbacks.ClickDispatcher;
import app.media2.MediaInfo2;
import app.media2.MediaInfoHelper;
import app.media2.MediaThumbnailCache;
import app.media2.SceneGroupKey;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;

import com.taltato.gallery.fragment.SceneGroupMediaSetGridFragment;
import com.taltato.gallery.lifecycle.SceneGroupMediaSetGridViewModel;
import com.taltato.gallery.view.ThumbnailView;

import java.util.Arrays;
import java.util.Locale;

import app.protobuf.Preconditions;

public final class MediaSetGridViewHolder extends ThumbnailViewHolder {
    public final SceneGroupMediaSetGridFragment fragment;
    public final TextView countText;
    public final TextView nameText;
    public final ThumbnailView thumbnail;
    /**
     * Cell height measured once in the constructor at the exact given width; it does not follow
     * later changes.
     */
    public final int measuredHeight;

    public MediaSetGridViewHolder(SceneGroupMediaSetGridFragment _fragment, ViewGroup parent, int width) {
        this(_fragment, inflateItemView(_fragment, parent), width);
    }

    // Inflates the item layout once, before the super constructor receives it.
    private static View inflateItemView(SceneGroupMediaSetGridFragment _fragment, ViewGroup parent) {
        Preconditions.g(_fragment, "fragment");
        Preconditions.g(parent, "parent");
        View inflate = LayoutInflater.from(_fragment.requireContext()).inflate(2131558570, parent, false);
        Preconditions.f(inflate, "inflate(...)");
        return inflate;
    }

    private MediaSetGridViewHolder(SceneGroupMediaSetGridFragment _fragment, View inflate, int width) {
        super(inflate);
        this.fragment = _fragment;
        View view = inflate.requireViewById(2131362141);
        Preconditions.f(view, "requireViewById(...)");
        this.countText = (TextView) view;
        View thumbnail = inflate.requireViewById(2131362199);
        Preconditions.f(thumbnail, "requireViewById(...)");
        this.nameText = (TextView) thumbnail;
        View thumbnailView = inflate.requireViewById(2131362419);
        View square = (ThumbnailView) thumbnailView;
        int outerSize = getDimensionPixelSize2(2131166416);
        // Thumbnail height is the width less the margin on both sides, floored at 0. Example:
        // width 360 and margin 8 give 344; width 10 gives 0.
        int outerSize2 = Math.max(0, width - outerSize - outerSize);
        ViewGroup.LayoutParams layoutParams = square.getLayoutParams();
        // Without existing layout params the height is left to the layout file.
        if (layoutParams != null) {
            layoutParams.height = outerSize2;
        }
        square.setOnClickListener(new ClickDispatcher(5, this));
        Preconditions.f(thumbnailView, "also(...)");
        this.thumbnail = (ThumbnailView) thumbnailView;
        // Height spec mode 0 is UNSPECIFIED, so the cell takes the height its content needs at
        // this width.
        inflate.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0));
        this.measuredHeight = inflate.getMeasuredHeight();
        // The root gets no click or long-click handling; the thumbnail's own listener above
        // handles clicks.
        inflate.setOnClickListener(null);
        inflate.setOnLongClickListener(null);
    }

    @Override
    public final ThumbnailFactory sourceForSize(ThumbnailSize size) {
        Preconditions.g(size, "size");
        SceneGroupMediaSetGridViewModel viewModel = (SceneGroupMediaSetGridViewModel) this.fragment.viewModel;
        // The view model's scene-group cache is used when both exist, otherwise the shared default
        // factory; size does not affect the choice.
        if (viewModel != null) {
            MediaThumbnailCache mediaThumbnailCache = viewModel.sceneGroupRefresher;
            if (mediaThumbnailCache != null) {
                return mediaThumbnailCache;
            }
        }
        return MediaInfoHelper.defaultThumbnailFactory;
    }

    @Override
    public final void bindElement(Object _element) {
        Object[] objArr;
        SceneGroupKey sceneKey = (SceneGroupKey) _element;
        Preconditions.g(sceneKey, "element");
        this.nameText.setText(sceneKey.getTitle());
        TextView textView = this.countText;
        // Locale.US keeps the count in ASCII digits whatever the device locale.
        Locale locale = Locale.US;
        objArr = new Object[]{sceneKey.getMediaCount()};
        String str = String.format(locale, "%d", Arrays.copyOf(objArr, objArr.length));
        textView.setText(str);
        // Only the first item supplies the thumbnail; an empty group clears it rather than keep
        // the previous image.
        MediaInfo2 media = (MediaInfo2) kotlin.collections.CollectionsKt.firstOrNull(sceneKey.items);
        if (media != null) {
            ThumbnailViewHolder.loadThumbnail$default(this, media, ThumbnailSize.LARGE_GRID_CELL_OUTER, 0L, new CallbackDispatcher(7, this, sceneKey), 12);
        } else {
            this.thumbnail.setThumbnail(null);
        }
    }

    @Override
    public final void onElementChanged(Object _element, Object oldElement) {
        SceneGroupKey sceneKey = (SceneGroupKey) _element;
        SceneGroupKey sceneKey2 = (SceneGroupKey) oldElement;
        Preconditions.g(sceneKey, "element");
        // The thumbnail is cleared only when there was no old element or its scene group differs;
        // cancelPending runs either way.
        if (!Preconditions.a(sceneKey2 != null ? sceneKey2.sceneGroup : null, sceneKey.sceneGroup)) {
            this.thumbnail.setThumbnail(null);
        }
        cancelPending();
    }

    /** The cell's thumbnail view ({@link #thumbnail}), under the name the thumbnail callback reads. */
    public final ThumbnailView getThumbnailView() {
        return this.thumbnail;
    }
}
