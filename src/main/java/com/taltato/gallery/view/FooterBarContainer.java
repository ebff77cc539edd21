/*
 * Keeps a footer bar pinned to the bottom of the window and moves it between shown and hidden
 * states, either with an alpha and vertical-slide animation or by snapping at once. Every change
 * goes through setState, which tells an optional listener only when the state really changes.
 * MANUAL is the starting state and means no automatic transition owns the view. Padding comes only
 * from the stored window insets and the host activity's navigation-bar properties. The activity
 * subscriptions that can trigger padding updates are opened on attach and closed on detach.
 */
package com.taltato.gallery.view;

import app.protobuf.ActivityResolver;
import app.protobuf.ResourceCloser;

import app.errors.IllegalStateHandler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.taltato.gallery.activity.BaseActivity;

import app.task.ScheduledRunnable;
import app.task.ThreadLocalHolder;

import app.collection.CloseableCollection;

import app.gallery.ui.FooterTask;
import app.gallery.ui.InsetsListener;
import app.gallery.ui.AnimationUpdateListener;
import app.gallery.ui.FooterStateListener;
import app.entry.callbacks.SheetState;

import kotlin.jvm.functions.Function2;

import app.protobuf.Preconditions;

public final class FooterBarContainer extends FrameLayout {
    /**
     * Holds a single attribute, so index 0 of any TypedArray obtained with it is the background.
     */
    public static final int[] BACKGROUND_ATTRS = {android.R.attr.background};
    /**
     * Loaded lazily on the first animated transition and then shared by both collapse and expand.
     */
    public Interpolator expandInterpolator;
    /**
     * Only records a listener passed to the public setter; the listener the view really uses is
     * the one the constructor installs through super.
     */
    public View.OnApplyWindowInsetsListener insetsListener;
    /**
     * Stays 0 until the first animated collapse loads it from an integer resource.
     */
    public long collapseDuration;
    /**
     * Stays 0 until the first animated expand loads it from an integer resource.
     */
    public long expandDuration;
    public Function2 stateChangedListener;
    public CloseableCollection subscriptions;
    /**
     * Starts as Insets.NONE, so padding computed before any insets arrive is zero on every side.
     */
    public Insets windowInsets;
    public final ScheduledRunnable scheduler;
    /**
     * The view starts out as MANUAL, which both collapse and expand accept as a starting point.
     */
    public SheetState state;

