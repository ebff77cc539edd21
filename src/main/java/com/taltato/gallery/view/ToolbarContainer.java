/*
 * A toolbar frame that slides up and fades out to collapse, and slides down and fades in to
 * expand, tracking its progress in a SheetState that one state listener hears of on each change.
 * collapse and expand first cancel any running ViewPropertyAnimator and drop the opposite
 * direction's stored consumer, then either animate toward the target with an end action or snap
 * straight to it; finishExpanding and finishCollapsing settle the in-progress state only if
 * nothing changed it meanwhile. Padding is refused to outside callers and is set by
 * applyCutoutPadding from the activity's status-bar and safe-inset properties, which the view
 * subscribes to while attached. The static default helpers decode a bit mask before calling
 * collapse or expand.
 */
package com.taltato.gallery.view;

import app.protobuf.ActivityResolver;

import app.errors.IllegalStateHandler;

import app.media.AnimatorUpdateDispatcher;

import android.content.Context;
import android.graphics.Insets;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.taltato.gallery.activity.BaseActivity;

import app.task.ScheduledRunnable;
import app.task.ThreadLocalHolder;

import app.collection.CloseableCollection;

import app.gallery.ui.ToolbarStateAction;
import app.gallery.ui.ToolbarRunnable;
import app.entry.callbacks.SheetState;
import app.gallery.ui.InsetsListener;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import app.protobuf.Preconditions;

public final class ToolbarContainer extends FrameLayout {
    /** No insets: the padding the container starts from before any window insets arrive. */
    public static final Insets ZERO = Insets.NONE;

    /**
     * Loaded from a resource on the first animated collapse or expand, then reused by both
     * directions.
     */
    public Interpolator interpolator;
    /**
     * Holds the activity property subscriptions made in onAttachedToWindow; it is closed and
     * replaced on detach.
     */
    public CloseableCollection disposables = new CloseableCollection();
    /**
     * Fallback padding for applyCutoutPadding when no activity can be found; it starts as
     * Insets.NONE, and its bottom value is never applied.
     */
    public Insets basePadding;
    /**
     * Only recorded by the setOnApplyWindowInsetsListener override; the listener actually
     * installed on the view is the one the constructor hands to super.
     */
    public View.OnApplyWindowInsetsListener insetsListener;
    public final ScheduledRunnable scheduler;
    /**
     * Zero means the value has not yet been read from resources; see getCollapsingDuration.
     */
    public long collapsingDurationCache;
    public long expandingDurationCache;
    /**
     * Starts as MANUAL; change it through setState so the listener is told.
     */
    public SheetState state;
    public Function2 stateChangedListener;
    /**
     * Consumer given to an animated collapse, kept while that animation runs; it is cleared when
     * an expand begins, on a snap, and by finishCollapsing.
     */
    public Function1 collapseCallback;
    /**
     * Consumer given to an animated expand, kept while that animation runs; it is cleared when a
     * collapse begins, on a snap, and by finishExpanding.
     */
    public Function1 expandCallback;

    @Override
    public final void setPadding(int i, int i2, int i3, int i4) {
        // Outside padding is refused because applyCutoutPadding owns the padding and writes it
        // through superSetPadding.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setPaddingRelative(int i, int i2, int i3, int i4) {
        throw new UnsupportedOperationException();
    }

