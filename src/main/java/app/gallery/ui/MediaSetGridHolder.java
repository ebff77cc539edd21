/*
 * Binds a MediaSet to a grid card: bindElement sets the card background, title colour and text,
 * the count labels and the badge from the set's writability and counts, then refreshes the status
 * icon. Two nullable Boolean states sit beside the bound element. checkedState drives the status
 * icon through updateStatusIcon and is stored only while a writable element is bound.
 * selectedState drives a check icon and an animated card scale. Child views and drawables needed
 * only in some states are looked up or loaded on first use and kept in fields for reuse.
 */
package app.gallery.ui;

import app.protobuf.Preconditions;
import app.media2.MediaSet;
import app.media2.MediaSetKey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.gallery.R;

public class MediaSetGridHolder extends ThumbnailViewHolder {
    public final View cardView;
    public final View highlightView;
    public final TextView secondaryCountView;
    public final TextView titleView;
    /**
     * Check icons for the selection state, filled on first use: index 0 holds the normal icon
     * shown for false, and index 1 holds the selected icon shown for true.
     */
    public final Drawable[] cachedDrawables;
    public final TextView itemCountView;
    /**
     * Resource id last applied to the card background. It starts at 0, which no resource id uses,
     * so the first bind always sets it and later binds skip the call while writability is
     * unchanged.
     */
    public int backgroundRes;
    /**
     * Animator of the latest scale change, kept so the next selection change can cancel it before
     * starting its own.
     */
    public ViewPropertyAnimator cardAnimator;
    /**
     * Card scale used while selectedState is TRUE, read once from a dimension resource as a float.
     */
    public final float selectedScale;
    public final TextView badgeView;
    /**
     * Only TRUE shows the checked status icon, and only for a writable element; null and false
     * show none.
     */
    public Boolean checkedState;
    public Drawable statusDrawable;
    public ImageView statusIconView;
    public Drawable specialDrawable;
    /**
     * null hides the check icon; false and true show it in its normal or selected form.
     */
    public Boolean selectedState;
    public ImageView selectedIconView;
    /**
     * Scale animation length passed to setDuration, loaded from an integer resource on the first
     * selection change and 0 until then.
     */
    public long animDuration;

