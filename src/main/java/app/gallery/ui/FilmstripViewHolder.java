/*
 * Shows one media item as a thumbnail in a filmstrip, with an optional play icon and a "+N" count
 * badge for containers. The constructor inflates the item view and records two margin sets.
 * bindElement fills a holder for new media and starts the thumbnail decode. applyLayout blends the
 * thumbnail width between minWidth and currentWidth, and the margins between the inflated and
 * expanded insets, by scale. onElementChanged resets the width and loading state before the holder
 * moves on, and sourceForSize picks which provider a decode at a given size draws from. The play
 * icon and badge views are looked up only when first shown, and the play drawable is cached per
 * holder.
 */
package app.gallery.ui;

import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media2.ExtendedMediaInfo2;
import app.media2.MediaContainer;
import app.media2.MediaInfo2;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;
import app.util.MathUtil;

import app.protobuf.Preconditions;

import com.taltato.gallery.fragment.CommonFilmstripFragment;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.view.ThumbnailView;

public final class FilmstripViewHolder extends ThumbnailViewHolder {
    public final FilmstripFragment fragment;
    public final ThumbnailView thumbnailView;
    /**
     * Looked up from the item view on first show; stays null until the play icon is first made
     * visible.
     */
    public ImageView playIcon;
    public boolean playIconVisible;
    public int itemHeight;
    /**
     * Width set at first bind; bindElement copies it into currentWidth each time.
     */
    public int baseWidth;
    /**
     * Full width at scale 1; onElementChanged sets it to 0.
     */
    public int currentWidth;
    /**
     * Child count of the bound container, 0 for other media; the badge is shown only when this is
     * above 1.
     */
    public int itemCount;
    public TextView countBadge;
    public boolean countVisible;
    public float scale;
    /**
     * Margins at scale 1: the horizontal dimension on left and right, the vertical one on top and
     * bottom.
     */
    public final Insets expandedInsets;
    /**
     * Margins at scale 0, copied from the inflated layout params, or all zero when those params
     * carry no margins.
     */
    public final Insets marginInsets;
    public boolean loading;
    public final int minWidth;
    /**
     * Drawables keyed by their resource id, so each is loaded at most once per holder.
     */
    public final SparseArray drawableCache;

    private static View inflateItemView(FilmstripFragment fragment, ViewGroup parent) {
        Preconditions.checkNotNullParameter(fragment, "fragment");
        Preconditions.checkNotNullParameter(parent, "parent");
        // Inflated with the parent for layout params only, and not attached, as the list adds the
        // view itself.
        View view = LayoutInflater.from(fragment.requireContext()).inflate(2131558461, parent, false);
        Preconditions.checkNotNullExpressionValue(view, "inflate(...)");
        return view;
    }

