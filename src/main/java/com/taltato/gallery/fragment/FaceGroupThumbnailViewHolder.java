/*
 * Shows one face group in a grid cell: a title, a cropped thumbnail, and a selection state drawn
 * as a checkmark, a badge and a scale. bindElement sets the title text and picks how to decode the
 * face image. sourceForSize supplies the thumbnail cache of the fragment's view model.
 * updateSelection, reached through three alias setters, keeps the last state in selected and
 * changes the views only when that state differs. Views, drawables, the animation duration and the
 * selected scale are looked up lazily on first need and then held in fields for later calls.
 */
package com.taltato.gallery.fragment;

import app.protobuf.Preconditions;
import app.gallery.ui.ThumbnailBinder;
import app.gallery.ui.ThumbnailViewHolder;
import app.media2.FaceGroupItem;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.gallery.R;
import com.taltato.gallery.lifecycle.FaceGroupMediaSetGridViewModel;
import com.taltato.gallery.view.ThumbnailView;

public final class FaceGroupThumbnailViewHolder extends ThumbnailViewHolder {
    /**
     * Loaded from an integer resource on the first selection change; 0 means it has not been read
     * yet.
     */
    public long animationDuration;
    /**
     * Looked up only the first time the state becomes TRUE, and null until then.
     */
    public View selectedBadge;
    /**
     * Looked up on the first non-null state; a null state before that has nothing to hide.
     */
    public ImageView checkmarkView;
    /**
     * Last applied state. Null hides the checkmark, and false and true show it with different
     * drawables. Only TRUE shows the badge and scales the cell to selectedScale.
     */
    public Boolean selected;
    public final TextView titleView;
    /**
     * Cache of the two checkmark drawables, with slot 0 for false and slot 1 for true; each slot
     * is filled on first use.
     */
    public final Drawable[] checkDrawables;
    /**
     * NaN until it is read from resources the first time the state becomes TRUE.
     */
    public float selectedScale;
    public final ViewGroup thumbnailContainer;
    public final ThumbnailView thumbnailView;
    public final FaceGroupMediaSetGridFragment fragment;

    public FaceGroupThumbnailViewHolder(final FaceGroupMediaSetGridFragment fragment, final ViewGroup parent) {
        super(LayoutInflater.from((Context)fragment.requireContext()).inflate(0x7F0D0039, parent, false));
        final View view = this.itemView;
        final TextView titleView = view.requireViewById(R.id.title);
        this.titleView = (TextView)titleView;
        this.checkDrawables = new Drawable[2];
        this.selectedScale = Float.NaN;
        final View viewById = view.requireViewById(0x7F0A0276);
        this.thumbnailContainer = (ViewGroup)viewById;
        final View viewById2 = this.thumbnailContainer.requireViewById(0x7F0A0273);
        this.thumbnailView = (ThumbnailView)viewById2;
        this.fragment = fragment;
    }
    
    @Override
    public final ThumbnailFactory sourceForSize(final ThumbnailSize value) {
        final FaceGroupMediaSetGridViewModel faceGroupMediaSetGridViewModel = (FaceGroupMediaSetGridViewModel)this.fragment.viewModel;
        ThumbnailFactory thumbnailFactory;
        if (faceGroupMediaSetGridViewModel != null) {
            thumbnailFactory = faceGroupMediaSetGridViewModel.thumbnailCache;
        }
        else {
            thumbnailFactory = null;
        }
        return thumbnailFactory;
    }
    
    /** The selection badge, under the names the grid calls. */
    public final void setSelected(final Boolean selected) {
        updateSelection(selected);
    }

    public final void setSelectedState(final Boolean selected) {
        updateSelection(selected);
    }

    public final void setSelectionState(final Boolean selected) {
        updateSelection(selected);
    }

