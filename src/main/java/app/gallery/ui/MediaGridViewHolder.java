/*
 * Binds one media element to a grid cell of a RecyclerView. It requests the cover thumbnail and,
 * for containers, up to two stacked child thumbnails, then sets the expiry label, badge, check
 * icon, stacked layers and duration overlay. Optional overlay views are found or inflated lazily
 * by the inflate methods and cached in fields, so a null field or a false flag means the view has
 * not been set up yet. Sizes, margins, corner radius and selected scale come from
 * updateDimensions, keyed on the view mode ordinal and, for some ordinals, on whether displayMode
 * is NONE. For that reason setDisplayMode recomputes them, clears the cached views, re-creates
 * them and replays the stack count and duration. bindElement applies new data, and
 * onElementChanged clears stale thumbnails when the element key changes.
 */
package app.gallery.ui;

import app.media2.ExtendedMediaInfo;
import app.media2.ExtendedMediaInfo2;
import app.media2.MediaContainer;
import app.media2.MediaInfo2;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;
import app.util.MathUtil;
import app.carousel.CarouselLayoutChangeListener;
import app.gallery.ui.CornerOutlineProvider;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.gallery.filter.ViewMode2;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.fragment.DisplayMode;
import com.taltato.gallery.fragment.MediaGridFragment;
import com.taltato.gallery.view.ThumbnailView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Grid cell holder whose fields are both a cache of lazily prepared views and the last values
 * applied to them. The set methods return early on an unchanged value, so re-applying a value with
 * new dimensions means first setting a different value, as setDisplayMode does.
 */
public final class MediaGridViewHolder extends ThumbnailViewHolder {
    /**
     * Static, so one value is shared by every holder; it is read from an integer resource on the
     * first setSelected call that finds it not positive, then reused.
     */
    public static long selectionAnimDuration;
    public TextView durationText;
    public View durationIconView;
    /**
     * Pixel radius chosen in updateDimensions from the view mode ordinal and, for ordinals 2, 3, 6
     * and 7, the display mode.
     */
    public float cornerRadius;
    /**
     * Set in bindElement and 0 for elements that are not trashed; setBadgeVisible shows the badge
     * only while this is not positive.
     */
    public long expiryMillis;
    /**
     * Records the last requested badge visibility, which can differ from the badge's real
     * visibility when an expiry is set.
     */
    public boolean badgeVisible;
    /**
     * Set when loadThumbnails starts requests and cleared by setActive(false) and
     * onElementChanged.
     */
    public boolean loading;
    /**
     * Becomes decode flag 1 in loadThumbnails, otherwise 0.
     */
    public boolean highPriority;
    /**
     * Tri-state check: null hides the check icon, FALSE shows the unchecked icon, and TRUE shows
     * the checked icon plus the colored foreground and selectedScale.
     */
    public Boolean selected;
    /**
     * Only values above 1 produce the stacked layout; 0 and 1 both use the flat layout.
     */
    public int stackCount;
    /**
     * Kept as a separate flag because setDisplayMode resets it to force inflateExpiryBadge to run
     * again while expiryText and badgeView stay assigned.
     */
    public boolean expiryBadgeInflated;
    public TextView expiryText;
    public View badgeView;
    /**
     * Used both as the check icon's translation and as the badge's end and bottom margin.
     */
    public int iconMargin;
    /**
     * Extra gap added to the expiry text height when the duration overlay is lifted above the
     * expiry label in bindElement.
     */
    public int expiryOffset;
    /**
     * Null until inflateContent runs; the badge and duration stubs are looked up inside this view.
     */
    public View contentView;
    /**
     * Kept so the next setSelected call can cancel a scale animation still running on the content
     * view.
     */
    public ViewPropertyAnimator contentAnimator;
    public View scrimView;
    /**
     * Created on the first selection and reused for every later one.
     */
    public ColorDrawable selectedForeground;
    public ImageView checkIcon;
    /**
     * Null until inflateStackView runs; setStackCount shows or hides it.
     */
    public View stackView;
    public ViewPropertyAnimator stackAnimator;
    /**
     * Base spacing for the stacked layout; shifted left by one (doubled) for the larger offsets,
     * so 4 px gives 8 px.
     */
    public int itemMargin;
    public ViewPropertyAnimator thumbnailAnimator;
    public View durationView;
    public Drawable durationBackground;
    public final MediaGridFragment fragment;
    public final ViewMode2 viewMode;
    /**
     * Drawable cache for the check icon: index 0 holds the unchecked drawable and index 1 the
     * checked one, each loaded on first use in setSelected.
     */
    public final Drawable[] checkDrawables;
    /**
     * Starts at 1 (no scaling) and is overwritten from a float resource in updateDimensions.
     */
    public float selectedScale;
    /**
     * Two slots filled by inflateStackView; they stay null until the stack view is inflated.
     */
    public final ThumbnailView[] stackThumbnails;
    public final View thumbnailContainer;
    /**
     * Starts as NONE, the state several dimension branches test for.
     */
    public DisplayMode displayMode;
    /**
     * Starts true so a fresh holder loads thumbnails without a setActive call.
     */
    public boolean active;
    public final ThumbnailView thumbnailView;
    /**
     * Starts at -1, the value setDurationMillis treats as "no duration" and hides the overlay for.
     */
    public long durationMillis;
    public final CornerOutlineProvider outlineProvider;