    public FooterBarContainer(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        boolean hasBackground;
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(attrs, "attrs");
        this.subscriptions = new CloseableCollection();
        Insets insets = Insets.NONE;
        Preconditions.checkNotNullExpressionValue(insets, "NONE");
        this.windowInsets = insets;
        ThreadLocal local = ThreadLocalHolder.local;
        Handler handler = Preconditions.mainHandler();
        this.scheduler = new ScheduledRunnable(handler, new FooterTask(this, 0));
        this.state = SheetState.MANUAL;
        // Goes through super because this class's own setOnApplyWindowInsetsListener only stores
        // the listener and never installs it.
        super.setOnApplyWindowInsetsListener(new InsetsListener(this, 0));
        animate().setUpdateListener(new AnimationUpdateListener());
        int[] attributes = BACKGROUND_ATTRS;
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, attributes);
        // If reading the drawable throws, the array is closed with that error attached and the
        // error is rethrown; on success it is closed right after the read.
        try {
            hasBackground = styledAttrs.getDrawable(0) != null;
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                ResourceCloser.closeSuppressed(styledAttrs, e);
            }
        }
        styledAttrs.close();
        // A background coming from the "style" attribute decides as well
        int attributeCount = attrs.getAttributeCount();
        int i = 0;
        while (i < attributeCount) {
            // Only the first "style" attribute is looked at; the loop breaks after it, and its
            // result is combined with the direct background check.
            if (!Preconditions.areEqual(attrs.getAttributeName(i), "style")) {
                i++;
                continue;
            }
            // The style's resource id comes from the attribute value, with 0 as the fallback.
            TypedArray styleAttrs = context.obtainStyledAttributes(attrs.getAttributeResourceValue(i, 0), attributes);
            try {
                hasBackground = hasBackground || styleAttrs.getDrawable(0) != null;
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    ResourceCloser.closeSuppressed(styleAttrs, e);
                }
            }
            styleAttrs.close();
            break;
        }
        // The fixed drawable resource is used only when neither the tag nor its style supplies a
        // background, so a background set in the layout is kept.
        if (!hasBackground) {
            setBackgroundResource(2131230938);
        }
    }

    /**
     * Acts only while the state is still COLLAPSING, so a late end action that fires after an
     * expand has begun changes nothing. It hides the view as INVISIBLE (4), which keeps its layout
     * space.
     */
    public static void finishCollapsing(FooterBarContainer footerBarContainer) {
        if (footerBarContainer.state == SheetState.COLLAPSING) {
            if (footerBarContainer.getVisibility() == 0) {
                footerBarContainer.setVisibility(4);
            }
            footerBarContainer.setState(SheetState.COLLAPSED);
        }
    }

    /**
     * Uses symmetric horizontal padding and never any top padding. Without an activity, the left,
     * right and bottom insets are used as they are.
     */
    public static void applyPadding(FooterBarContainer footerBarContainer) {
        BaseActivity baseActivity;
        Context context = footerBarContainer.getContext();
        if (context != null) {
            baseActivity = ActivityResolver.findActivity(context);
        } else {
            baseActivity = null;
        }
        BaseActivity activity = baseActivity;
        if (activity == null) {
            footerBarContainer.superSetPadding(footerBarContainer.windowInsets.left, 0, footerBarContainer.windowInsets.right, footerBarContainer.windowInsets.bottom);
            return;
        }
        int paddingHorizontal;
        int paddingBottom;
        // A horizontal full-size bar reserves its own size at the bottom, with the sides padded by
        // the larger side inset.
        if (((Boolean) activity.getProperty(BaseActivity.isFullSizeNavigationBarProperty)).booleanValue()) {
            if (((Boolean) activity.getProperty(BaseActivity.isHorizontalNavigationBarProperty)).booleanValue()) {
                paddingHorizontal = Math.max(footerBarContainer.windowInsets.left, footerBarContainer.windowInsets.right);
                paddingBottom = ((Number) activity.getProperty(BaseActivity.navigationBarSizeProperty)).intValue();
            } else {
                // For a vertical full-size bar, the bar size is compared with the left inset when
                // that inset is positive, and with the right inset otherwise. For example, with
                // left 0, right 48 and bar size 63, both sides get 63.
                paddingHorizontal = footerBarContainer.windowInsets.left > 0 ? Math.max(footerBarContainer.windowInsets.left, ((Number) activity.getProperty(BaseActivity.navigationBarSizeProperty)).intValue()) : Math.max(((Number) activity.getProperty(BaseActivity.navigationBarSizeProperty)).intValue(), footerBarContainer.windowInsets.right);
                paddingBottom = footerBarContainer.windowInsets.bottom;
            }
        } else {
            // Without a full-size bar, the larger of the two side insets pads both sides. For
            // example, left 0 and right 48 give 48 on each side.
            paddingHorizontal = Math.max(footerBarContainer.windowInsets.left, footerBarContainer.windowInsets.right);
            paddingBottom = footerBarContainer.windowInsets.bottom;
        }
        footerBarContainer.superSetPadding(paddingHorizontal, 0, paddingHorizontal, paddingBottom);
    }

    /**
     * Acts only if no other transition has replaced EXPANDING in the meantime.
     */
    public static void finishExpanding(FooterBarContainer footerBarContainer) {
        if (footerBarContainer.state == SheetState.EXPANDING) {
            footerBarContainer.setState(SheetState.EXPANDED);
        }
    }

    /**
     * Bit 1 of defaults forces animated to true; for example, defaults 3 gives 3 & 1 = 1. The
     * instance wrapper passes 0, which leaves the caller's choice unchanged.
     */
    public static void collapse(FooterBarContainer footerBarContainer, boolean animated, int defaults) {
        if ((defaults & 1) != 0) {
            animated = true;
        }
        switch (footerBarContainer.state) {
            case EXPANDED:
            case EXPANDING:
            case MANUAL:
                break;
            // A collapse that is already animating is left to finish. A non-animated request falls
            // through and snaps the view to hidden.
            case COLLAPSING:
                if (animated) {
                    return;
                }
                break;
            case COLLAPSED:
                return;
            default:
                throw new IllegalStateHandler(0);
        }
        int height = footerBarContainer.getHeight();
        ViewPropertyAnimator animator = footerBarContainer.animate();
        // Cancels any running expand animation first, so its end action cannot run.
        animator.cancel();
        // Animates only when there is something left to hide. With a height of 120, a translationY
        // of at least 119 together with an alpha of at most 0.01 counts as already hidden, and the
        // view snaps instead.
        if (animated && height > 0 && (footerBarContainer.getTranslationY() < height - 1 || footerBarContainer.getAlpha() > 0.01f)) {
            if (footerBarContainer.collapseDuration <= 0) {
                footerBarContainer.collapseDuration = footerBarContainer.getResources().getInteger(2131427342);
            }
            if (footerBarContainer.expandInterpolator == null) {
                footerBarContainer.expandInterpolator = AnimationUtils.loadInterpolator(footerBarContainer.getContext(), 2130771992);
            }
            // Fades out while sliding down by the full height; the end action is attached to this
            // run only.
            animator.alpha(0.0f).setDuration(footerBarContainer.collapseDuration).setInterpolator(footerBarContainer.expandInterpolator).translationY(height).withEndAction(new FooterTask(footerBarContainer, 2)).start();
            footerBarContainer.setState(SheetState.COLLAPSING);
            return;
        }
        // Snapping also covers a height of 0, where there would be no distance to animate.
        footerBarContainer.setAlpha(0.0f);
        footerBarContainer.setTranslationY(height);
        if (footerBarContainer.getVisibility() == 0) {
            footerBarContainer.setVisibility(4);
        }
        footerBarContainer.setState(SheetState.COLLAPSED);
    }

    /**
     * Mirrors collapse, and bit 1 of defaults likewise forces animation.
     */
    public static void expand(FooterBarContainer footerBarContainer, boolean animated, int defaults) {
        if ((defaults & 1) != 0) {
            animated = true;
        }
        switch (footerBarContainer.state) {
            case EXPANDED:
                return;
            // An expand that is already animating is left to finish. A non-animated request snaps
            // the view fully into place.
            case EXPANDING:
                if (animated) {
                    return;
                }
                break;
            case COLLAPSING:
            case COLLAPSED:
            case MANUAL:
                break;
            default:
                throw new IllegalStateHandler(0);
        }
        int height = footerBarContainer.getHeight();
        ViewPropertyAnimator animator = footerBarContainer.animate();
        animator.cancel();
        // Made VISIBLE (0) before animating, so the fade-in can be seen.
        footerBarContainer.setVisibility(0);
        // Animates unless the view is already within 1 pixel of its resting position and at least
        // 0.99 opaque.
        if (animated && height > 0 && (Math.abs(footerBarContainer.getTranslationY()) > 1.0f || footerBarContainer.getAlpha() < 0.99f)) {
            if (footerBarContainer.expandDuration <= 0) {
                footerBarContainer.expandDuration = footerBarContainer.getResources().getInteger(2131427415);
            }
            if (footerBarContainer.expandInterpolator == null) {
                footerBarContainer.expandInterpolator = AnimationUtils.loadInterpolator(footerBarContainer.getContext(), 2130771992);
            }
            animator.alpha(1.0f).setDuration(footerBarContainer.expandDuration).setInterpolator(footerBarContainer.expandInterpolator).translationY(0.0f).withEndAction(new FooterTask(footerBarContainer, 1)).start();
            footerBarContainer.setState(SheetState.EXPANDING);
            return;
        }
        footerBarContainer.setAlpha(1.0f);
        footerBarContainer.setTranslationY(0.0f);
        footerBarContainer.setState(SheetState.EXPANDED);
    }

    /** Expands this container; animated as asked. */
    public final void expand(boolean animated) {
        expand(this, animated, 0);
    }

    /** Collapses this container; animated as asked. */
    public final void collapse(boolean animated) {
        collapse(this, animated, 0);
    }

    /**
     * A duplicate value is ignored, so the listener never sees the same state twice in a row. The
     * listener receives this view and the new state.
     */
    private final void setState(SheetState value) {
        if (this.state != value) {
            this.state = value;
            Function2 function2 = this.stateChangedListener;
            if (function2 != null) {
                function2.invoke(this, value);
            }
        }
    }

    public final SheetState getState() {
        return this.state;
    }

    public final Function2 getStateChangedListener() {
        return this.stateChangedListener;
    }

    /**
     * Without a host activity, nothing is observed and the padding relies on insets alone.
     */
    @Override // android.view.ViewGroup, android.view.View
    public final void onAttachedToWindow() {
        BaseActivity baseActivity;
        super.onAttachedToWindow();
        Context context = getContext();
        if (context != null) {
            baseActivity = ActivityResolver.findActivity(context);
        } else {
            baseActivity = null;
        }
        BaseActivity activity = baseActivity;
        if (activity == null) {
            return;
        }
        // Each observation handle is tracked so that detaching can close all of them together.
        this.subscriptions.track(activity.observeProperty(BaseActivity.isFullSizeNavigationBarProperty, new FooterStateListener(this, 0)));
        this.subscriptions.track(activity.observeProperty(BaseActivity.isHorizontalNavigationBarProperty, new FooterStateListener(this, 1)));
        this.subscriptions.track(activity.observeProperty(BaseActivity.navigationBarSizeProperty, new FooterStateListener(this, 2)));
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onDetachedFromWindow() {
        // Closing and then replacing the collection lets a later attach track fresh subscriptions.
        this.subscriptions.close();
        this.subscriptions = new CloseableCollection();
        super.onDetachedFromWindow();
    }

    /**
     * Enabling stops any animation and hands control to the caller. Disabling from MANUAL calls
     * expand with defaults 3, which forces an animated expand.
     */
    public final void setManualControl(boolean enabled) {
        if (enabled) {
            animate().cancel();
            setState(SheetState.MANUAL);
        } else {
            if (this.state == SheetState.MANUAL) {
                expand(this, false, 3);
            }
        }
    }

    @Override // android.view.View
    public void setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener listener) {
        this.insetsListener = listener;
    }

    @Override // android.view.View
    public final void setPadding(int left, int top, int right, int bottom) {
        throw new UnsupportedOperationException();
    }

    @Override // android.view.View
    public final void setPaddingRelative(int start, int top, int end, int bottom) {
        throw new UnsupportedOperationException();
    }

    public final void setStateChangedListener(Function2 listener) {
        this.stateChangedListener = listener;
    }

    /**
     * The only route to the framework's padding, since the public setters throw.
     */
    private void superSetPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }
}