    public FilmstripViewHolder(FilmstripFragment fragment, ViewGroup parent) {
        super(inflateItemView(fragment, parent));
        this.fragment = fragment;
        Resources res = this.itemView.getResources();
        int margin = res.getDimensionPixelSize(2131165454);
        int marginVert = res.getDimensionPixelSize(2131165455);
        Insets insets = Insets.of(margin, marginVert, margin, marginVert);
        Preconditions.checkNotNullExpressionValue(insets, "let(...)");
        this.expandedInsets = insets;
        ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) params;
        } else {
            marginParams = null;
        }

        Insets initialInsets;
        if (marginParams != null) {
            initialInsets = Insets.of(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, marginParams.bottomMargin);
        } else {
            initialInsets = null;
        }

        if (initialInsets == null) {
            initialInsets = Insets.NONE;
            Preconditions.checkNotNullExpressionValue(initialInsets, "NONE");
        }

        this.marginInsets = initialInsets;
        // Smallest thumbnail width, reached when scale is 0.
        this.minWidth = this.getDimensionPixelSize2(2131165458);
        this.drawableCache = new SparseArray();
        View imageView = this.itemView.requireViewById(2131362419);
        Preconditions.checkNotNullExpressionValue(imageView, "requireViewById(...)");
        // requireViewById throws if the layout has no view with this id, so a missing thumbnail
        // fails at construction.
        this.thumbnailView = (ThumbnailView) imageView;
    }

    @Override
    public final ThumbnailFactory sourceForSize(ThumbnailSize size) {
        Preconditions.checkNotNullParameter(size, "size");
        // Sizes ordered at or below SMALL_GRID_CELL_OUTER use the fragment's view model provider,
        // or null when the fragment is not a CommonFilmstripFragment; larger sizes use its media
        // source provider.
        if (size.compareTo(ThumbnailSize.SMALL_GRID_CELL_OUTER) <= 0) {
            FilmstripFragment currentFragment = this.fragment;
            CommonFilmstripFragment commonFragment;
            if (currentFragment instanceof CommonFilmstripFragment) {
                commonFragment = (CommonFilmstripFragment) currentFragment;
            } else {
                commonFragment = null;
            }

            return commonFragment != null ? commonFragment.viewModelProvider : null;
        } else {
            return this.fragment.mediaSourceProvider;
        }
    }

    public final int getLeftMargin() {
        ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) params;
        } else {
            marginParams = null;
        }

        // Returns 0 when the item view's params carry no margins; getRightMargin follows the same
        // rule.
        return marginParams != null ? marginParams.leftMargin : 0;
    }

    public final int getRightMargin() {
        ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) params;
        } else {
            marginParams = null;
        }

        return marginParams != null ? marginParams.rightMargin : 0;
    }

    public final void setPlayIconVisible(boolean visible) {
        // A call with the current value does nothing, so repeated calls are cheap.
        if (this.playIconVisible != visible) {
            this.playIconVisible = visible;
            // The flag is still stored for ExtendedMediaInfo2 elements, but their views are left
            // unchanged.
            if (!(this.element instanceof ExtendedMediaInfo2)) {
                ImageView playIconView;
                if (visible) {
                    playIconView = this.playIcon;
                    if (playIconView == null) {
                        View view = this.itemView.requireViewById(2131362072);
                        this.playIcon = (ImageView) view;
                        Preconditions.checkNotNullExpressionValue(view, "also(...)");
                        playIconView = (ImageView) view;
                    }

                    Drawable icon = (Drawable) this.drawableCache.get(2131230890);
                    if (icon == null) {
                        icon = this.getDrawable(2131230890);
                        this.drawableCache.put(2131230890, icon);
                    }

                    playIconView.setImageDrawable(icon);
                    playIconView.setVisibility(0);
                } else {
                    playIconView = this.playIcon;
                    if (playIconView != null) {
                        // Hiding also drops the drawable. If the icon was never looked up, there
                        // is nothing to hide.
                        playIconView.setImageDrawable(null);
                        playIconView.setVisibility(8);
                    }
                }
            }
        }

    }

    public final void setCountVisible(boolean visible) {
        if (this.countVisible != visible) {
            this.countVisible = visible;
            this.applyLayout();
            TextView badge = this.countBadge;
            if (badge != null) {
                // The badge shows only if both the flag is on and the container holds more than
                // one item.
                badge.setVisibility(this.itemCount > 1 && this.countVisible ? 0 : 8);
            }
        }

    }

    // Interpolates the thumbnail width and the item margins by the current scale.
    public final void applyLayout() {
        float scale = this.scale;
        View thumbnail = this.thumbnailView;
        ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
        // Example: minWidth 40, currentWidth 100, scale 0.5 gives 40 + round(60 × 0.5) = 70. After
        // onElementChanged, currentWidth is 0, so at scale 1 the width is round(−40) + 40 = 0.
        layoutParams.width = MathUtil.roundToInt((float) (this.currentWidth - this.minWidth) * scale) + this.minWidth;
        layoutParams.height = this.itemHeight;
        thumbnail.requestLayout();
        ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) params;
        } else {
            marginParams = null;
        }

        if (marginParams != null) {
            // Each margin moves linearly from marginInsets to expandedInsets. For a left margin of
            // 0 and an expanded left of 8 at scale 0.25, this gives round(2) = 2.
            marginParams.leftMargin = MathUtil.roundToInt((float) this.marginInsets.left + (float) (this.expandedInsets.left - this.marginInsets.left) * scale);
            marginParams.topMargin = MathUtil.roundToInt((float) this.marginInsets.top + (float) (this.expandedInsets.top - this.marginInsets.top) * scale);
            marginParams.rightMargin = MathUtil.roundToInt((float) this.marginInsets.right + (float) (this.expandedInsets.right - this.marginInsets.right) * scale);
            marginParams.bottomMargin = MathUtil.roundToInt((float) this.marginInsets.bottom + (float) (this.expandedInsets.bottom - this.marginInsets.bottom) * scale);
            this.itemView.requestLayout();
        }

    }

    @Override
    public final void bindElement(Object element) {
        MediaInfo2 mediaInfo = (MediaInfo2) element;
        Preconditions.checkNotNullParameter(mediaInfo, "element");
        // A height of 0 marks a holder that has not been bound yet, so both dimensions are read
        // only once.
        if (this.itemHeight == 0) {
            this.itemHeight = this.getDimensionPixelSize2(2131165451);
            this.baseWidth = this.getDimensionPixelSize2(2131165459);
        }

        this.currentWidth = this.baseWidth;
        // Set before the decode starts. onElementChanged clears it when the holder moves on.
        this.loading = true;
        decodeThumbnail(this, mediaInfo, ThumbnailSize.SMALL_GRID_CELL_OUTER, 0L, new CallbackDispatcher(2, this, mediaInfo), 12);
        int childCount;
        if (mediaInfo instanceof MediaContainer) {
            childCount = ((MediaContainer) mediaInfo).getChildren().size();
        } else {
            childCount = 0;
        }

        // The badge is touched only when the child count changes. If the count is the same as the
        // last bind, the badge keeps its current text and visibility.
        if (this.itemCount != childCount) {
            this.itemCount = childCount;
            TextView badge;
            if (childCount > 1) {
                badge = this.countBadge;
                if (badge == null) {
                    View view = this.itemView.requireViewById(2131361939);
                    this.countBadge = (TextView) view;
                    Preconditions.checkNotNullExpressionValue(view, "also(...)");
                    badge = (TextView) view;
                }

                // Shows the other items beyond the first one; five children give "+4".
                badge.setText("+" + (childCount - 1));
                badge.setVisibility(this.countVisible ? 0 : 8);
            } else {
                badge = this.countBadge;
                if (badge != null) {
                    badge.setVisibility(8);
                }
            }
        }

        ImageView playIconView;
        // Applies the stored play-icon flag to the new element, here without the
        // ExtendedMediaInfo2 check used in setPlayIconVisible.
        if (this.playIconVisible) {
            playIconView = this.playIcon;
            if (playIconView == null) {
                View view = this.itemView.requireViewById(2131362072);
                this.playIcon = (ImageView) view;
                Preconditions.checkNotNullExpressionValue(view, "also(...)");
                playIconView = (ImageView) view;
            }

            Drawable icon = (Drawable) this.drawableCache.get(2131230890);
            if (icon == null) {
                icon = this.getDrawable(2131230890);
                this.drawableCache.put(2131230890, icon);
            }

            playIconView.setImageDrawable(icon);
            playIconView.setVisibility(0);
        } else {
            playIconView = this.playIcon;
            if (playIconView != null) {
                playIconView.setImageDrawable(null);
                playIconView.setVisibility(8);
            }
        }

    }

    @Override
    public final void onElementChanged(Object element, Object previousElement) {
        MediaInfo2 current = (MediaInfo2) element;
        MediaInfo2 previous = (MediaInfo2) previousElement;
        Preconditions.checkNotNullParameter(current, "element");
        this.currentWidth = 0;
        this.loading = false;
        // The image is cleared only when the media key changes, or when there was no previous
        // element and the key is non-null. Rebinding the same media keeps its thumbnail on screen.
        if (!Preconditions.areEqual(current.getKey(), previous != null ? previous.getKey() : null)) {
            this.thumbnailView.setThumbnail(null);
        }

        // Pending work is cancelled after the state reset, whether or not the key changed.
        this.cancelPending();
    }

    /** Same as {@link #getLeftMargin}, under the name the strip's scroll helper calls. */
    public final int getLeftInset() {
        return getLeftMargin();
    }

    /** Same as {@link #getRightMargin}, under the name the strip's scroll helper calls. */
    public final int getRightInset() {
        return getRightMargin();
    }

    /** The item's position in the strip's layout, under the name the selection check calls. */
    public final int getItemPosition() {
        return getLayoutPosition();
    }

    /** The bound media, under the name the thumbnail callback (CallbackDispatcher kind 2) reads. */
    @Override
    public final MediaInfo2 getBoundItem() {
        return (MediaInfo2) this.element;
    }

    /** Whether a thumbnail load for the bound media is still running ({@link #loading}). */
    public final boolean isThumbnailPending() {
        return this.loading;
    }

    /**
     * bindElement sets this flag and onElementChanged clears it; this setter lets other code
     * change it directly.
     */
    public final void setThumbnailPending(boolean pending) {
        this.loading = pending;
    }
}