    /**
     * Inflates the cell layout, stores the fields updateDimensions depends on, pads the item on
     * every side by the fragment's grid spacing for this view mode, and installs the outline
     * provider on the thumbnail container.
     */
    public MediaGridViewHolder(MediaGridFragment fragment, RecyclerView parent, ViewMode2 viewMode) {
        super(LayoutInflater.from(fragment.requireContext()).inflate(2131558489, parent, false));
        View view = this.itemView;
        this.fragment = fragment;
        this.viewMode = viewMode;
        this.checkDrawables = new Drawable[2];
        this.selectedScale = 1.0f;
        this.stackThumbnails = new ThumbnailView[2];
        this.thumbnailContainer = view.requireViewById(2131362422);
        this.displayMode = DisplayMode.NONE;
        this.active = true;
        this.thumbnailView = (ThumbnailView) view.findViewById(2131362419);
        this.durationMillis = -1L;
        // Must come after the displayMode assignment, because updateDimensions compares
        // displayMode with NONE for ordinals 2, 3, 6 and 7.
        updateDimensions();
        int mediaGridSpacing = fragment.getMediaGridSpacing(viewMode);
        view.setPadding(mediaGridSpacing, mediaGridSpacing, mediaGridSpacing, mediaGridSpacing);
        // Copies the configuration's layout direction onto the item so that the later
        // getLayoutDirection() == 0 (left-to-right) checks choose the right or left margin
        // correctly.
        view.setLayoutDirection(view.getContext().getResources().getConfiguration().getLayoutDirection());
        // The same provider instance is later installed on both stacked thumbnails in
        // inflateStackView.
        this.outlineProvider = new CornerOutlineProvider(1, this);
        this.thumbnailContainer.setOutlineProvider(this.outlineProvider);
    }

    @Override
    public final Function1 getClickListener() {
        return this.clickListener;
    }

    @Override
    public final Function2 getLongClickListener() {
        return this.longClickListener;
    }

    /**
     * Ignores the requested size and returns the fragment's defaultInsetsProvider for every size.
     */
    @Override
    public final ThumbnailFactory sourceForSize(ThumbnailSize size) {
        return this.fragment.defaultInsetsProvider;
    }

    /**
     * Returns the thumbnail's rectangle in window coordinates; for example a 200 x 150 view
     * located at (40, 300) gives Rect(40, 300, 240, 450). Each call allocates a new Rect.
     */
    public final Rect getThumbnailBounds() {
        View view = this.thumbnailView;
        int[] location = new int[2];
        Rect rect = new Rect();
        view.getLocationInWindow(location);
        rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect;
    }

