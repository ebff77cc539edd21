/*
 * Binds one photo-book filmstrip item by finding its child views, filling the date, time or
 * location text and sizing the thumbnail against the window insets. bindElement also starts an
 * address lookup and a metadata extraction. setDetailsShowing switches between a collapsed,
 * scaled-down thumbnail and a full-scale, shifted one with the overlay and info views shown,
 * either animated or at once. updateThumbnail shows a given bitmap, or tries a chain of thumbnail
 * sources and then asks for a screen-size thumbnail asynchronously. onElementChanged cancels jobs
 * whose loaded flags are unset, drops the view references and clears the cached ratios, so the
 * next bind looks everything up again.
 */
package app.gallery.ui;

import app.util.BitmapUtil;
import app.util.ThumbnailLoader;
import app.util.MediaFocusChecker;

import app.util.MathUtil;

import app.protobuf.ActivityResolver;
import app.protobuf.FontSelector;

import app.media2.MediaSetState;
import app.media2.MediaFilter;
import app.media2.ExtendedMediaInfo;
import app.media2.ThumbnailSize;
import app.media2.MediaInfo2;
import app.media2.ExtendedMediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaEvents;
import app.media2.MediaStoreTaskCallback;
import app.media2.ThumbnailSource2;
import app.media2.ThumbnailFactory;
import app.media2.MediaKeyIds;

import app.core.LazyComponent;
import app.location.LocationManager;
import app.location.GeoLocation;
import app.location.LocationAddresses;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.collection.LogConfig;
import app.task.CancellationSource;
import app.carousel.CarouselLayoutChangeListener;
import app.entry.callbacks.SwitchLambda;

import com.taltato.gallery.R;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.fragment.CommonFilmstripFragment;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.Fragment;
import com.taltato.gallery.fragment.MediaFragment;
import com.taltato.gallery.location.LocationManagerImpl;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.view.MediaTransitionView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.location.Address;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import app.protobuf.Preconditions;

public final class FilmstripPhotoBookItemViewHolder extends TouchableViewHolder {

    /**
     * Decelerating interpolator with factor 2, shared by every show and hide animator.
     */
    public static final DecelerateInterpolator INTERPOLATOR;

    /**
     * Hosting fragment: it gives the inflation context, layout and navigation-bar properties, date
     * formatting and the thumbnail sources.
     */
    public final FilmstripFragment filmstrip;

    /**
     * Set in bindElement and nulled in onElementChanged, so every use checks it for null first.
     */
    public ImageView thumbnailView;

    public TextView dateView;

    public TextView timeView;

    public TextView locationView;

    public LinearLayout overlayLayout;

    public View infoView;

    /**
     * Starts true; when false, setDetailsShowing applies the end state at once instead of starting
     * the animator.
     */
    public boolean animationEnabled;

    /**
     * Chooses the scale at bind time (1 against collapsedScale) and whether updateThumbnailLayout
     * reapplies the horizontal shift.
     */
    public boolean detailsShowing;

    /**
     * A value of zero means the ratios are not loaded yet; onElementChanged sets it back to zero
     * so the next bind re-reads the resources.
     */
    public float maxHeightRatio;

    public float maxWidthRatio;

    /**
     * Thumbnail scale while details are hidden; also divides the corner radius in bindElement.
     */
    public float collapsedScale;

    /**
     * Zoom factor used only to work out how far a widened thumbnail reaches in getThumbnailWidth.
     */
    public float zoomScale;

    /**
     * Pixel gap the shifted thumbnail must keep from the item's right edge.
     */
    public int edgeMargin;

    /**
     * When true at an element change, the finished metadata job is kept and the flag reset instead
     * of the job being cancelled.
     */
    public boolean metadataLoaded;

    /**
     * Set when an address is shown; like metadataLoaded, it spares addressJob from cancellation
     * once, at the next element change.
     */
    public boolean addressLoaded;

    /**
     * Each of the three jobs is created lazily on first use and set back to null when
     * onElementChanged cancels it.
     */
    public CancellationSource metadataJob;

    public CancellationSource addressJob;

    public CancellationSource thumbJob;

    /**
     * Filled by getAddressesFromMediaExtras; only its first entry is shown.
     */
    public final PlainList addressHolder;

    /**
     * The show or hide animator last created; while it runs, further setDetailsShowing calls are
     * dropped.
     */
    public ValueAnimator zoomAnimator;