    public MediaSetGridHolder(Context context, ViewGroup parent, int layoutId) {
        // With attachToRoot false, parent supplies only layout parameters and the inflated view
        // comes back unattached.
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));

        // Get card view.
        View itemView = this.itemView;
        Preconditions.checkNotNullParameter(parent, "parent");
        Preconditions.checkNotNullExpressionValue(itemView, "inflate(...)");
        // requireViewById throws if the id is absent, so the layout must contain the card, title
        // and highlight views; the count and badge views are fetched with findViewById instead.
        View view = itemView.requireViewById(R.id.view_media_set_item_card);
        Preconditions.checkNotNullExpressionValue(view, "requireViewById(...)");
        this.cardView = view;

        // Get text views.
        View titleView = itemView.requireViewById(R.id.view_media_set_item_title);
        Preconditions.checkNotNullExpressionValue(titleView, "requireViewById(...)");
        this.titleView = (TextView) titleView;
        this.itemCountView = itemView.findViewById(R.id.view_media_set_item_item_count);

        this.cachedDrawables = new Drawable[2];

        TypedValue selectedScale = new TypedValue();
        // resolveRefs true lets the dimension refer to another resource; getFloat expects the
        // value to be stored as a float.
        context.getResources().getValue(R.dimen.motion_selected_scale, selectedScale, true);
        this.selectedScale = selectedScale.getFloat();

        this.badgeView = itemView.findViewById(R.id.view_media_set_item_badge);

        // Get highlight view.
        View highlightView = itemView.requireViewById(R.id.view_media_set_item_highlight);
        Preconditions.checkNotNullExpressionValue(highlightView, "requireViewById(...)");
        this.highlightView = highlightView;

        this.secondaryCountView = itemView.findViewById(R.id.view_media_set_item_secondary_count);
    }

    public Boolean getCheckedState() {
        return this.checkedState;
    }

    public void bindElement(MediaSet element) {
        Preconditions.checkNotNullParameter(element, "element");

        // Update card background.
        final int backgroundResId;
        if (element.isWritable()) {
            backgroundResId = R.drawable.drawable_media_set_item_writable_bg_card;
        } else {
            backgroundResId = R.drawable.drawable_media_set_item_bg_card;
        }
        // Skipping an unchanged id avoids reloading the same background drawable on every rebind.
        if (backgroundResId != this.backgroundRes) {
            this.cardView.setBackgroundResource(backgroundResId);
            this.backgroundRes = backgroundResId;
        }

        // Update title.
        final int titleColor;
        if (element.isWritable()) {
            titleColor = this.getColor2(R.color.grid_item_title_primary);
        } else {
            titleColor = this.getColor2(R.color.grid_item_title_secondary);
        }
        this.titleView.setTextColor(titleColor);
        this.titleView.setText(element.getTitle());

        // Update item count.
        final int itemCountVisibility;
        // Three cases: a positive media count shows the formatted count; no media but a nonzero
        // other count hides the label and leaves its old text; both zero show the zero-count
        // string. For example, mediaCount 0 and otherCount 4 hide the label.
        if (element.getMediaCount() > 0) {
            itemCountView.setText(this.getFormattedString(R.string.media_set_item_count_format, element.getMediaCount()));
            itemCountVisibility = View.VISIBLE;
        } else if (element.getOtherCount() != 0) {
            itemCountVisibility = View.GONE;
        } else {
            itemCountView.setText(this.getStringRes(R.string.media_set_item_count_zero));
            itemCountVisibility = View.VISIBLE;
        }
        itemCountView.setVisibility(itemCountVisibility);

        // Update secondary count.
        final int secondaryCountVisibility;
        // A secondary count of zero or less hides the label.
        if (element.getSecondaryCount() > 0) {
            secondaryCountView.setText(this.getFormattedString(R.string.media_set_item_secondary_count_format, element.getSecondaryCount()));
            secondaryCountVisibility = View.VISIBLE;
        } else {
            secondaryCountVisibility = View.GONE;
        }
        secondaryCountView.setVisibility(secondaryCountVisibility);

        // Update badge.
        final int badgeVisibility;
        // The badge needs both counts to be nonzero: mediaCount 5 with secondaryCount 0 hides it,
        // and 5 with 2 shows it.
        if (element.getMediaCount() != 0 && element.getSecondaryCount() != 0) {
            badgeVisibility = View.VISIBLE;
        } else {
            badgeVisibility = View.GONE;
        }
        badgeView.setVisibility(badgeVisibility);

        // Runs last so the status icon matches the newly bound element combined with the current
        // checkedState.
        this.updateStatusIcon();
    }

    public void clearHighlight(MediaSet element, MediaSet mediaSet) {
        Preconditions.checkNotNullParameter(element, "element");
        // Only the highlight background is reset; the second set passed in is not read.
        this.highlightView.setBackground(null);
        this.cancelPending();
    }

    public void setCheckedState(Boolean checkedState) {
        // Equal values, including null and null, return early, so repeated calls with an unchanged
        // state do no work.
        if (Preconditions.areEqual(this.checkedState, checkedState)) {
            return;
        }

        MediaSet element = (MediaSet) this.element;
        // With no element bound, or a read-only one, the new value is dropped and checkedState
        // keeps its old value, so the next call is compared against that old value.
        if (element != null) {
            if (element.isWritable()) {
                this.checkedState = checkedState;
                this.updateStatusIcon();
            }
        }
    }

    public void setSelectedState(Boolean selectedState) {
        if (Preconditions.areEqual(this.selectedState, selectedState)) {
            return;
        }

        // Stored before any view work so the equality check above matches on later calls.
        this.selectedState = selectedState;

        ImageView selectedIconView;
        View itemView = this.itemView;
        // null means no check icon at all: the drawable is cleared and the view hidden, but only
        // if the view was looked up earlier.
        if (selectedState == null) {
            selectedIconView = this.selectedIconView;
            if (selectedIconView != null) {
                selectedIconView.setImageDrawable(null);
                selectedIconView.setVisibility(View.GONE);
            }
        } else {
            selectedIconView = this.selectedIconView;
            // The icon view is found on the first non-null state and then cached.
            if (selectedIconView == null) {
                View view = itemView.requireViewById(R.id.view_media_set_item_selected_icon);
                this.selectedIconView = (ImageView) view;
                Preconditions.checkNotNullExpressionValue(view, "also(...)");
                selectedIconView = (ImageView) view;
            }

            Drawable pressedIconDrawable;
            // Unboxing is safe here because the null case took the other branch.
            if (selectedState) {
                pressedIconDrawable = this.cachedDrawables[1];
                if (pressedIconDrawable == null) {
                    pressedIconDrawable = getDrawable(R.drawable.drawable_media_set_item_check_icon_selected);
                    this.cachedDrawables[1] = pressedIconDrawable;
                }
            } else {
                pressedIconDrawable = this.cachedDrawables[0];
                if (pressedIconDrawable == null) {
                    pressedIconDrawable = getDrawable(R.drawable.drawable_media_set_item_check_icon_normal);
                    this.cachedDrawables[0] = pressedIconDrawable;
                }
            }

            selectedIconView.setImageDrawable(pressedIconDrawable);
            selectedIconView.setSelected(selectedState);
            selectedIconView.setVisibility(View.VISIBLE);
        }

        // Loaded once; any stored value above zero is reused.
        if (this.animDuration <= 0L) {
            this.animDuration = this.getInteger2(R.integer.motion_repeat_duration_short2);
        }

        // Scale card view.
        final float scale;
        // Only TRUE enlarges the card; false and null both restore scale 1.
        if (Preconditions.areEqual(selectedState, Boolean.TRUE)) {
            scale = this.selectedScale;
        } else {
            scale = 1F;
        }
        ViewPropertyAnimator cardAnimator = this.cardAnimator;
        if (cardAnimator != null) {
            // Cancelling first stops an earlier scale animation from continuing toward a stale
            // target.
            cardAnimator.cancel();
        }

        // A card whose item view has no parent is not in a layout, so the scale is set directly
        // instead of animated.
        if (itemView.getParent() != null) {
            cardAnimator = this.cardView.animate()
                    .setDuration(this.animDuration)
                    .scaleX(scale)
                    .scaleY(scale);
            this.cardAnimator = cardAnimator;
            Preconditions.checkNotNull(cardAnimator);
            cardAnimator.start();
        } else {
            this.cardView.setScaleX(scale);
            this.cardView.setScaleY(scale);
        }
    }

    /**
     * The two states under the names the adapter, the fragment and the view model's callbacks
     * use: the status state (bound from the view model's device-locked property) and the
     * selection check, null outside selection mode.
     */
    public final void bindDeviceLocked(Boolean state) {
        setCheckedState(state);
    }

    public final void setSelectionMode(Boolean state) {
        // Has the same effect as bindDeviceLocked: both feed setCheckedState, so this value
        // controls the status icon, not the check icon.
        setCheckedState(state);
    }

    public final void bindSelection(Boolean selected) {
        setSelectedState(selected);
    }

    public final void setChecked(Boolean selected) {
        // Routes to setSelectedState, like bindSelection, so this value controls the check icon
        // and the card scale.
        setSelectedState(selected);
    }

    public final void updateStatusIcon() {
        MediaSet element = (MediaSet) this.element;
        Drawable statusDrawable;
        // Order of precedence: the checked icon wins for a checked writable element; otherwise the
        // special set gets its own icon; otherwise no icon is shown.
        if (element != null && element.isWritable() && Preconditions.areEqual(getCheckedState(), Boolean.TRUE)) {
            statusDrawable = this.statusDrawable;
            if (statusDrawable == null) {
                statusDrawable = getDrawable(R.drawable.drawable_media_set_item_checked_icon);
                this.statusDrawable = statusDrawable;
            }
        } else {
            MediaSet element1 = (MediaSet) this.element;
            // The key is compared with a null-aware equality, so a holder with no element falls
            // through to no icon.
            if (Preconditions.areEqual(element1 != null ? element1.getKey() : null, MediaSetKey.SPECIAL)) {
                statusDrawable = this.specialDrawable;
                if (statusDrawable == null) {
                    statusDrawable = getDrawable(R.drawable.drawable_media_set_item_special_icon);
                    this.specialDrawable = statusDrawable;
                }
            } else {
                statusDrawable = null;
            }
        }

        ImageView statusIconView = this.statusIconView;
        // Looked up on the first call and cached.
        if (statusIconView == null) {
            View itemView = this.itemView;
            View view = itemView.requireViewById(R.id.view_media_set_item_status_icon);
            this.statusIconView = (ImageView) view;
            Preconditions.checkNotNullExpressionValue(view, "also(...)");
            statusIconView = (ImageView) view;
        }

        if (statusDrawable != null) {
            statusIconView.setImageDrawable(statusDrawable);
            statusIconView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the drawable as well as hiding the view drops the reference to the previous
            // icon.
            statusIconView.setImageDrawable(null);
            statusIconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindElement(Object element) {
        // Generic entry point from the superclass; the cast throws ClassCastException for anything
        // that is not a MediaSet.
        this.bindElement((MediaSet) element);
    }

    @Override
    public void onElementChanged(Object element, Object element2) {
        // Element changes are handled by clearing the highlight.
        this.clearHighlight((MediaSet) element, (MediaSet) element2);
    }
}