    /**
     * Cancels pending decodes, then requests the cover thumbnail at a size chosen from the view
     * mode, element and display mode; for a container it also inflates the stack view and requests
     * children into the stack slots. With no element bound, nothing is requested, but pending
     * loads are still cancelled.
     */
    public final void loadThumbnails() {
        cancelThumbnailLoads();
        MediaInfo2 media = (MediaInfo2) this.element;
        if (media != null) {
            this.loading = true;
            // The same flags value is used for the cover and for every stacked child.
            long flags = this.highPriority ? 1L : 0L;
            DisplayMode mode = this.displayMode;
            ThumbnailSize thumbnailSize = MediaGridFragment.cachedScale(this.viewMode, media, mode);
            // The flag is true only while the cover's decodeThumbnail call runs and is reset right
            // after it returns; the same BooleanRef object is handed to the cover's
            // ThumbnailBinder.
            BooleanRef pending = new BooleanRef();
            pending.element = true;
            ThumbnailViewHolder.decodeThumbnail(this, media, thumbnailSize, flags, new ThumbnailBinder(this, pending, media, 3), 4);
            int i = 0;
            pending.element = false;
            if (media instanceof MediaContainer) {
                // Fill the stacked thumbnails with the children other than the cover.
                inflateStackView();
                MediaContainer mediaContainer = (MediaContainer) media;
                List<MediaInfo2> listChildren = mediaContainer.getChildren();
                int size = listChildren.size();
                ThumbnailView[] thumbnailViews = this.stackThumbnails;
                int length = thumbnailViews.length;
                // i2 walks the children and i counts filled stack slots; the loop stops when
                // either runs out. Example: with five children where child 0 equals getParent(),
                // children 1 and 2 fill slots 0 and 1 and the rest are ignored.
                for (int i2 = 0; i2 < size && i < length; i2++) {
                    MediaInfo2 child = listChildren.get(i2);
                    if (!Objects.equals(child, mediaContainer.getParent())) {
                        ThumbnailView stackThumbnail = thumbnailViews[i];
                        // i advances before the null check, so a null slot still counts toward the
                        // limit of stackThumbnails.length.
                        i++;
                        if (stackThumbnail != null) {
                            // Children use the container's thumbnail size, not a size computed for
                            // the child itself.
                            ThumbnailViewHolder.decodeThumbnail(this, child, thumbnailSize, flags, new ThumbnailBinder(stackThumbnail, this, media, 4), 4);
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes the display mode and rebuilds everything that depends on it. Thumbnails reload only
     * if the computed size differs, dimensions are recomputed, every view already prepared is
     * re-created with the new values, and the stack count and duration are replayed. Calling with
     * the current mode does nothing.
     */
    public final void setDisplayMode(DisplayMode value) {
        DisplayMode oldMode = this.displayMode;
        if (oldMode != value) {
            MediaInfo2 media = (MediaInfo2) this.element;
            ThumbnailSize oldSize = media != null ? MediaGridFragment.cachedScale(this.viewMode, media, oldMode) : null;
            ThumbnailSize newSize = media != null ? MediaGridFragment.cachedScale(this.viewMode, media, value) : null;
            this.displayMode = value;
            // Reference comparison: a reload happens only when cachedScale returns a different
            // object for the two modes; with no element bound both sizes are null and nothing
            // reloads.
            if (oldSize != newSize) {
                loadThumbnails();
            }
            // Runs before any re-creation, because the inflate methods read iconMargin, itemMargin
            // and the mode-dependent resources when they set margins.
            updateDimensions();
            // Re-create the views that were already inflated so they pick up the new dimensions.
            if (this.contentView != null) {
                // Clearing the cache field is what makes inflateContent do its work again; it
                // looks the view up again and re-applies scale and stack margin.
                this.contentView = null;
                inflateContent();
            }
            if (this.expiryBadgeInflated) {
                // On this second pass the looked-up badge is no longer a ViewStub, so
                // inflateExpiryBadge uses it as found and only restyles it.
                this.expiryBadgeInflated = false;
                inflateExpiryBadge();
            }
            if (this.checkIcon != null) {
                // getCheckIcon recomputes the icon's translation from the new iconMargin.
                this.checkIcon = null;
                getCheckIcon();
            }
            if (this.stackView != null) {
                this.stackView = null;
                inflateStackView();
            }
            if (this.durationView != null) {
                // durationBackground is cleared too, so inflateDuration loads it again for the new
                // mode.
                this.durationView = null;
                this.durationBackground = null;
                inflateDuration();
            }
            // setStackCount and setDurationMillis skip unchanged values, so each is first set to 0
            // to force margins and the duration text or icon to be applied again. A stack count of
            // 1 is not replayed, which matches its flat layout.
            int count = this.stackCount;
            if (count > 0) {
                setStackCount(0);
                setStackCount(count);
            }
            long duration = this.durationMillis;
            // Only positive durations are replayed; a negative value keeps the overlay hidden and
            // 0 leaves it as it was.
            if (duration > 0L) {
                setDurationMillis(0L);
                setDurationMillis(duration);
            }
        }
    }

    /**
     * Shows the badge only when asked and no expiry is set (expiryMillis <= 0); every other case,
     * including visible = true with an expiry, hides the badge if it exists. An unchanged request
     * does nothing, which bindElement works around by toggling.
     */
    public final void setBadgeVisible(boolean visible) {
        if (this.badgeVisible != visible) {
            this.badgeVisible = visible;
            if (visible && this.expiryMillis <= 0) {
                inflateExpiryBadge();
                // badgeView is assigned by inflateExpiryBadge, so it is not null here.
                View view = this.badgeView;
                view.setVisibility(0);
                return;
            }
            View view2 = this.badgeView;
            if (view2 != null) {
                view2.setVisibility(8);
            }
        }
    }

    /**
     * An inactive holder stops pending decodes and clears loading; becoming active again requests
     * thumbnails for the current element. Repeating the current state does nothing.
     */
    public final void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        if (!active) {
            cancelThumbnailLoads();
            this.loading = false;
        } else {
            loadThumbnails();
        }
    }

    /** The check state ({@link #selected}: null outside selection mode), read by the grid's drag selection. */
    public final Boolean isSelected() {
        return this.selected;
    }

    /**
     * Applies the tri-state selection: null hides the check icon, TRUE or FALSE shows the matching
     * cached drawable. Only TRUE adds the colored foreground and the selectedScale; every other
     * state scales back to 1. Running scale animations are cancelled first, so a quick toggle
     * animates from the current scale.
     */
    public final void setSelected(Boolean bool) {
        if (Objects.equals(this.selected, bool)) {
            return;
        }
        this.selected = bool;
        if (bool == null) {
            ImageView imageView = this.checkIcon;
            if (imageView != null) {
                imageView.setImageDrawable(null);
                imageView.setVisibility(8);
            }
        } else {
            ImageView icon = getCheckIcon();
            // Index 1 is the checked drawable and index 0 the unchecked one; both start null and
            // are filled on first use.
            Drawable drawable = bool.booleanValue() ? this.checkDrawables[1] : this.checkDrawables[0];
            if (drawable == null) {
                if (bool.booleanValue()) {
                    drawable = getDrawable(2131230864);
                    this.checkDrawables[1] = drawable;
                } else {
                    drawable = getDrawable(2131230863);
                    this.checkDrawables[0] = drawable;
                }
            }
            icon.setImageDrawable(drawable);
            // Unboxes bool, which is not null in this branch.
            icon.setSelected(bool);
            icon.setVisibility(0);
        }
        if (Objects.equals(bool, Boolean.TRUE)) {
            ThumbnailView thumbnailView = this.thumbnailView;
            ColorDrawable colorDrawable = this.selectedForeground;
            if (colorDrawable == null) {
                colorDrawable = new ColorDrawable(getColor2(2131100422));
                this.selectedForeground = colorDrawable;
            }
            thumbnailView.setForeground(colorDrawable);
        } else {
            this.thumbnailView.setForeground(null);
        }
        // Zero or negative means the shared value has not been read yet.
        if (selectionAnimDuration <= 0) {
            selectionAnimDuration = getInteger2(2131427384);
        }
        // Example: with selectedScale 0.9, selecting animates to 0.9, while deselecting or leaving
        // selection mode animates back to 1.0.
        float f = Objects.equals(bool, Boolean.TRUE) ? this.selectedScale : 1.0f;
        ViewPropertyAnimator animator = this.contentAnimator;
        if (animator != null) {
            animator.cancel();
        }
        ViewPropertyAnimator animator2 = this.stackAnimator;
        if (animator2 != null) {
            animator2.cancel();
        }
        ViewPropertyAnimator animator3 = this.thumbnailAnimator;
        if (animator3 != null) {
            animator3.cancel();
        }
        ViewParent viewParent = this.itemView.getParent();
        View container = this.thumbnailContainer;
        // Not attached yet: apply the scale directly instead of animating.
        if (viewParent == null) {
            View view2 = this.contentView;
            if (view2 != null) {
                view2.setScaleX(f);
                view2.setScaleY(f);
            }
            View view3 = this.stackView;
            if (view3 != null) {
                view3.setScaleX(f);
                view3.setScaleY(f);
            }
            container.setScaleX(f);
            container.setScaleY(f);
            return;
        }
        View view5 = this.contentView;
        // Each animator is stored so the next setSelected call can cancel it; views not yet
        // prepared get no animator.
        this.contentAnimator = view5 != null ? view5.animate().scaleX(f).scaleY(f).setDuration(selectionAnimDuration) : null;
        View stack = this.stackView;
        this.stackAnimator = stack != null ? stack.animate().scaleX(f).scaleY(f).setDuration(selectionAnimDuration) : null;
        this.thumbnailAnimator = container.animate().scaleX(f).scaleY(f).setDuration(selectionAnimDuration);
        ViewPropertyAnimator animator4 = this.stackAnimator;
        if (animator4 != null) {
            animator4.start();
        }
        ViewPropertyAnimator animator5 = this.thumbnailAnimator;
        if (animator5 != null) {
            animator5.start();
        }
    }

    /**
     * Switches between the stacked layout (count > 1) and the flat layout. Stacked: the content
     * view and thumbnail container get an end margin of twice itemMargin (right in LTR, left in
     * RTL) and the container also a top margin of the same size, with the stack view shown; flat
     * resets these margins to 0 and hides the stack. Example: itemMargin 4 px gives 8 px margins.
     */
    public final void setStackCount(int count) {
        if (this.stackCount != count) {
            this.stackCount = count;
            // 0 is View.LAYOUT_DIRECTION_LTR.
            boolean leftToRight = this.itemView.getLayoutDirection() == 0;
            if (count > 1) {
                View view = this.contentView;
                ViewGroup.LayoutParams layoutParams = view != null ? view.getLayoutParams() : null;
                ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
                if (marginLayoutParams != null) {
                    if (leftToRight) {
                        marginLayoutParams.rightMargin = this.itemMargin << 1;
                    } else {
                        marginLayoutParams.leftMargin = this.itemMargin << 1;
                    }
                    View view2 = this.contentView;
                    // The view's LayoutParams object is changed in place, so requestLayout is
                    // needed for the new margin to take effect.
                    view2.requestLayout();
                }
                // The stack is inflated here when a count above 1 arrives before loadThumbnails
                // has created it.
                inflateStackView();
                View view3 = this.stackView;
                view3.setVisibility(0);
                View view4 = this.thumbnailContainer;
                ViewGroup.LayoutParams layoutParams2 = view4.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams2 = layoutParams2 instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams2 : null;
                if (marginLayoutParams2 != null) {
                    int i2 = this.itemMargin << 1;
                    if (leftToRight) {
                        marginLayoutParams2.rightMargin = i2;
                    } else {
                        marginLayoutParams2.leftMargin = i2;
                    }
                    marginLayoutParams2.topMargin = i2;
                    view4.requestLayout();
                    return;
                }
                return;
            }
            // Reached for counts 0 and 1; views that were never prepared are skipped.
            View view5 = this.contentView;
            ViewGroup.LayoutParams layoutParams3 = view5 != null ? view5.getLayoutParams() : null;
            ViewGroup.MarginLayoutParams marginLayoutParams3 = layoutParams3 instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams3 : null;
            if (marginLayoutParams3 != null) {
                if (leftToRight) {
                    marginLayoutParams3.rightMargin = 0;
                } else {
                    marginLayoutParams3.leftMargin = 0;
                }
                View view6 = this.contentView;
                view6.requestLayout();
            }
            View view7 = this.stackView;
            if (view7 != null) {
                view7.setVisibility(8);
            }
            View view8 = this.thumbnailContainer;
            ViewGroup.LayoutParams layoutParams4 = view8.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams4 = layoutParams4 instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams4 : null;
            if (marginLayoutParams4 != null) {
                if (leftToRight) {
                    marginLayoutParams4.rightMargin = 0;
                } else {
                    marginLayoutParams4.leftMargin = 0;
                }
                marginLayoutParams4.topMargin = 0;
                view8.requestLayout();
            }
        }
    }

    /**
     * A negative value hides the overlay if it exists; zero or more inflates and shows it. For
     * ordinals 2, 3, 6 and 7 with display mode NONE only the icon is shown, without background;
     * otherwise the formatted time is shown on the duration background.
     */
    public final void setDurationMillis(long millis) {
        if (this.durationMillis != millis) {
            this.durationMillis = millis;
            if (millis >= 0) {
                View durationContainer = inflateDuration();
                int ordinal = this.viewMode.ordinal();
                if ((ordinal == 2 || ordinal == 3 || ordinal == 6 || ordinal == 7) && this.displayMode == DisplayMode.NONE) {
                    // durationText was set by inflateDuration above, so it is not null.
                    TextView textView = this.durationText;
                    textView.setVisibility(8);
                    View view = this.durationIconView;
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    View view2 = this.durationView;
                    if (view2 != null) {
                        view2.setBackground(null);
                    }
                } else {
                    // Rounded seconds, shown as h:mm:ss or mm:ss.
                    long seconds = MathUtil.roundToLong(((float) millis) / 1000.0f);
                    long j2 = 60;
                    // Example: 3,725,400 ms rounds to 3725 s; 3725 % 60 = 5 s, 3725 / 60 = 62 and
                    // 62 % 60 = 2 min, 3725 / 3600 = 1 h, giving "1:02:05". 65,000 ms gives 65 s,
                    // 0 h, and "01:05".
                    long j3 = seconds % j2;
                    long j4 = (seconds / j2) % j2;
                    long j5 = seconds / 3600;
                    TextView textView2 = this.durationText;
                    // Locale.US keeps the digits and separators the same on every device locale;
                    // Arrays.copyOf only copies the argument array.
                    textView2.setText(j5 > 0 ? String.format(Locale.US, "%d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(j5), Long.valueOf(j4), Long.valueOf(j3)}, 3)) : String.format(Locale.US, "%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(j4), Long.valueOf(j3)}, 2)));
                    TextView textView3 = this.durationText;
                    textView3.setVisibility(0);
                    View view3 = this.durationView;
                    if (view3 != null) {
                        view3.setBackground(this.durationBackground);
                    }
                    View view4 = this.durationIconView;
                    if (view4 != null) {
                        view4.setVisibility(8);
                    }
                }
                durationContainer.setVisibility(0);
                return;
            }
            View view5 = this.durationView;
            if (view5 != null) {
                view5.setVisibility(8);
            }
        }
    }

    /**
     * Prepares the expiry badge once: makes sure the content view exists, inflates the badge stub,
     * attaches the expiry text's layout listener, styles the text by view mode ordinal (0, 1, and
     * 2 or 3; other ordinals keep the layout's values), and sets the badge icon's end and bottom
     * margins to iconMargin. badgeView and the flag are set last.
     */
    public final void inflateExpiryBadge() {
        View view;
        int dimensionPixelSize;
        int dimensionPixelSize2;
        if (this.expiryBadgeInflated) {
            return;
        }
        // The badge stub lives inside contentView, so that view must exist first.
        inflateContent();
        View content = this.contentView;
        View badgeStub = content.requireViewById(2131362081);
        if (badgeStub instanceof ViewStub) {
            view = ((ViewStub) badgeStub).inflate();
        } else {
            view = badgeStub;
        }
        // expiryText is not reset by setDisplayMode, so the layout listener is attached only once
        // even when this method runs again.
        if (this.expiryText == null) {
            TextView textView2 = (TextView) view.requireViewById(2131362010);
            textView2.addOnLayoutChangeListener(new CarouselLayoutChangeListener(3, this));
            this.expiryText = textView2;
        }
        TextView textView = this.expiryText;
        // Ordinals 0 and 1 use fixed sizes; ordinals 2 and 3 switch between two sets depending on
        // whether displayMode is NONE.
        switch (this.viewMode.ordinal()) {
            case 0:
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
                if (marginLayoutParams != null) {
                    dimensionPixelSize = getDimensionPixelSize2(2131165981);
                    marginLayoutParams.leftMargin = dimensionPixelSize;
                    marginLayoutParams.rightMargin = dimensionPixelSize;
                    marginLayoutParams.bottomMargin = getDimensionPixelSize2(2131165978);
                }
                int dimensionPixelSize4 = getDimensionPixelSize2(2131165984);
                // Only horizontal padding is replaced; the vertical padding is kept from the view.
                textView.setPadding(dimensionPixelSize4, textView.getPaddingTop(), dimensionPixelSize4, textView.getPaddingBottom());
                textView.setBackground(getDrawable(2131231002));
                textView.requestLayout();
                break;
            case 1:
                ViewGroup.LayoutParams layoutParams2 = textView.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams2 = layoutParams2 instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams2 : null;
                if (marginLayoutParams2 != null) {
                    dimensionPixelSize2 = getDimensionPixelSize2(2131165980);
                    marginLayoutParams2.rightMargin = dimensionPixelSize2;
                    marginLayoutParams2.leftMargin = dimensionPixelSize2;
                    marginLayoutParams2.bottomMargin = getDimensionPixelSize2(2131165977);
                }
                int dimensionPixelSize5 = getDimensionPixelSize2(2131165984);
                textView.setPadding(dimensionPixelSize5, textView.getPaddingTop(), dimensionPixelSize5, textView.getPaddingBottom());
                textView.setBackground(getDrawable(2131231002));
                textView.requestLayout();
                break;
            case 2:
            case 3:
                ViewGroup.LayoutParams layoutParams3 = textView.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams3 = layoutParams3 instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams3 : null;
                if (marginLayoutParams3 != null) {
                    int dimensionPixelSize6 = getDimensionPixelSize2(this.displayMode == DisplayMode.NONE ? 2131165982 : 2131165980);
                    marginLayoutParams3.leftMargin = dimensionPixelSize6;
                    marginLayoutParams3.rightMargin = dimensionPixelSize6;
                    marginLayoutParams3.bottomMargin = getDimensionPixelSize2(this.displayMode == DisplayMode.NONE ? 2131165979 : 2131165977);
                }
                int dimensionPixelSize7 = getDimensionPixelSize2(this.displayMode == DisplayMode.NONE ? 2131165985 : 2131165984);
                textView.setPadding(dimensionPixelSize7, textView.getPaddingTop(), dimensionPixelSize7, textView.getPaddingBottom());
                textView.setBackground(getDrawable(2131231003));
                textView.requestLayout();
                break;
            default:
                break;
        }
        View badge = view.requireViewById(2131362019);
        ViewGroup.LayoutParams layoutParams5 = badge.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams5 = layoutParams5 instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams5 : null;
        if (marginLayoutParams5 != null) {
            // Left-to-right puts the gap on the right edge; right-to-left on the left.
            if (this.itemView.getLayoutDirection() == 0) {
                marginLayoutParams5.rightMargin = this.iconMargin;
            } else {
                marginLayoutParams5.leftMargin = this.iconMargin;
            }
            marginLayoutParams5.bottomMargin = this.iconMargin;
        }
        this.badgeView = badge;
        this.expiryBadgeInflated = true;
    }

    /**
     * Looks the content view up once and brings it in line with the current state: the selected
     * scale if selected, and the doubled end margin if stacked. Other inflate methods call this
     * first because their stubs are inside the content view.
     */
    public final void inflateContent() {
        if (this.contentView != null) {
            return;
        }
        View rootView = this.itemView;
        View content = rootView.requireViewById(2131362082);
        if (Objects.equals(this.selected, Boolean.TRUE)) {
            content.setScaleX(this.selectedScale);
            content.setScaleY(this.selectedScale);
        }
        if (this.stackCount > 1) {
            ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
            if (marginLayoutParams != null) {
                if (rootView.getLayoutDirection() == 0) {
                    marginLayoutParams.rightMargin = this.itemMargin << 1;
                } else {
                    marginLayoutParams.leftMargin = this.itemMargin << 1;
                }
                content.requestLayout();
            }
        }
        this.contentView = content;
    }

    /**
     * Looks the check icon up once and shifts it down by iconMargin and sideways by iconMargin, to
     * the left in LTR and to the right in RTL.
     */
    public final ImageView getCheckIcon() {
        ImageView it = this.checkIcon;
        if (it != null) {
            return it;
        }
        View rootView = this.itemView;
        ImageView imageView = (ImageView) rootView.requireViewById(2131362326);
        imageView.setTranslationY(this.iconMargin);
        imageView.setTranslationX(rootView.getLayoutDirection() == 0 ? -this.iconMargin : this.iconMargin);
        this.checkIcon = imageView;
        return imageView;
    }

    /** Makes sure the stacked layers exist before their thumbnails are filled. */
    public final void updateStack() {
        inflateStackView();
    }

    /**
     * Inflates the stack stub once and places its two layers: the first is offset by twice
     * itemMargin at the start and bottom edges, the second inset by itemMargin on every side, both
     * with the shared outline provider. For itemMargin 4 px that gives 8 px and 4 px. The layers
     * fill stackThumbnails, and the stack takes the selected scale if the cell is already
     * selected.
     */
    public final void inflateStackView() {
        if (this.stackView != null) {
            return;
        }
        View rootView = this.itemView;
        View stack = rootView.requireViewById(2131362425);
        if (stack instanceof ViewStub) {
            // ViewStub.inflate replaces the stub in the hierarchy, so the inflated view is kept
            // instead of the stub.
            stack = ((ViewStub) stack).inflate();
        }
        ThumbnailView thumbnailView = (ThumbnailView) stack.requireViewById(2131362423);
        ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
        if (marginLayoutParams != null) {
            if (rootView.getLayoutDirection() == 0) {
                marginLayoutParams.leftMargin = this.itemMargin << 1;
            } else {
                marginLayoutParams.rightMargin = this.itemMargin << 1;
            }
            marginLayoutParams.bottomMargin = this.itemMargin << 1;
        }
        CornerOutlineProvider provider = this.outlineProvider;
        thumbnailView.setOutlineProvider(provider);
        thumbnailView.requestLayout();
        this.stackThumbnails[0] = thumbnailView;
        ThumbnailView thumbnailView2 = (ThumbnailView) stack.requireViewById(2131362424);
        ViewGroup.LayoutParams layoutParams2 = thumbnailView2.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams2 = layoutParams2 instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams2 : null;
        if (marginLayoutParams2 != null) {
            int margin = this.itemMargin;
            marginLayoutParams2.leftMargin = margin;
            marginLayoutParams2.topMargin = margin;
            marginLayoutParams2.rightMargin = margin;
            marginLayoutParams2.bottomMargin = margin;
        }
        thumbnailView2.setOutlineProvider(provider);
        thumbnailView2.requestLayout();
        this.stackThumbnails[1] = thumbnailView2;
        if (Objects.equals(this.selected, Boolean.TRUE)) {
            stack.setScaleX(this.selectedScale);
            stack.setScaleY(this.selectedScale);
        }
        this.stackView = stack;
    }

    /**
     * Returns the duration container, inflating it inside the content view on first use. Start and
     * bottom margins are chosen by ordinal group (0 and 4, 1 and 5, or 2, 3, 6 and 7 with the
     * display mode deciding), and any other ordinal gets 0. It also caches the background, text
     * and icon that setDurationMillis uses without null checks on the text.
     */
    public final View inflateDuration() {
        View view = this.durationView;
        if (view != null) {
            return view;
        }
        inflateContent();
        View content = this.contentView;
        View durationContainer = content.requireViewById(2131362457);
        if (durationContainer instanceof ViewStub) {
            durationContainer = ((ViewStub) durationContainer).inflate();
        }
        ViewGroup.LayoutParams layoutParams = durationContainer.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
        if (marginLayoutParams != null) {
            int startMargin;
            switch (this.viewMode.ordinal()) {
                case 0:
                case 4:
                    startMargin = getDimensionPixelSize2(2131166010);
                    break;
                case 1:
                case 5:
                    startMargin = getDimensionPixelSize2(2131166009);
                    break;
                case 2:
                case 3:
                case 6:
                case 7:
                    startMargin = this.displayMode == DisplayMode.NONE ? getDimensionPixelSize2(2131166011) : getDimensionPixelSize2(2131166009);
                    break;
                default:
                    startMargin = 0;
                    break;
            }
            if (this.itemView.getLayoutDirection() == 0) {
                marginLayoutParams.leftMargin = startMargin;
            } else {
                marginLayoutParams.rightMargin = startMargin;
            }
            int bottomMargin = 0;
            switch (this.viewMode.ordinal()) {
                case 0:
                case 4:
                    bottomMargin = getDimensionPixelSize2(2131166007);
                    break;
                case 1:
                case 5:
                    bottomMargin = getDimensionPixelSize2(2131166006);
                    break;
                case 2:
                case 3:
                case 6:
                case 7:
                    bottomMargin = this.displayMode == DisplayMode.NONE ? getDimensionPixelSize2(2131166008) : getDimensionPixelSize2(2131166006);
                    break;
                default:
                    break;
            }
            marginLayoutParams.bottomMargin = bottomMargin;
            durationContainer.requestLayout();
        }
        this.durationView = durationContainer;
        // Loaded on every inflation; setDurationMillis applies it only when it shows the formatted
        // time.
        this.durationBackground = getDrawable(2131231004);
        this.durationText = (TextView) durationContainer.requireViewById(2131362456);
        this.durationIconView = durationContainer.requireViewById(2131362458);
        return durationContainer;
    }

    /**
     * Recomputes cornerRadius, iconMargin, expiryOffset, selectedScale and itemMargin from
     * resources. Ordinals are grouped as 0 and 4, 1 and 5, and 2, 3, 6 and 7; the last group uses
     * its own values when displayMode is NONE and otherwise the 1 and 5 values, and any other
     * ordinal gets 0 or scale 1. Only fields change here; views already prepared keep the old
     * values until re-created.
     */
    public final void updateDimensions() {
        switch (this.viewMode.ordinal()) {
            case 0:
            case 4:
                this.cornerRadius = getDimensionPixelSize2(2131165973);
                break;
            case 1:
            case 5:
                this.cornerRadius = getDimensionPixelSize2(2131165972);
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                this.cornerRadius = this.displayMode == DisplayMode.NONE ? getDimensionPixelSize2(2131165974) : getDimensionPixelSize2(2131165972);
                break;
            default:
                this.cornerRadius = 0.0f;
                break;
        }
        switch (this.viewMode.ordinal()) {
            case 0:
            case 4:
                this.iconMargin = getDimensionPixelSize2(2131165990);
                break;
            case 1:
            case 5:
                this.iconMargin = getDimensionPixelSize2(2131165989);
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                this.iconMargin = this.displayMode == DisplayMode.NONE ? getDimensionPixelSize2(2131165991) : getDimensionPixelSize2(2131165989);
                break;
            default:
                this.iconMargin = 0;
                break;
        }
        // Unlike the other values, only ordinals 0 to 3 get an offset: 0 has its own size, 1
        // shares one with 2 and 3 outside NONE, 2 and 3 with NONE have a third size, and ordinals
        // 4 to 7 get 0.
        this.expiryOffset = this.viewMode.ordinal() != 0 ? this.viewMode.ordinal() != 1 ? (this.viewMode.ordinal() == 2 || this.viewMode.ordinal() == 3) ? this.displayMode == DisplayMode.NONE ? getDimensionPixelSize2(2131165995) : getDimensionPixelSize2(2131165993) : 0 : getDimensionPixelSize2(2131165993) : getDimensionPixelSize2(2131165994);
        Fragment fragment = this.fragment;
        switch (this.viewMode.ordinal()) {
            case 0:
            case 4: {
                TypedValue typedValue = new TypedValue();
                // getValue with resolveRefs true follows resource references, and getFloat reads
                // the float stored in that resource.
                fragment.getResources().getValue(2131165999, typedValue, true);
                this.selectedScale = typedValue.getFloat();
                break;
            }
            case 1:
            case 5: {
                TypedValue typedValue = new TypedValue();
                fragment.getResources().getValue(2131165998, typedValue, true);
                this.selectedScale = typedValue.getFloat();
                break;
            }
            case 2:
            case 3:
            case 6:
            case 7: {
                TypedValue typedValue = new TypedValue();
                if (this.displayMode == DisplayMode.NONE) {
                    fragment.getResources().getValue(2131166000, typedValue, true);
                } else {
                    fragment.getResources().getValue(2131165998, typedValue, true);
                }
                this.selectedScale = typedValue.getFloat();
                break;
            }
            default:
                this.selectedScale = 1.0f;
                break;
        }
        switch (this.viewMode.ordinal()) {
            case 0:
            case 4:
                this.itemMargin = getDimensionPixelSize2(2131166002);
                break;
            case 1:
            case 5:
                this.itemMargin = getDimensionPixelSize2(2131166001);
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                this.itemMargin = this.displayMode == DisplayMode.NONE ? getDimensionPixelSize2(2131166003) : getDimensionPixelSize2(2131166001);
                break;
            default:
                this.itemMargin = 0;
                break;
        }
    }

    /**
     * Shows the scrim only when a click or long-click listener is set, and looks the view up on
     * first use only.
     */
    public final void updateScrim() {
        if (this.scrimView == null) {
            this.scrimView = this.itemView.findViewById(2131362283);
        }
        View mediaScrim = this.scrimView;
        mediaScrim.setVisibility(this.clickListener == null && this.longClickListener == null ? 8 : 0);
    }

    @Override
    public final void bindElement(Object item) {
        MediaInfo2 element = (MediaInfo2) item;
        loadThumbnails();
        // A value is used as the expiry timestamp only for trashed elements; other elements get 0,
        // which means no expiry.
        long expiryMillis = element.isTrashed() ? element.getWidth() : 0L;
        this.expiryMillis = expiryMillis;
        if (expiryMillis > 0) {
            inflateExpiryBadge();
            // Whole days left until expiry.
            long days = Math.max(0L, expiryMillis - System.currentTimeMillis()) / 86400000L;
            String label = "";
            switch (this.viewMode.ordinal()) {
                case 0:
                case 1:
                    // Ordinals 0 and 1 use a formatted string, with one resource for more than one
                    // day and another for 0 or 1 day; ordinals 2 and 3 show the bare number, and
                    // any other ordinal shows an empty label.
                    if (days > 1) {
                        label = getFormattedString(2131886358, Long.valueOf(days));
                    } else {
                        label = getFormattedString(2131886357, Long.valueOf(days));
                    }
                    break;
                case 2:
                case 3:
                    label = String.valueOf(days);
                    break;
                default:
                    break;
            }
            TextView textView = this.expiryText;
            textView.setText(label);
            TextView textView2 = this.expiryText;
            textView2.setVisibility(0);
            // The badge is hidden while an expiry label is shown; the badgeVisible field itself is
            // left unchanged.
            if (this.badgeVisible) {
                View view = this.badgeView;
                if (view != null) {
                    view.setVisibility(8);
                }
            }
            View durationContainer = inflateDuration();
            TextView textView3 = this.expiryText;
            // Lifts the duration overlay above the expiry label by the label's height plus
            // expiryOffset; getHeight returns 0 before the label's first layout.
            durationContainer.setTranslationY(-(float) textView3.getHeight() - this.expiryOffset);
        } else {
            TextView textView4 = this.expiryText;
            if (textView4 != null) {
                textView4.setVisibility(8);
            }
            // Toggling gets past setBadgeVisible's unchanged-value check, so the badge hidden
            // while an expiry was shown appears again.
            if (this.badgeVisible) {
                setBadgeVisible(false);
                setBadgeVisible(true);
            }
            View view2 = this.durationView;
            if (view2 != null) {
                view2.setTranslationY(0.0f);
            }
        }
        this.expiryMillis = expiryMillis;
        // Runs after expiryMillis is set, so a trashed element with a future or past expiry
        // timestamp keeps the badge hidden.
        setBadgeVisible(element.isLocal());
        // ExtendedMediaInfo elements show no duration (-1 hides it) and stack by child count when
        // they are containers; ExtendedMediaInfo2 elements are flat and show a duration. Elements
        // of neither type keep the previous stack count and duration.
        if (element instanceof ExtendedMediaInfo) {
            setStackCount(element instanceof MediaContainer ? ((MediaContainer) element).getChildren().size() : 0);
            setDurationMillis(-1L);
        } else if (element instanceof ExtendedMediaInfo2) {
            setStackCount(0);
            setDurationMillis(((ExtendedMediaInfo2) element).getFrameCount());
        }
    }

    @Override
    public final void onElementChanged(Object item, Object previousItem) {
        MediaInfo2 element = (MediaInfo2) item;
        MediaInfo2 previous = (MediaInfo2) previousItem;
        cancelThumbnailLoads();
        this.loading = false;
        if (!Objects.equals(previous != null ? previous.getKey() : null, element.getKey())) {
            this.thumbnailView.setThumbnail(null);
            for (ThumbnailView stackThumbnail : this.stackThumbnails) {
                if (stackThumbnail != null) {
                    stackThumbnail.setThumbnail(null);
                }
            }
        }
        cancelThumbnailLoads();
    }
}