    public ToolbarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(attrs, "attrs");
        Insets insets = Insets.NONE;
        Preconditions.checkNotNullExpressionValue(insets, "NONE");
        this.basePadding = insets;
        ThreadLocal threadLocal = ThreadLocalHolder.local;
        Handler handler = Preconditions.mainHandler();
        ToolbarRunnable runnable = new ToolbarRunnable(this, 0);
        this.scheduler = new ScheduledRunnable(handler, runnable);
        this.state = SheetState.MANUAL;
        // Installed through super because this class's own override only records the listener.
        super.setOnApplyWindowInsetsListener(new InsetsListener(this, 1));
        animate().setUpdateListener(new AnimatorUpdateDispatcher(6, this));
    }

    /**
     * With an activity, both sides get the larger of the safe left and right insets, and the top
     * gets the status bar height only when the cutout mode is 3
     * (LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS); the bottom is always 0. Example: safe insets left 0
     * and right 88, mode 3 and a 60 px status bar give padding (88, 60, 88, 0).
     */
    public static void applyCutoutPadding(ToolbarContainer container) {
        Context context = container.getContext();
        if (context != null) {
            BaseActivity activity = ActivityResolver.find(context);
            if (activity != null) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes;
                int cutoutMode;
                if (window != null && (attributes = window.getAttributes()) != null) {
                    cutoutMode = attributes.layoutInDisplayCutoutMode;
                } else {
                    // Without a window or its attributes the mode counts as 0, so no top padding
                    // is applied.
                    cutoutMode = 0;
                }
                int statusBarHeight = cutoutMode == 3 ? ((Number) activity.getProperty(BaseActivity.statusBarSizeProperty)).intValue() : 0;
                Insets safePadding = (Insets) activity.getProperty(BaseActivity.safeLayoutInsetsProperty);
                int newPadding = Math.max(safePadding.left, safePadding.right);
                container.superSetPadding(newPadding, statusBarHeight, newPadding, 0);
                return;
            }
        }
        // No context or no activity: fall back to basePadding, still with a zero bottom.
        Insets basePadding = container.basePadding;
        container.superSetPadding(basePadding.left, basePadding.top, basePadding.right, 0);
    }

    /**
     * Acts only while the toolbar is still expanding, so a call that arrives after a collapse, a
     * snap or a switch to manual changes nothing; the stored expand consumer is dropped, not
     * invoked.
     */
    public static void finishExpanding(ToolbarContainer it) {
        if (it.state == SheetState.EXPANDING) {
            it.expandCallback = null;
            it.setState(SheetState.EXPANDED);
        }
    }

    public static void finishCollapsing(ToolbarContainer it) {
        if (it.state == SheetState.COLLAPSING) {
            it.collapseCallback = null;
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the collapsed toolbar stops drawing
            // but keeps its layout space.
            if (it.getVisibility() == 0) {
                it.setVisibility(4);
            }
            it.setState(SheetState.COLLAPSED);
        }
    }

    /** collapseWithDefaults under the name the toggle handler uses: the toolbar snaps hidden. */
    public static void setVisibleWithDefaults(ToolbarContainer container, boolean animate, Function1 consumer, int defaultsMask) {
        collapseWithDefaults(container, animate, consumer, defaultsMask);
    }

    /** collapseWithDefaults under the name the insets handler uses: the toolbar snaps hidden. */
    public static void setShown(ToolbarContainer container, boolean animate, Function1 consumer, int defaultsMask) {
        collapseWithDefaults(container, animate, consumer, defaultsMask);
    }

    // Bit 0 of the mask selects the default animate = true, bit 1 the default callback = null.
    public static void collapseWithDefaults(ToolbarContainer container, boolean animate, Function1 consumer, int defaultsMask) {
        container.collapse((defaultsMask & 1) != 0 ? true : animate, (defaultsMask & 2) != 0 ? null : consumer);
    }

    // Bit 0 of the mask selects the default animate = true, bit 1 the default callback = null.
    public static void expandWithDefaults(ToolbarContainer container, boolean animate, Function1 consumer, int defaultsMask) {
        container.expand((defaultsMask & 1) != 0 ? true : animate, (defaultsMask & 2) != 0 ? null : consumer);
    }

    /** expandWithDefaults under the name the filmstrip callbacks use. */
    public static void expand$default(ToolbarContainer container, boolean animate, Function1 consumer, int defaultsMask) {
        expandWithDefaults(container, animate, consumer, defaultsMask);
    }

    /** collapseWithDefaults under the name the filmstrip callbacks use. */
    public static void collapse$default(ToolbarContainer container, boolean animate, Function1 consumer, int defaultsMask) {
        collapseWithDefaults(container, animate, consumer, defaultsMask);
    }

    /** Brings a collapsed toolbar back (the pinned toolbar of a grid): expandWithDefaults. */
    public static void setCollapsed$default(ToolbarContainer container, boolean animate, Function1 consumer, int defaultsMask) {
        expandWithDefaults(container, animate, consumer, defaultsMask);
    }

    /** Brings a hidden toolbar back: expandWithDefaults. */
    public static void setHidden(ToolbarContainer container, boolean animate, Function1 consumer, int defaultsMask) {
        expandWithDefaults(container, animate, consumer, defaultsMask);
    }

    /** A collapsed toolbar is hidden. */
    public final boolean isHidden() {
        return isCollapsed();
    }

    /**
     * Notifies the listener only on a real change, so repeated requests for the same state produce
     * no duplicate callbacks.
     */
    private final void setState(SheetState sheetState) {
        if (this.state != sheetState) {
            this.state = sheetState;
            Function2 it = this.stateChangedListener;
            if (it != null) {
                it.invoke(this, sheetState);
            }
        }
    }

    public final void collapse(boolean animate, Function1 consumer) {
        // Ordinals 0, 1 and 4 always go on; ordinal 2 goes on only for a non-animated request,
        // which turns a running collapse into an instant one; ordinal 3 is ignored; any other
        // ordinal throws.
        switch (this.state.ordinal()) {
            case 0:
            case 1:
            case 4:
                break;
            case 2:
                // Already collapsing with animation
                if (animate) {
                    return;
                }
                break;
            case 3:
                return;
            default:
                throw new IllegalStateHandler(0);
        }
        int height = getHeight();
        Context context = getContext();
        BaseActivity activity;
        int statusBarHeight;
        if (context != null && (activity = ActivityResolver.find(context)) != null) {
            // The status bar height is subtracted from the travel, so the lowest statusBarHeight
            // pixels stay on screen.
            statusBarHeight = ((Number) activity.getProperty(BaseActivity.statusBarSizeProperty)).intValue();
        } else {
            statusBarHeight = 0;
        }
        ViewPropertyAnimator animation = animate();
        // Example: a height of 200 and a 60 px status bar give -140, leaving the bottom 60 px in
        // view; before the first layout the height is 0, so the target becomes +60.
        float offscreenY = -(float) height + statusBarHeight;
        // Cancelling stops a running expand before the new target is set, and the expand consumer
        // is then dropped so no stale one survives.
        animation.cancel();
        this.expandCallback = null;
        // Animation is skipped when the view is not laid out, or when it is already within 1 px of
        // the target with an alpha of at most 0.01.
        boolean shouldAnimate = animate && height > 0 && (getTranslationY() > 1 + offscreenY ||
                getAlpha() > 0.01f);
        if (shouldAnimate) {
            if (this.interpolator == null) {
                this.interpolator = AnimationUtils.loadInterpolator(getContext(), 2130771992);
            }
            this.collapseCallback = null;
            animation.alpha(0.0f).setDuration(getCollapsingDuration()).setInterpolator
                    (this.interpolator).translationY(offscreenY).withEndAction(new ToolbarRunnable(this,
                    2)).start();
            this.setState(SheetState.COLLAPSING);
            // The consumer is stored after setState, and only if the field is still null, so a
            // consumer set by the state listener during that call is not overwritten.
            if (this.collapseCallback == null) {
                this.collapseCallback = consumer;
            }
        } else {
            // On the snap path the consumer is never stored.
            setAlpha(0.0f);
            this.collapseCallback = null;
            setTranslationY(offscreenY);
            if (getVisibility() == 0) {
                setVisibility(4);
            }
            this.setState(SheetState.COLLAPSED);
        }
    }

    public final void expand(boolean animate, Function1 consumer) {
        // Ordinal 0 is ignored; ordinal 1 goes on only for a non-animated request; ordinals 2, 3
        // and 4 always go on; any other ordinal throws.
        switch (this.state.ordinal()) {
            case 0:
                return;
            case 1:
                // Already expanding with animation
                if (animate) {
                    return;
                }
                break;
            case 2:
            case 3:
            case 4:
                break;
            default:
                throw new IllegalStateHandler(0);
        }
        int height = getHeight();
        ViewPropertyAnimator animation = animate();
        animation.cancel();
        this.collapseCallback = null;
        // Made visible before the fade-in starts, because a finished collapse leaves the view
        // INVISIBLE.
        setVisibility(0);
        // Animates only when the view is laid out and still off target, that is, shifted by at
        // least 1 px or with an alpha below 0.99.
        boolean shouldAnimate = animate && height > 0 && (Math.abs(getTranslationY()) >= 1.0f ||
                getAlpha() < 0.99f);
        if (shouldAnimate) {
            if (this.interpolator == null) {
                this.interpolator = AnimationUtils.loadInterpolator(getContext(), 2130771992);
            }
            this.expandCallback = null;
            animation.alpha(1.0f).setDuration(getExpandingDuration()).setInterpolator
                    (this.interpolator).translationY(0.0f).withEndAction(new ToolbarRunnable(this,
                    1)).start();
            this.setState(SheetState.EXPANDING);
            if (this.expandCallback == null) {
                this.expandCallback = consumer;
            }
        } else {
            setAlpha(1.0f);
            this.expandCallback = null;
            setTranslationY(0.0f);
            this.setState(SheetState.EXPANDED);
        }
    }

    /** expand without a callback. */
    public final void expand(boolean animate) {
        expand(animate, null);
    }

    /** collapse without a callback. */
    public final void collapse(boolean animate) {
        collapse(animate, null);
    }

    public final long getCollapsingDuration() {
        // A resource value of 0 would look like an empty cache and be read again on every call.
        if (this.collapsingDurationCache == 0) {
            this.collapsingDurationCache = (long) getResources().getInteger(2131427414);
        }
        return this.collapsingDurationCache;
    }

    public final long getExpandingDuration() {
        if (this.expandingDurationCache == 0) {
            this.expandingDurationCache = (long) getResources().getInteger(2131427415);
        }
        return this.expandingDurationCache;
    }

    public final SheetState getState() {
        return this.state;
    }

    public final Function2 getStateChangedListener() {
        return this.stateChangedListener;
    }

    public final boolean isCollapsed() {
        int i = this.state.ordinal();
        // Ordinals 2 and 3 only; ordinal 4, which both collapse and expand accept as a starting
        // point, counts as neither collapsed nor expanded.
        return i == 2 || i == 3;
    }

    public final boolean isExpanded() {
        int i = this.state.ordinal();
        return i == 0 || i == 1;
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        if (context != null) {
            BaseActivity activity = ActivityResolver.find(context);
            if (activity != null) {
                // Each of the four activity properties gets its own ToolbarStateAction, told apart
                // by index 0 to 3, and the subscriptions stay in disposables until detach; without
                // an activity nothing is subscribed.
                this.disposables.track(activity.observeProperty(BaseActivity.isFullSizeNavigationBarProperty,
                        new ToolbarStateAction(this, 0)));
                this.disposables.track(activity.observeProperty(BaseActivity.isHorizontalNavigationBarProperty,
                        new ToolbarStateAction(this, 1)));
                this.disposables.track(activity.observeProperty(BaseActivity.navigationBarSizeProperty, new
                        ToolbarStateAction(this, 2)));
                this.disposables.track(activity.observeProperty(BaseActivity.safeLayoutInsetsProperty, new
                        ToolbarStateAction(this, 3)));
            }
        }
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        this.disposables.close();
        // A fresh collection lets a later attach track new subscriptions after the old ones are
        // closed.
        this.disposables = new CloseableCollection();
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only for the first real size (an old height of 0 or less), because a collapse or
        // expand made before layout worked with height 0: ordinal 0 is pinned at translation 0,
        // and ordinal 3 is moved up by the full new height.
        if (oldh <= 0) {
            int i = this.state.ordinal();
            if (i != 0) {
                if (i == 3) {
                    setTranslationY(-(float) h);
                }
            } else {
                setTranslationY(0.0f);
            }
        }
    }

    public final void setManualControl(boolean manual) {
        // Acts only when the requested mode differs from the current one: entering manual cancels
        // the animation and drops both consumers, and leaving it animates the toolbar to expanded.
        if ((this.state == SheetState.MANUAL) != manual) {
            if (manual) {
                animate().cancel();
                this.collapseCallback = null;
                this.expandCallback = null;
                this.setState(SheetState.MANUAL);
                return;
            }
            if (this.state == SheetState.MANUAL) {
                expand(true, null);
            }
        }
    }

    @Override // android.view.View
    public void setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener insetsListener) {
        // Records the listener instead of installing it, so callers cannot replace the
        // constructor's InsetsListener.
        this.insetsListener = insetsListener;
    }

    public final void setStateChangedListener(Function2 stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    /** Told when the toolbar has finished expanding or collapsing. */
    public interface StateChangedListener {
        void expand();

        void collapse();
    }

    /** Installs a listener told only of the ends of expanding (EXPANDED) and collapsing (COLLAPSED). */
    public final void setStateChangedListener(StateChangedListener listener) {
        // Adapts the listener to the Function2 form: only the settled EXPANDED and COLLAPSED
        // states reach it, in-between states are ignored, and null clears it.
        setStateChangedListener(listener == null ? null : (Function2) (container, state) -> {
            if (state == SheetState.EXPANDED) {
                listener.expand();
            } else if (state == SheetState.COLLAPSED) {
                listener.collapse();
            }
            // Function2 must return a value, so kotlin.Unit is returned.
            return kotlin.Unit.INSTANCE;
        });
    }

    // setPadding is blocked for callers, so padding goes through the superclass directly.
    private void superSetPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

}