    /**
     * One-shot flag: when set, the next onElementChanged keeps thumbJob and clears the flag
     * instead of cancelling the job.
     */
    public boolean ignoreNextUpdate;

    /**
     * Resolved on first getValue; these give the LocationManager, the MediaEvents used as
     * MediaManagerImpl, and the MediaSetState used for thumbnail loads.
     */
    public final LazyComponent locationService;

    public final LazyComponent mediaManager;

    public final LazyComponent thumbnailLoader;

    // The view must be inflated before super can receive it, so the argument checks and inflation
    // run in this helper.
    private static View inflateItemView(FilmstripFragment filmstrip, ViewGroup parent) {
        Preconditions.checkNotNullParameter(filmstrip, "fragment");
        Preconditions.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(filmstrip.requireContext()).inflate(R.layout.media_item_view_holder_photo_book, parent, false);
        Preconditions.checkNotNullExpressionValue(view, "inflate(...)");
        return view;
    }

    public FilmstripPhotoBookItemViewHolder(FilmstripFragment filmstrip, ViewGroup parent) {
        // The view is built by the static helper because super must receive it before any instance
        // field can be set.
        super(inflateItemView(filmstrip, parent));
        View view = this.itemView;
        this.filmstrip = filmstrip;
        this.animationEnabled = true;
        this.locationService = new LazyComponent(LocationManager.class, false, null);
        this.mediaManager = new LazyComponent(MediaEvents.class, false, null);
        this.addressHolder = new PlainList(0, 0);
        this.thumbnailLoader = new LazyComponent(MediaSetState.class, false, null);
        // Registers a carousel layout-change listener bound to this holder on the item view.
        view.addOnLayoutChangeListener(new CarouselLayoutChangeListener(2, this));
    }

    // Horizontal shift of the thumbnail while details are shown, kept inside the edge margin.
    public final float getThumbnailWidth() {
        float translation;
        ImageView imageView = thumbnailView;
        if (imageView != null) {
            int parentWidth = itemView.getMeasuredWidth();
            float right = imageView.getRight();
            float measuredWidth = imageView.getMeasuredWidth();
            float scale = zoomScale;
            // Extra width on each side when the thumbnail is scaled by zoomScale; for example a
            // width of 400 at a zoom of 1.2 gives 40.
            float scaledOverflow = (measuredWidth * (scale - 1.0f)) / 2;
            float parentWidthF = parentWidth;
            int scaledRight = MathUtil.roundToInt(right + scaledOverflow);
            // If a full shift of parentWidth times zoomScale would push the right edge past
            // parentWidth minus edgeMargin, the shift is cut to the room left, never below 0. For
            // example, parentWidth 1000, edgeMargin 20, right 700, width 400 and zoom 1.2 give
            // scaledRight 740; 1200 + 740 exceeds 980, so the shift is 240.
            if ((parentWidthF * scale) + scaledRight > parentWidth - edgeMargin) {
                translation = Math.max(0.0f, (parentWidth - edgeMargin) - scaledRight);
            } else {
                translation = parentWidthF * scale;
            }
            return translation;
        }
        // With no thumbnail view there is nothing to shift.
        return 0.0f;
    }