    public final void updateSelection(final Boolean selected) {
        // Skipping an unchanged state keeps a repeated call from cancelling and restarting the
        // scale animation.
        if (Preconditions.areEqual(this.selected, selected)) {
            return;
        }
        this.selected = selected;
        final View itemView = this.itemView;
        if (selected == null) {
            final ImageView checkmarkView = this.checkmarkView;
            if (checkmarkView != null) {
                // 4 is View.INVISIBLE, so the checkmark keeps its layout space while hidden.
                checkmarkView.setVisibility(4);
            }
        }
        else {
            final boolean booleanValue = selected;
            Drawable drawable;
            // The boolean picks the cache slot, so a state of true reads checkDrawables[1]. On a
            // miss, the matching drawable resource is loaded and stored in that slot.
            if ((drawable = this.checkDrawables[booleanValue ? 1 : 0]) == null) {
                if (selected) {
                    drawable = this.getDrawable(0x7F080090);
                    this.checkDrawables[selected ? 1 : 0] = drawable;
                }
                else {
                    drawable = this.getDrawable(0x7F08008F);
                    this.checkDrawables[selected ? 1 : 0] = drawable;
                }
            }
            ImageView checkmarkView2;
            if ((checkmarkView2 = this.checkmarkView) == null) {
                final View requireViewById = itemView.requireViewById(0x7F0A0216);
                this.checkmarkView = (ImageView)requireViewById;
                checkmarkView2 = (ImageView)requireViewById;
            }
            checkmarkView2.setImageDrawable(drawable);
            checkmarkView2.setSelected(selected);
            // 0 is View.VISIBLE.
            checkmarkView2.setVisibility(0);
        }
        final View thumbnailContainer = this.thumbnailContainer;
        final ViewPropertyAnimator animate = thumbnailContainer.animate();
        // Any running scale animation is cancelled first, so a stale target cannot override the
        // new one.
        animate.cancel();
        if (this.animationDuration == 0L) {
            this.animationDuration = (long)this.getInteger2(0x7F0B0008);
        }
        // Both null and false count as not selected here: the badge is hidden and the container
        // returns to scale 1.0.
        if (!Preconditions.areEqual(selected, Boolean.TRUE)) {
            final View selectedBadge = this.selectedBadge;
            if (selectedBadge != null) {
                selectedBadge.setVisibility(4);
            }
            // A view with no parent is not attached, so the scale is set at once instead of
            // animated; a freshly bound, detached cell does not animate into place.
            if (itemView.getParent() == null) {
                thumbnailContainer.setScaleX(1.0f);
                thumbnailContainer.setScaleY(1.0f);
            }
            else {
                final ViewPropertyAnimator setDuration = animate.setDuration(this.animationDuration);
                final ViewPropertyAnimator scaleX = setDuration.scaleX(1.0f);
                scaleX.scaleY(1.0f);
            }
        }
        else {
            if (Float.isNaN(this.selectedScale)) {
                this.selectedScale = itemView.getResources().getFloat(0x7F0700C7);
            }
            if (this.selectedBadge == null) {
                this.selectedBadge = itemView.requireViewById(R.id.selected_badge);
            }
            final View selectedBadge2 = this.selectedBadge;
            selectedBadge2.setVisibility(0);
            // Same attachment check as the other branch: the scale is set directly when detached,
            // and otherwise animated to selectedScale over animationDuration.
            if (itemView.getParent() == null) {
                thumbnailContainer.setScaleX(this.selectedScale);
                thumbnailContainer.setScaleY(this.selectedScale);
            }
            else {
                final ViewPropertyAnimator setDuration2 = animate.setDuration(this.animationDuration);
                final ViewPropertyAnimator scaleX2 = setDuration2.scaleX(this.selectedScale);
                scaleX2.scaleY(this.selectedScale);
            }
        }
    }
    
    @Override
    public final void bindElement(final Object o) {
        final FaceGroupItem faceGroupItem = (FaceGroupItem)o;
        final TextView titleView = this.titleView;
        titleView.setText(faceGroupItem.title);
        CharSequence text = faceGroupItem.title;
        // An empty title falls back to a string resource for the content description.
        // Accessibility services still get a label while the visible text stays empty.
        if (text.length() == 0) {
            text = this.getStringRes(0x7F1203E4);
        }
        titleView.setContentDescription(text);
        final RectF contentBounds = faceGroupItem.bounds;
        // Empty bounds leave no region to crop, so the thumbnail is cleared and no decode starts.
        if (!contentBounds.isEmpty()) {
            ThumbnailSize thumbnailSize;
            // The smaller side of the bounds picks the decode size. Bounds of 0.5 by 0.3 give 0.3,
            // which is at least 0.25, so LARGE_GRID_CELL_OUTER; bounds of 0.4 by 0.1 give 0.1, so
            // SMALL_SCREEN_INNER.
            if (Math.min(contentBounds.width(), contentBounds.height()) >= 0.25f) {
                thumbnailSize = ThumbnailSize.LARGE_GRID_CELL_OUTER;
            }
            else {
                thumbnailSize = ThumbnailSize.SMALL_SCREEN_INNER;
            }
            ThumbnailViewHolder.decodeThumbnail$default(this, faceGroupItem.media, thumbnailSize, 2L, new ThumbnailBinder(this, contentBounds, faceGroupItem, 1), 4);
        }
        else {
            this.thumbnailView.setThumbnail(null);
        }
    }
    
    @Override
    public final void onElementChanged(final Object o, final Object o2) {
        final FaceGroupItem p0 = (FaceGroupItem)o;
        final FaceGroupItem previous = (FaceGroupItem)o2;
        // The image is cleared only when there is no previous item or the group changes. An update
        // to the same group keeps the current image while the stale loads are cancelled.
        if (previous == null || previous.groupId != p0.groupId) {
            this.thumbnailView.setThumbnail(null);
        }
        this.cancelPending();
    }
}