    public final void setDetailsShowing(boolean showing) {
        String str;
        // Same state as now is a no-op, so repeated calls don't restart the animation.
        if (detailsShowing != showing) {
            ValueAnimator valueAnimator = zoomAnimator;
            // Dropping the request leaves detailsShowing unchanged, so the caller can try again
            // after the animation ends.
            if (valueAnimator != null && valueAnimator.isRunning()) {
                str = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("FilmstripPhotoBookItemViewHolder"), "Ignore set details showing when animation is still running");
                return;
            }
            ValueAnimator valueAnimator2 = zoomAnimator;
            // A finished animator is cancelled and released before its replacement is built.
            if (valueAnimator2 != null) {
                valueAnimator2.cancel();
                zoomAnimator = null;
            }
            Context context = itemView.getContext();
            Preconditions.checkNotNullExpressionValue(context, "getContext(...)");
            // Runs before the shift is computed, because that needs zoomScale and edgeMargin.
            loadDimensions(context);
            // Computed once and handed to both listeners, so the shift's target stays fixed for
            // the whole animation.
            final float thumbnailWidth = getThumbnailWidth();
            if (showing) {
                ValueAnimator showAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                showAnimator.setDuration(500L);
                showAnimator.setInterpolator(INTERPOLATOR);
                // Show animators run 0 to 1 and get listeners built with 0; hide animators run 1
                // to 0 with listeners built with 1.
                showAnimator.addUpdateListener(new TransitionUpdateListener(this, thumbnailWidth, 0));
                showAnimator.addListener(new TransitionListener(this, thumbnailWidth, 0));
                this.zoomAnimator = showAnimator;
                // Set before the animator starts, so a bind or relayout during the animation
                // already sees the new state.
                this.detailsShowing = true;
                if (this.animationEnabled) {
                    showAnimator.start();
                    return;
                }
                // Without animation the end state of showing is set directly: full scale, shifted
                // by the computed amount, overlay and info views opaque and VISIBLE (0).
                ImageView imageView = this.thumbnailView;
                if (imageView != null) {
                    imageView.setScaleX(1.0f);
                }
                ImageView imageView2 = this.thumbnailView;
                if (imageView2 != null) {
                    imageView2.setScaleY(1.0f);
                }
                ImageView imageView3 = this.thumbnailView;
                if (imageView3 != null) {
                    imageView3.setTranslationX(thumbnailWidth);
                }
                ImageView imageView4 = this.thumbnailView;
                if (imageView4 != null) {
                    imageView4.requestLayout();
                }
                View view = this.overlayLayout;
                if (view != null) {
                    view.setAlpha(1.0f);
                }
                View view2 = this.overlayLayout;
                if (view2 != null) {
                    view2.setVisibility(0);
                }
                View view3 = this.infoView;
                if (view3 != null) {
                    view3.setAlpha(1.0f);
                }
                View view4 = this.infoView;
                if (view4 != null) {
                    view4.setVisibility(0);
                    return;
                }
                return;
            }
            // Hiding mirrors showing, running from 1 to 0.
            ValueAnimator hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            hideAnimator.setDuration(500L);
            hideAnimator.setInterpolator(INTERPOLATOR);
            hideAnimator.addUpdateListener(new TransitionUpdateListener(this, thumbnailWidth, 1));
            hideAnimator.addListener(new TransitionListener(this, thumbnailWidth, 1));
            this.zoomAnimator = hideAnimator;
            this.detailsShowing = false;
            if (this.animationEnabled) {
                hideAnimator.start();
                return;
            }
            // Without animation the end state of hiding is set directly: collapsedScale, no shift,
            // overlay and info views GONE (8); their alpha is left as it is.
            ImageView imageView5 = this.thumbnailView;
            if (imageView5 != null) {
                imageView5.setScaleX(this.collapsedScale);
            }
            ImageView imageView6 = this.thumbnailView;
            if (imageView6 != null) {
                imageView6.setScaleY(this.collapsedScale);
            }
            ImageView imageView7 = this.thumbnailView;
            if (imageView7 != null) {
                imageView7.setTranslationX(0.0f);
            }
            ImageView imageView8 = this.thumbnailView;
            if (imageView8 != null) {
                imageView8.requestLayout();
            }
            View view5 = this.overlayLayout;
            if (view5 != null) {
                view5.setVisibility(8);
            }
            View view6 = this.infoView;
            if (view6 != null) {
                view6.setVisibility(8);
            }
        }
    }

    public final void updateThumbnail(Bitmap bitmap) {
        // A supplied bitmap is shown as it is, and no lookup or async load follows.
        if (bitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(itemView.getResources(), bitmap);
            ImageView imageView = thumbnailView;
            if (imageView == null) {
                return;
            }
            imageView.setImageDrawable(bitmapDrawable);
            return;
        }
        MediaInfo2 mediaInfo2 = (MediaInfo2) this.element;
        // With nothing bound there is no media to look up, so only a warning is logged.
        if (mediaInfo2 == null) {
            String str = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("FilmstripPhotoBookItemViewHolder"), "updateThumbnail, can't find media key");
            return;
        }
        ThumbnailSize thumbnailSize = ThumbnailSize.SCREEN_INNER;
        FilmstripFragment filmstripFragment = this.filmstrip;
        // The view-model factory is only reachable when the fragment is a CommonFilmstripFragment.
        CommonFilmstripFragment commonFilmstripFragment = filmstripFragment instanceof CommonFilmstripFragment ? (CommonFilmstripFragment) filmstripFragment : null;
        ThumbnailFactory thumbnailFactory = commonFilmstripFragment != null ? commonFilmstripFragment.viewModelProvider : null;
        LazyComponent lazyComponent = this.thumbnailLoader;
        ThumbnailSource2 thumbnailSource;
        boolean fromFactory;
        // Sources are tried in order, and the first non-null one wins: the fragment's factory,
        // ThumbnailLoader on mediaSourceProvider, the fallback cache property, then a peek on the
        // MediaSetState. fromFactory is true only for the first.
        if (thumbnailFactory != null && (thumbnailSource = thumbnailFactory.createThumbnail(mediaInfo2, thumbnailSize, 0L)) != null) {
            fromFactory = true;
        } else {
            thumbnailSource = ThumbnailLoader.getThumbnail(filmstripFragment.mediaSourceProvider, mediaInfo2, thumbnailSize, 0L, 12);
            if (thumbnailSource == null) {
                ThumbnailFactory fallbackFactory = (ThumbnailFactory) filmstripFragment.getPropertyValue(FilmstripFragment.fallbackThumbnailCache);
                thumbnailSource = fallbackFactory != null ? fallbackFactory.createThumbnail(mediaInfo2, thumbnailSize, 0L) : null;
                if (thumbnailSource == null) {
                    thumbnailSource = MediaFocusChecker.peekThumbnail((MediaSetState) lazyComponent.getValue(), mediaInfo2, thumbnailSize, 0L, 12);
                }
            }
            fromFactory = false;
        }
        if (thumbnailSource != null) {
            // For a source that did not come from the factory, the media and source are passed to
            // the factory's matches when the factory is also a MediaFilter.
            if (!fromFactory) {
                MediaFilter mediaFilter = thumbnailFactory instanceof MediaFilter ? (MediaFilter) thumbnailFactory : null;
                if (mediaFilter != null) {
                    mediaFilter.matches(mediaInfo2, thumbnailSource);
                }
            }
            Drawable drawable = BitmapUtil.createDrawable(thumbnailSource, 3);
            ImageView imageView = thumbnailView;
            if (imageView != null) {
                imageView.setImageDrawable(drawable);
            }
        } else {
            // No source found: a blank rectangle stands in, sized from the two values read from
            // the extended media types, or 0 by 0 when the media is neither type.
            boolean isExtended2 = mediaInfo2 instanceof ExtendedMediaInfo2;
            int bitDepth = 0;
            if (isExtended2) {
                bitDepth = ((ExtendedMediaInfo2) mediaInfo2).getBitDepth();
            } else if (mediaInfo2 instanceof ExtendedMediaInfo) {
                bitDepth = ((ExtendedMediaInfo) mediaInfo2).getWidth2();
            }
            int orientation = 0;
            if (isExtended2) {
                orientation = ((ExtendedMediaInfo2) mediaInfo2).getOrientation();
            } else if (mediaInfo2 instanceof ExtendedMediaInfo) {
                orientation = ((ExtendedMediaInfo) mediaInfo2).getHeight();
            }
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
            shapeDrawable.setIntrinsicWidth(bitDepth);
            shapeDrawable.setIntrinsicHeight(orientation);
            ImageView imageView = thumbnailView;
            if (imageView != null) {
                imageView.setImageDrawable(shapeDrawable);
            }
        }
        // A source that already has the SCREEN_INNER size needs no async load, and
        // ignoreNextUpdate spares thumbJob at the next element change.
        if (thumbnailSource != null && thumbnailSource.getSource() == thumbnailSize) {
            this.ignoreNextUpdate = true;
            return;
        }
        // One job is reused across calls until onElementChanged cancels it and sets it to null.
        if (this.thumbJob == null) {
            this.thumbJob = new CancellationSource();
        }
        MediaSetState mediaSetState = (MediaSetState) lazyComponent.getValue();
        CancellationSource cancellationSource = this.thumbJob;
        Preconditions.checkNotNull(cancellationSource);
        MediaSetState.FlagsHolder.getClass();
        // Asks for the SCREEN_INNER thumbnail under thumbJob; on completion, a CallbackDispatcher
        // built with this holder and the media is called.
        MediaFocusChecker.getThumbnailAsync(mediaSetState, mediaInfo2, thumbnailSize, cancellationSource, MediaKeyIds.DEFAULT, 4).onComplete(new CallbackDispatcher(1, this, mediaInfo2));
    }

    public final void updateThumbnailLayout() {
        RelativeLayout.LayoutParams layoutParams;
        ImageView imageView = thumbnailView;
        // Margins and limits apply only once bindElement has found the thumbnail.
        if (imageView != null) {
            Insets insets = (Insets) filmstrip.getPropertyValue(Fragment.safeLayoutInsetsProperty);
            View view = itemView;
            int width = view.getWidth();
            int viewHeight = 0;
            int viewWidth;
            // Before the first layout the item's width is 0, so the window width property of the
            // hosting activity is used, or 0 with no activity; the height is handled the same way.
            if (width == 0) {
                Context context = view.getContext();
                Preconditions.checkNotNullExpressionValue(context, "getContext(...)");
                BaseActivity activity = ActivityResolver.findActivity(context);
                viewWidth = activity != null ? ((Number) activity.getProperty(BaseActivity.windowWidthProperty)).intValue() : 0;
            } else {
                viewWidth = view.getWidth();
            }
            if (view.getHeight() == 0) {
                Context context2 = view.getContext();
                Preconditions.checkNotNullExpressionValue(context2, "getContext(...)");
                BaseActivity activity2 = ActivityResolver.findActivity(context2);
                if (activity2 != null) {
                    viewHeight = ((Number) activity2.getProperty(BaseActivity.windowHeightProperty)).intValue();
                }
            } else {
                viewHeight = view.getHeight();
            }
            Resources resources = view.getResources();
            TypedValue typedValue = new TypedValue();
            resources.getValue(R.dimen.photo_book_filmstrip_thumbnail_max_horizontal_margin_ratio, typedValue, true);
            float horizontalRatio = typedValue.getFloat();
            float widthF = viewWidth;
            // Base margins are ratio times size, rounded; for example a ratio of 0.05 on a width
            // of 1080 gives 54.
            int horizontalMargin = MathUtil.roundToInt(horizontalRatio * widthF);
            TypedValue typedValue2 = new TypedValue();
            resources.getValue(R.dimen.photo_book_filmstrip_thumbnail_max_vertical_margin_ratio, typedValue2, true);
            float verticalRatio = typedValue2.getFloat();
            float heightF = viewHeight;
            int verticalMargin = MathUtil.roundToInt(verticalRatio * heightF);
            int horizontalTotal;
            // With a full-size navigation bar along the bottom, the larger side inset is added.
            // With a side bar, the nonzero side inset (left first) is raised to at least
            // navigationBarSize, or navigationBarSize alone when both are 0; for example, insets 0
            // and 0 with a bar of 126 add 126.
            if (((Boolean) filmstrip.getPropertyValue(Fragment.fullSizeNavigationBarProperty)).booleanValue()) {
                if (((Boolean) filmstrip.getPropertyValue(Fragment.horizontalNavigationBarProperty)).booleanValue()) {
                    horizontalTotal = horizontalMargin + Math.max(insets.left, insets.right);
                } else {
                    int left = insets.left;
                    if (left > 0) {
                        horizontalTotal = horizontalMargin + Math.max(left, ((Number) filmstrip.getPropertyValue(Fragment.navigationBarSizeProperty)).intValue());
                    } else if (insets.right > 0) {
                        horizontalTotal = horizontalMargin + Math.max(insets.right, ((Number) filmstrip.getPropertyValue(Fragment.navigationBarSizeProperty)).intValue());
                    } else {
                        horizontalTotal = horizontalMargin + ((Number) filmstrip.getPropertyValue(Fragment.navigationBarSizeProperty)).intValue();
                    }
                }
            } else {
                // Without a full-size bar, only the larger side inset is added.
                horizontalTotal = horizontalMargin + Math.max(insets.left, insets.right);
            }
            // The larger of the top and bottom insets is added to the vertical margin only when
            // photo book is off.
            if (!resources.getBoolean(R.bool.photo_book_enabled)) {
                verticalMargin += Math.max(insets.top, insets.bottom);
            }
            ViewGroup.LayoutParams layoutParams2 = imageView.getLayoutParams();
            // Margins are set only for RelativeLayout params; the same value goes on both sides of
            // each axis.
            if (layoutParams2 instanceof RelativeLayout.LayoutParams) {
                layoutParams = (RelativeLayout.LayoutParams) layoutParams2;
            } else {
                layoutParams = null;
            }
            if (layoutParams != null) {
                layoutParams.topMargin = verticalMargin;
                layoutParams.bottomMargin = verticalMargin;
                layoutParams.setMarginStart(horizontalTotal);
                layoutParams.setMarginEnd(horizontalTotal);
            }
            // Size caps come from the item's width and height, not from the space left inside the
            // margins.
            imageView.setMaxHeight(MathUtil.roundToInt(heightF * maxHeightRatio));
            imageView.setMaxWidth(MathUtil.roundToInt(widthF * maxWidthRatio));
            // The shift is reapplied because a relayout can change how far the thumbnail may move.
            imageView.setTranslationX(detailsShowing ? getThumbnailWidth() : 0.0f);
            imageView.requestLayout();
        }
    }

    /** Same as {@link #loadDimensions}, under the name the filmstrip transition calls. */
    public final void updateScale(Context context) {
        loadDimensions(context);
    }

    public final void loadDimensions(Context context) {
        // Reads the ratios only when maxHeightRatio is 0, so repeated binds and setDetailsShowing
        // calls reuse the cached values.
        if (maxHeightRatio == 0.0f) {
            Resources resources = context.getResources();
            TypedValue typedValue = new TypedValue();
            resources.getValue(R.dimen.photo_book_filmstrip_thumbnail_max_height_ratio, typedValue, true);
            maxHeightRatio = typedValue.getFloat();
            TypedValue typedValue2 = new TypedValue();
            resources.getValue(R.dimen.photo_book_filmstrip_thumbnail_max_width_ratio, typedValue2, true);
            maxWidthRatio = typedValue2.getFloat();
            TypedValue typedValue3 = new TypedValue();
            resources.getValue(R.dimen.photo_book_filmstrip_thumbnail_vertical_collapsed_scale, typedValue3, true);
            collapsedScale = typedValue3.getFloat();
            TypedValue typedValue4 = new TypedValue();
            resources.getValue(R.dimen.photo_book_filmstrip_thumbnail_vertical_zoom_scale, typedValue4, true);
            zoomScale = typedValue4.getFloat();
            edgeMargin = resources.getDimensionPixelSize(R.dimen.photo_book_filmstrip_thumbnail_edge_margin);
        }
    }

    @Override // app.gallery.ui.TouchableViewHolder
    public final void bindElement(Object element) {
        // The argument is only null-checked; the media shown is read from the element field.
        Preconditions.checkNotNullParameter((MediaInfo2) element, "element");
        View view = itemView;
        Resources resources = view.getResources();
        boolean next = true;
        // Views are looked up on every bind because onElementChanged nulls all the references.
        this.dateView = (TextView) view.findViewById(R.id.date);
        TextView textView2 = (TextView) view.findViewById(R.id.time);
        if (textView2 != null) {
            FontSelector.applyLocaleFont(textView2);
        }
        this.timeView = textView2;
        Context context = view.getContext();
        Preconditions.checkNotNullExpressionValue(context, "getContext(...)");
        // Must run before the scale is set, since collapsedScale comes from it.
        loadDimensions(context);
        ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
        imageView.setScaleX(this.detailsShowing ? 1.0f : this.collapsedScale);
        imageView.setScaleY(this.detailsShowing ? 1.0f : this.collapsedScale);
        // The radius is divided by the collapsed scale so the corners look the same after scaling;
        // for example, 24 px at 0.8 gives 30.
        float dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.media_transition_rounded_corner_radius) / this.collapsedScale;
        RoundedOutlineProvider outlineProvider = new RoundedOutlineProvider();
        outlineProvider.radius = dimensionPixelSize;
        imageView.setOutlineProvider(outlineProvider);
        imageView.setClipToOutline(true);
        this.thumbnailView = imageView;
        MediaTransitionView mediaTransitionView = (MediaTransitionView) view.findViewById(R.id.transition);
        TextView textView3 = (TextView) view.findViewById(R.id.location);
        if (textView3 != null) {
            FontSelector.applyLocaleFont(textView3);
        }
        this.locationView = textView3;
        // next stays true only in landscape (Configuration orientation 2).
        if (view.getResources().getConfiguration().orientation != 2) {
            next = false;
        }
        boolean photoBookEnabled = resources.getBoolean(R.bool.photo_book_enabled);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        // In landscape or without photo book, the bottom layout drops its BELOW rule (3) and
        // aligns to the parent's bottom (12).
        if (next || !photoBookEnabled) {
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = layoutParams instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) layoutParams : null;
            if (layoutParams2 != null) {
                layoutParams2.removeRule(3);
                layoutParams2.addRule(12);
            }
        }
        this.overlayLayout = linearLayout;
        View overlayView = view.findViewById(R.id.overlay);
        // Under the same condition, the overlay drops its ABOVE rule (2) and aligns to the
        // parent's top (10).
        if (next || !photoBookEnabled) {
            ViewGroup.LayoutParams layoutParams3 = overlayView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams4 = layoutParams3 instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) layoutParams3 : null;
            if (layoutParams4 != null) {
                layoutParams4.removeRule(2);
                layoutParams4.addRule(10);
            }
        }
        this.infoView = overlayView;
        MediaInfo2 mediaInfo2 = (MediaInfo2) this.element;
        // Binding with no element still finds the views and lays out the thumbnail below, but
        // fills no text and starts no jobs.
        if (mediaInfo2 == null) {
            String str = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("FilmstripPhotoBookItemViewHolder"), "updateMediaInfo, can't find media info");
        } else {
            // The value named duration is getDuration when positive, otherwise getDateModified; it
            // drives both the date and the time text.
            long duration = mediaInfo2.getDuration() > 0L ? mediaInfo2.getDuration() : mediaInfo2.getDateModified();
            TextView textView4 = this.dateView;
            MediaFragment mediaFragment = this.filmstrip;
            if (textView4 != null) {
                textView4.setText(mediaFragment.formatMediaDate(duration, MediaFragment.DATE_FORMAT_FLAG | MediaFragment.DATE_EXTRA_FORMAT_FLAG));
            }
            GeoLocation exif = mediaInfo2.getExif();
            // Coordinates of exactly 0, 0 count as no location, so the time line is shown instead.
            if (exif != null && (exif.latitude != 0.0d || exif.longitude != 0.0d)) {
                View view2 = this.timeView;
                if (view2 != null) {
                    view2.setVisibility(8);
                }
                TextView textView5 = this.locationView;
                if (textView5 != null) {
                    PlainList plainList = this.addressHolder;
                    LocationManagerImpl locationManager = (LocationManagerImpl) (LocationManager) this.locationService.getValue();
                    // Addresses already in the media extras are shown at once through the first
                    // address's level-1 name, and addressLoaded keeps the job at the next change.
                    if (locationManager.getAddressesFromMediaExtras(mediaInfo2, plainList)) {
                        Address address = (Address) CollectionsKt.firstOrNull(plainList);
                        textView5.setText(address != null ? LocationAddresses.getAddressLevelName(address, 1) : null);
                        this.addressLoaded = true;
                    } else {
                        // Otherwise the lookup runs asynchronously under addressJob; the callback
                        // gets the holder, media, text view and timestamp.
                        if (this.addressJob == null) {
                            this.addressJob = new CancellationSource();
                        }
                        LocationManager locationManager2 = (LocationManager) this.locationService.getValue();
                        CancellationSource addressCancellation = this.addressJob;
                        Preconditions.checkNotNull(addressCancellation);
                        LocationAddresses.resolveMediaLocation(locationManager2, mediaInfo2, addressCancellation, 4).whenDone(new MediaStoreTaskCallback(this, mediaInfo2, textView5, duration, 3));
                    }
                }
                View locationVisible = this.locationView;
                if (locationVisible != null) {
                    locationVisible.setVisibility(0);
                }
            } else {
                TextView textView6 = this.timeView;
                if (textView6 != null) {
                    textView6.setText(mediaFragment.formatMediaDate(duration, MediaFragment.TIME_FORMAT_FLAG));
                }
                View view3 = this.timeView;
                if (view3 != null) {
                    view3.setVisibility(0);
                }
                View locationHidden = this.locationView;
                if (locationHidden != null) {
                    locationHidden.setVisibility(8);
                }
            }
            // Metadata extraction starts for every bound media, under a lazily created
            // metadataJob.
            if (this.metadataJob == null) {
                this.metadataJob = new CancellationSource();
            }
            MediaEvents mediaEvents = (MediaEvents) this.mediaManager.getValue();
            MediaKey key = mediaInfo2.getKey();
            CancellationSource cancellationSource = this.metadataJob;
            Preconditions.checkNotNull(cancellationSource);
            ((MediaManagerImpl) mediaEvents).extractMediaMetadataAsync(key, cancellationSource).whenDone(new SwitchLambda(11, this));
        }
        // Runs even when no element is bound, so the thumbnail margins always follow the current
        // insets.
        updateThumbnailLayout();
    }

    @Override // app.gallery.ui.TouchableViewHolder
    public final void onElementChanged(Object next, Object other) {
        MediaInfo2 mediaInfo2 = (MediaInfo2) next;
        MediaInfo2 otherInfo = (MediaInfo2) other;
        Preconditions.checkNotNullParameter(mediaInfo2, "element");
        // thumbJob is cancelled unless ignoreNextUpdate was set; in that case only the flag is
        // cleared.
        if (!this.ignoreNextUpdate) {
            CancellationSource cancellationSource = this.thumbJob;
            if (cancellationSource != null) {
                String str = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("FilmstripPhotoBookItemViewHolder"), "onDestroyView, cancel decoding photo thumb");
                cancellationSource.cancel();
            }
            this.thumbJob = null;
        } else {
            this.ignoreNextUpdate = false;
        }
        // Keys are compared by reference; a different key, or no previous element, clears the old
        // image so it can't show under the new media.
        if (mediaInfo2.getKey() != (otherInfo != null ? otherInfo.getKey() : null)) {
            ImageView imageView = thumbnailView;
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
        // The metadata and address jobs follow the same rule: cancel them if still pending,
        // otherwise only reset the loaded flag.
        if (!this.metadataLoaded) {
            CancellationSource cancellationSource2 = this.metadataJob;
            if (cancellationSource2 != null) {
                String str2 = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("FilmstripPhotoBookItemViewHolder"), "onDestroyView, cancel extracting media metadata");
                cancellationSource2.cancel();
            }
            this.metadataJob = null;
        } else {
            this.metadataLoaded = false;
        }
        if (!this.addressLoaded) {
            CancellationSource cancellationSource3 = this.addressJob;
            if (cancellationSource3 != null) {
                String str3 = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("FilmstripPhotoBookItemViewHolder"), "onDestroyView, cancel getting addresses of media");
                cancellationSource3.cancel();
            }
            this.addressJob = null;
        } else {
            this.addressLoaded = false;
        }
        // Resetting the ratio to 0 makes loadDimensions re-read every ratio on the next bind.
        this.maxHeightRatio = 0.0f;
        // Nulling these makes bindElement look the views up again, and makes the null checks
        // elsewhere skip work until then.
        this.dateView = null;
        this.timeView = null;
        this.thumbnailView = null;
        this.locationView = null;
        this.overlayLayout = null;
        this.infoView = null;
    }

    static {
        INTERPOLATOR = new DecelerateInterpolator(2.0f);
    }

    /** The hosting fragment ({@link #filmstrip}), under the name the thumbnail callback reads. */
    public final FilmstripFragment getFragment() {
        return this.filmstrip;
    }

    /** The bound media ({@link #element}), under the name the address callback reads. */
    public final MediaInfo2 getMediaInfo() {
        return (MediaInfo2) this.element;
    }

    /** {@link #addressLoaded}, under the name the address callback sets. */
    public final boolean isAddressLoaded() {
        return this.addressLoaded;
    }

    /**
     * Set by the address callback once it shows a result, so the next element change does not
     * cancel a finished job.
     */
    public final void setAddressLoaded(boolean loaded) {
        this.addressLoaded = loaded;
    }

    /** The date/time line ({@link #timeView}) the address callback shows when no address is found. */
    public final TextView getDateTimeView() {
        return this.timeView;
    }

    /**
     * Set once the thumbnail is shown: the next element change then keeps thumbJob, which has
     * finished ({@link #ignoreNextUpdate}).
     */
    public final void setThumbnailLoaded(boolean loaded) {
        this.ignoreNextUpdate = loaded;
    }

    /**
     * Reports whether the next element change will spare thumbJob.
     */
    public final boolean getThumbnailLoaded() {
        return this.ignoreNextUpdate;
    }
}
