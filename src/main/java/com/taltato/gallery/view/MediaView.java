/*
 * Hosts one media presenter (a PhotoView, MediaContainerView or VideoView, chosen from the
 * MediaInfo2 subtype) plus optional overlay views, and places them all at mediaDisplayBounds
 * inside the padded viewport. setMediaInfo swaps or reuses the presenter, re-measures it through
 * updateMediaDimension, recomputes maxScaling and seeds the display bounds. Later size, padding
 * and mode changes go through invalidateMediaDisplayBounds, which builds a target rectangle with
 * calculateMediaDisplayBounds and then either applies it at once or animates toward it. Scaling
 * and translation set on this view are mirrored onto the presenter and every overlay. Touch input
 * reaches an external listener first, then the scale and gesture detectors, and it is dropped for
 * the rest of a gesture whenever the bounds are recomputed under it.
 */
package com.taltato.gallery.view;

import app.util.StringFormatter;

import app.protobuf.ThumbnailSizeCalculator;

import app.core.MutableRef;

import app.media.AnimatorUpdateDispatcher;
import app.media.PhotoDrawable;

import app.media2.ExtendedMediaInfo;
import app.media2.MediaInfo2;
import app.media2.ExtendedMediaInfo2;
import app.media2.ThumbnailSource2;
import app.media2.ThumbnailFactory;
import app.media2.ExtendedMediaInfo3;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.taltato.gallery.drawable.AnimatablePhotoDrawable;
import com.taltato.gallery.fragment.MediaScaleGestureListener;
import com.taltato.gallery.fragment.MediaGestureListener;
import com.taltato.gallery.fragment.MultiAnimatorListener;

import app.task.ScheduledRunnable;

import app.gallery.ui.MediaViewMode;
import app.gallery.ui.VideoState;
import app.gallery.ui.VideoView;
import widget.ClipCallback;
import app.gallery.ui.MediaViewRenderedListener;
import app.gallery.ui.MediaFlingTask;
import app.gallery.ui.MediaTransitionEndListener;
import app.gallery.ui.MediaContainerView;
import app.gallery.ui.PhotoView;
import app.gallery.ui.DragController;

import app.util.MathUtil;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.collection.Size2;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import functions.Callback2;
import kotlin.jvm.functions.Function3;
import functions.DisplayBoundsChangedListener;
import functions.FlingOnEdgeOfMediaListener;

import app.protobuf.Preconditions;

import app.errors.IllegalStateHandler;

public class MediaView extends ViewGroup {
    /**
     * Shared by every bounds animation that animateMediaDisplayBounds starts; a factor of 2.0
     * gives a stronger ease-out than the default factor.
     */
    public static final DecelerateInterpolator DISPLAY_INTERPOLATOR = new DecelerateInterpolator(2.0f);

    /**
     * Runs a MediaFlingTask on the main handler; updateMediaDimension and destroyMediaPresenter
     * post it through tryPostNow whenever the media size changes.
     */
    public final ScheduledRunnable frameScheduler;
    public final float[] scratchPoint;
    public final float[] scratchPoint2;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleGestureDetector;
    /**
     * Stored here rather than registered with View, so onTouchEvent can consult it before the
     * detectors; see setOnTouchListener.
     */
    public View.OnTouchListener externalTouchListener;
    /**
     * Set on ACTION_DOWN and cleared in onTouchEvent's finally block on ACTION_UP or
     * ACTION_CANCEL.
     */
    public boolean touchInProgress;
    /**
     * Once set during a gesture, every later event up to the end of that gesture is consumed
     * without reaching the detectors, so a gesture that began against the old bounds cannot move
     * the newly computed ones.
     */
    public boolean touchEventsDropped;
    public MediaInfo2 mediaInfo;
    /**
     * The single presenter child; its concrete type decides which of the delegating setters below
     * have any effect.
     */
    public ViewGroup mediaPresenter;
    /**
     * Measured size of the presenter in pixels, or substitute sizes from resources when measuring
     * yields zero; both are zero when there is no presenter.
     */
    public int mediaWidth;
    public int mediaHeight;
    public Function1 contentRenderedListener;
    public Function1 audioReadyListener;
    public Callback2 hdrContentChangedListener;
    public Callback2 openingMediaFileChangedListener;
    public Callback2 validContentChangedListener;
    public boolean changingActivityOrientation;
    /**
     * Created lazily by addOverlayView and set to null when the presenter is destroyed; each entry
     * is laid out, scaled and translated exactly like the presenter.
     */
    public ArrayList overlayViews;
    public DisplayBoundsChangedListener mediaDisplayBoundsChangedListener;
    public Function3 mediaDimensionChangedListener;
    /**
     * Upper limit for display scaling in the free-scaling branch of invalidateMediaDisplayBounds,
     * recomputed by updateMaxScaling from the viewport and media size.
     */
    public float maxScaling;
    /**
     * Rectangle, in this view's coordinates, where onLayout places the presenter and overlays.
     */
    public final Rect mediaDisplayBounds;
    /**
     * Where the viewport centre falls inside the displayed media, as a fraction of its width and
     * height; {0.5, 0.5} means centred.
     */
    public final float[] mediaFocusRatio;
    /**
     * Holds a Float: the displayed width divided by mediaWidth, written by
     * calculateMediaDisplayBounds and applyMediaDisplayBounds.
     */
    public final MutableRef displayScalingHolder;
    /**
     * Copied from mediaDisplayBounds when animateMediaDisplayBounds starts an animation.
     */
    public final Rect animationStartBounds;
    /**
     * Target of the running animation. setupInitMediaDisplayBounds and
     * invalidateMediaDisplayBounds retarget it in place, and completeAnimatingMediaDisplayBounds
     * applies it.
     */
    public final Rect animationEndBounds;
    /**
     * Together with animationScalingHolder, receives the focus and scaling outputs when fit bounds
     * are computed for animation, so mediaFocusRatio and displayScalingHolder keep describing the
     * visible state until new bounds are applied.
     */
    public final float[] animationFocusRatio;
    public final MutableRef animationScalingHolder;
    /**
     * Greater than zero while pendingTask is scheduled; cancelPendingDisplayUpdates resets it to
     * zero and cancels the task.
     */
    public long pendingTimestamp;
    /** Deceleration of a pan fling in pixels per second squared; set from resources on first use. */
    public float scaleRatio;
    public ScheduledRunnable pendingTask;
    /**
     * Non-null only while a bounds animation is active. Several methods compare it with a local
     * copy after calling out, to notice that a callback started or cancelled another animation in
     * the meantime.
     */
    public ValueAnimator displayBoundsAnimator;
    public Callback2 singleTapListener;
    public float mediaScaling;
    public float mediaTranslationX;
    public float mediaTranslationY;
    public float gestureScaling;
    /**
     * This view's area minus padding. It stays empty until the first size change, and several
     * methods do nothing while it is empty.
     */
    public final Rect viewportBounds;
    public MediaViewMode viewMode;
    public Callback2 viewModeChangedListener;
    public int fallbackColor;
    public boolean lazyMode;
    public ThumbnailFactory thumbnailCache;
    public boolean useLargeThumbnailOnly;
    public Callback2 videoDurationReadyListener;
    public Callback2 videoPositionChangedListener;
    public Callback2 videoStateChangedListener;
    /**
     * True for the whole of setMediaInfo, so the requestLayout override skips re-measuring while
     * the presenter is being swapped.
     */
    public boolean updatingMedia;
    /**
     * True when the presenter measured zero on some axis and mediaWidth/mediaHeight hold
     * substitute values; this lowers maxScaling and makes constrainToViewport refit oversized
     * bounds instead of panning them.
     */
    public boolean mediaDimensionUnavailable;
    public FlingOnEdgeOfMediaListener flingOnEdgeOfMediaListener;
    /**
     * Read only by the free-scaling branch of invalidateMediaDisplayBounds: when false, bounds are
     * recomputed even while a touch is in progress.
     */
    public boolean userInputEnabled;

    /**
     * Starts with no presenter, FIT_INNER mode, a centred focus and unit scaling; the viewport
     * stays empty until onSizeChanged.
     */
    public MediaView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final Handler handler = Preconditions.mainHandler();
        frameScheduler = new ScheduledRunnable(handler, new MediaFlingTask(this, 1));
        scratchPoint = new float[2];
        scratchPoint2 = new float[2];
        maxScaling = 1.0f;
        mediaDisplayBounds = new Rect();
        mediaFocusRatio = new float[]{0.5f, 0.5f};
        displayScalingHolder = new MutableRef(1.0f);
        animationStartBounds = new Rect();
        animationEndBounds = new Rect();
        animationFocusRatio = new float[2];
        animationScalingHolder = new MutableRef(1.0f);
        viewportBounds = new Rect();
        viewMode = MediaViewMode.FIT_INNER;
        fallbackColor = -7829368;
        userInputEnabled = true;
        mediaScaling = 1.0f;
    }

    public final Function1 getContentRenderedListener() {
        return this.contentRenderedListener;
    }

    public final void setContentRenderedListener(final Function1 contentRenderedListener) {
        this.contentRenderedListener = contentRenderedListener;
    }

    public final Function1 getAudioReadyListener() {
        return this.audioReadyListener;
    }

    public final void setAudioReadyListener(final Function1 audioReadyListener) {
        this.audioReadyListener = audioReadyListener;
    }

    public final void setHdrContentChangedListener(final Callback2 hdrContentChangedListener) {
        this.hdrContentChangedListener = hdrContentChangedListener;
    }

    public final void setOpeningMediaFileChangedListener(final Callback2 openingMediaFileChangedListener) {
        this.openingMediaFileChangedListener = openingMediaFileChangedListener;
    }

    public final void setValidContentChangedListener(final Callback2 validContentChangedListener) {
        this.validContentChangedListener = validContentChangedListener;
    }

    /**
     * Stored so that a presenter created later inherits it, and forwarded to the current presenter
     * when that is a PhotoView or VideoView; lazyMode follows the same pattern.
     */
    public final void setChangingActivityOrientation(final boolean changingActivityOrientation) {
        this.changingActivityOrientation = changingActivityOrientation;
        final ViewGroup mediaPresenter = this.mediaPresenter;
        if (mediaPresenter instanceof PhotoView) {
            ((PhotoView) mediaPresenter).setChangingActivityOrientation(changingActivityOrientation);
        } else if (mediaPresenter instanceof VideoView) {
            ((VideoView) mediaPresenter).setChangingActivityOrientation(changingActivityOrientation);
        }
    }

    public final DisplayBoundsChangedListener getMediaDisplayBoundsChangedListener() {
        return this.mediaDisplayBoundsChangedListener;
    }

    public final void setMediaDisplayBoundsChangedListener(final DisplayBoundsChangedListener mediaDisplayBoundsChangedListener) {
        this.mediaDisplayBoundsChangedListener = mediaDisplayBoundsChangedListener;
    }

    public final Function3 getMediaDimensionChangedListener() {
        return this.mediaDimensionChangedListener;
    }

    public final void setMediaDimensionChangedListener(final Function3 mediaDimensionChangedListener) {
        this.mediaDimensionChangedListener = mediaDimensionChangedListener;
    }

    public final FlingOnEdgeOfMediaListener getFlingOnEdgeOfMediaListener() {
        return this.flingOnEdgeOfMediaListener;
    }

    public final void setFlingOnEdgeOfMediaListener(final FlingOnEdgeOfMediaListener flingOnEdgeOfMediaListener) {
        this.flingOnEdgeOfMediaListener = flingOnEdgeOfMediaListener;
    }

    public final Callback2 getSingleTapListener() {
        return this.singleTapListener;
    }

    public final void setSingleTapListener(final Callback2 singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    /**
     * Applies the same scale to the presenter and every overlay so they stay aligned; the stored
     * value is also copied onto presenters and overlays that are added later.
     */
    public final void setMediaScaling(final float mediaScaling) {
        this.mediaScaling = mediaScaling;
        final View mediaPresenter = this.mediaPresenter;
        if (mediaPresenter != null) {
            mediaPresenter.setScaleX(mediaScaling);
            mediaPresenter.setScaleY(mediaScaling);
        }
        final ArrayList overlayViews = this.overlayViews;
        if (overlayViews != null) {
            for (final Object overlayView : overlayViews) {
                final View view = (View) overlayView;
                view.setScaleX(mediaScaling);
                view.setScaleY(mediaScaling);
            }
        }
    }

    public final float getMediaScaling() {
        return this.mediaScaling;
    }

    /**
     * Moves the presenter and overlays together; View translation shifts drawing and hit testing
     * only, so their layout bounds stay unchanged.
     */
    public final void setMediaTranslationX(final float mediaTranslationX) {
        this.mediaTranslationX = mediaTranslationX;
        final View mediaPresenter = this.mediaPresenter;
        if (mediaPresenter != null) {
            mediaPresenter.setTranslationX(mediaTranslationX);
        }
        final ArrayList overlayViews = this.overlayViews;
        if (overlayViews != null) {
            for (final Object overlayView : overlayViews) {
                ((View) overlayView).setTranslationX(mediaTranslationX);
            }
        }
    }

    public final float getMediaTranslationX() {
        return this.mediaTranslationX;
    }

    public final void setMediaTranslationY(final float mediaTranslationY) {
        this.mediaTranslationY = mediaTranslationY;
        final View mediaPresenter = this.mediaPresenter;
        if (mediaPresenter != null) {
            mediaPresenter.setTranslationY(mediaTranslationY);
        }
        final ArrayList overlayViews = this.overlayViews;
        if (overlayViews != null) {
            for (final Object overlayView : overlayViews) {
                ((View) overlayView).setTranslationY(mediaTranslationY);
            }
        }
    }

    public final float getMediaTranslationY() {
        return this.mediaTranslationY;
    }

    public final MediaViewMode getViewMode() {
        return this.viewMode;
    }

    /**
     * Always asks for the bounds to be recomputed; see changeViewMode.
     */
    public final void setViewMode(final MediaViewMode mediaViewMode) {
        this.changeViewMode(mediaViewMode, true);
    }

    public final Callback2 getViewModeChangedListener() {
        return this.viewModeChangedListener;
    }

    public final void setViewModeChangedListener(final Callback2 viewModeChangedListener) {
        this.viewModeChangedListener = viewModeChangedListener;
    }

    public int getFallbackColor() {
        return this.fallbackColor;
    }

    /**
     * Ignored when the colour is unchanged. A MediaContainerView takes the PhotoView branch, since
     * setMediaInfo uses it as a PhotoView.
     */
    public void setFallbackColor(final int fallbackColor) {
        if (this.fallbackColor != fallbackColor) {
            this.fallbackColor = fallbackColor;
            final ViewGroup mediaPresenter = this.mediaPresenter;
            if (mediaPresenter instanceof PhotoView) {
                ((PhotoView) mediaPresenter).setFallbackColor(fallbackColor);
                return;
            }
            if (mediaPresenter instanceof VideoView) {
                ((VideoView) mediaPresenter).setFallbackColor(fallbackColor);
            }
        }
    }

    public void setLazyMode(final boolean b) {
        this.lazyMode = b;
        final ViewGroup mediaPresenter = this.mediaPresenter;
        if (mediaPresenter instanceof PhotoView) {
            ((PhotoView) mediaPresenter).setLazyMode(b);
        } else if (mediaPresenter instanceof VideoView) {
            ((VideoView) mediaPresenter).setLazyMode(b);
        }
    }

    public ThumbnailFactory getThumbnailCache() {
        return this.thumbnailCache;
    }

    /**
     * Compared with Preconditions.areEqual, so setting the same cache again does not touch the
     * presenter.
     */
    public void setThumbnailCache(final ThumbnailFactory thumbnailCache) {
        if (!Preconditions.areEqual(this.thumbnailCache, thumbnailCache)) {
            this.thumbnailCache = thumbnailCache;
            final ViewGroup mediaPresenter = this.mediaPresenter;
            if (mediaPresenter instanceof PhotoView) {
                ((PhotoView) mediaPresenter).setThumbnailCache(thumbnailCache);
                return;
            }
            if (mediaPresenter instanceof VideoView) {
                ((VideoView) mediaPresenter).setThumbnailCache(thumbnailCache);
            }
        }
    }

    public boolean getUseLargeThumbnailOnly() {
        return this.useLargeThumbnailOnly;
    }

    /**
     * Only a PhotoView presenter, a MediaContainerView included, receives this flag.
     */
    public void setUseLargeThumbnailOnly(final boolean useLargeThumbnailOnly) {
        this.useLargeThumbnailOnly = useLargeThumbnailOnly;
        final ViewGroup mediaPresenter = this.mediaPresenter;
        if (mediaPresenter instanceof PhotoView) {
            ((PhotoView) mediaPresenter).setUseLargeThumbnailOnly(useLargeThumbnailOnly);
        }
    }

    /**
     * Returns 0 when the presenter is neither a VideoView nor a MediaContainerView.
     */
    public long getVideoDuration() {
        final ViewGroup mediaPresenter = this.mediaPresenter;
        if (mediaPresenter instanceof VideoView) {
            return ((VideoView) mediaPresenter).getVideoDuration();
        }
        if (mediaPresenter instanceof MediaContainerView) {
            return ((MediaContainerView) mediaPresenter).getVideoDuration();
        }
        return 0L;
    }

    public final Callback2 getVideoDurationReadyListener() {
        return this.videoDurationReadyListener;
    }

    public final void setVideoDurationReadyListener(final Callback2 videoDurationReadyListener) {
        this.videoDurationReadyListener = videoDurationReadyListener;
    }

    /**
     * Only a plain VideoView presenter receives the duration; for any other presenter, a container
     * included, the call does nothing.
     */
    public void setVideoDuration(final long n) {
        final ViewGroup mediaPresenter = this.mediaPresenter;
        VideoView videoView;
        if (mediaPresenter instanceof VideoView) {
            videoView = (VideoView) mediaPresenter;
        } else {
            videoView = null;
        }
        if (videoView != null) {
            videoView.setVideoDuration(n);
        }
    }

    /**
     * Same dispatch as getVideoDuration; returns 0 without a video-capable presenter.
     */
    public long getVideoPosition() {
        final ViewGroup mediaPresenter = this.mediaPresenter;
        if (mediaPresenter instanceof VideoView) {
            return ((VideoView) mediaPresenter).getVideoPosition();
        }
        if (mediaPresenter instanceof MediaContainerView) {
            return ((MediaContainerView) mediaPresenter).getVideoPosition();
        }
        return 0L;
    }

    public final Callback2 getVideoPositionChangedListener() {
        return this.videoPositionChangedListener;
    }

    public final void setVideoPositionChangedListener(final Callback2 videoPositionChangedListener) {
        this.videoPositionChangedListener = videoPositionChangedListener;
    }

    public final void setVideoPositionUpdatedFrequently(final boolean videoPositionUpdatedFrequently) {
        final ViewGroup mediaPresenter = this.mediaPresenter;
        VideoView videoView;
        if (mediaPresenter instanceof VideoView) {
            videoView = (VideoView) mediaPresenter;
        } else {
            videoView = null;
        }
        if (videoView != null) {
            videoView.setVideoPositionUpdatedFrequently(videoPositionUpdatedFrequently);
        }
    }

    /** Whether the media's size is known, so its display bounds can be laid out and moved. */
    public final boolean isMediaReady() {
        return this.mediaInfo != null && this.mediaWidth > 0 && this.mediaHeight > 0;
    }

    public final boolean isVideoLooping() {
        final ViewGroup mediaPresenter = this.mediaPresenter;
        if (mediaPresenter instanceof VideoView) {
            return ((VideoView) mediaPresenter).durationReady;
        }
        return false;
    }

    public void setVideoPosition(final long n) {
        final ViewGroup mediaPresenter = this.mediaPresenter;
        VideoView videoView;
        if (mediaPresenter instanceof VideoView) {
            videoView = (VideoView) mediaPresenter;
        } else {
            videoView = null;
        }
        if (videoView != null) {
            videoView.setVideoPosition(n);
        }
    }

    /**
     * UNAVAILABLE is also what photos and an empty view report; destroyMediaPresenter compares
     * against it to decide whether to announce a state change.
     */
    public VideoState getVideoState() {
        final ViewGroup mediaPresenter = this.mediaPresenter;
        if (mediaPresenter instanceof VideoView) {
            return ((VideoView) mediaPresenter).getVideoState();
        }
        if (mediaPresenter instanceof MediaContainerView) {
            return ((MediaContainerView) mediaPresenter).getVideoState();
        }
        return VideoState.UNAVAILABLE;
    }

    public final Callback2 getVideoStateChangedListener() {
        return this.videoStateChangedListener;
    }

    public final void setVideoStateChangedListener(final Callback2 videoStateChangedListener) {
        this.videoStateChangedListener = videoStateChangedListener;
    }

    /**
     * Muting reaches only a plain VideoView; a container's inner video is not affected here.
     */
    public void setVideoMuted(final boolean muted) {
        final ViewGroup mediaPresenter = this.mediaPresenter;
        VideoView videoView;
        if (mediaPresenter instanceof VideoView) {
            videoView = (VideoView) mediaPresenter;
        } else {
            videoView = null;
        }
        if (videoView != null) {
            videoView.setMuted(muted);
        }
    }

    /**
     * Seeds display bounds for the current media in the current mode without animating and without
     * notifying mediaDisplayBoundsChangedListener. With no media it only cancels pending updates
     * and leaves the old bounds in place.
     */
    public final void setupInitMediaDisplayBounds() {
        final MediaInfo2 mediaInfo = this.mediaInfo;
        if (mediaInfo == null) {
            Log.println(Log.DEBUG, TaskUtils.tag("MediaView"), "setupInitMediaDisplayBounds, clear media");
            this.cancelPendingDisplayUpdates();
            return;
        }
        // While an animation runs, only its target is recomputed, from copies of the focus ratio
        // and scaling, so the values describing the visible state are not overwritten
        // mid-animation.
        if (this.displayBoundsAnimator != null) {
            final float[] focusRatio = this.mediaFocusRatio.clone();
            final MutableRef scalingHolder = new MutableRef(this.displayScalingHolder.value);
            this.calculateMediaDisplayBounds(this.getViewMode(), this.animationEndBounds, focusRatio, scalingHolder, null);
        }
        else {
            // calculateMediaDisplayBounds returns false when the media size or the viewport is
            // empty, and then the bounds stay as they were.
            this.calculateMediaDisplayBounds(this.getViewMode(), this.mediaDisplayBounds, this.mediaFocusRatio, this.displayScalingHolder, null);
        }
        Log.println(Log.DEBUG, TaskUtils.tag("MediaView"), "setupInitMediaDisplayBounds, dimension of media " + mediaInfo.getKey() + ": " + this.mediaWidth + "x" + this.mediaHeight + ", displaying bounds: " + this.mediaDisplayBounds);
    }

    /**
     * Swaps the displayed media and returns early for an equal MediaInfo2. The key comparison
     * decides whether this is the same item with updated information; in that case
     * updateMediaDimension rescales the display so the item keeps its on-screen size.
     */
    public final void setMediaInfo(final MediaInfo2 mediaInfo) {
        if (Preconditions.areEqual(this.mediaInfo, mediaInfo)) {
            return;
        }
        // Suppresses the requestLayout override while children are added and removed below; it is
        // reset just before the final layout request.
        this.updatingMedia = true;
        final MediaInfo2 mediaInfo2 = this.mediaInfo;
        ViewGroup group = null;
        boolean b;
        if (Preconditions.areEqual(mediaInfo2 != null ? mediaInfo2.getKey() : null, mediaInfo != null ? mediaInfo.getKey() : null)) {
            if (LogConfig.verbose) {
                Log.println(Log.VERBOSE, TaskUtils.tag("MediaView"), "setMediaInfo, information of media updated with same key");
            }
            b = false;
        }
        else {
            b = true;
        }
        this.mediaInfo = mediaInfo;
        final ViewGroup mediaPresenter = this.mediaPresenter;
        if (mediaInfo != null) {
            // A photo reuses the presenter when it is a PhotoView for non-container info, or a
            // MediaContainerView for ExtendedMediaInfo3; otherwise a new one is built.
            if (mediaInfo instanceof ExtendedMediaInfo) {
                final boolean isContainer = mediaInfo instanceof ExtendedMediaInfo3;
                if ((!isContainer && mediaPresenter instanceof PhotoView) || (isContainer && mediaPresenter instanceof MediaContainerView)) {
                    group = (PhotoView) mediaPresenter;
                }
                else {
                    if (mediaPresenter != null) {
                        this.destroyMediaPresenter(mediaPresenter);
                    }
                    // A new presenter gets every listener and every stored setting (colour,
                    // orientation flag, lazy mode, scale, translation, cache, thumbnail flag)
                    // before it is added, so it starts in the same state as the one it replaces.
                    Log.println(Log.DEBUG, TaskUtils.tag("MediaView"), "onCreateMediaPresenter, create media presenter (photo)");
                    PhotoView photoView;
                    if (isContainer) {
                        final Context context = this.getContext();
                        final MediaContainerView mediaContainerView = new MediaContainerView(context);
                        photoView = mediaContainerView;
                        mediaContainerView.setVideoStateChangedListener(new ClipCallback(this, 0));
                    }
                    else {
                        final Context context2 = this.getContext();
                        photoView = new PhotoView(context2);
                    }
                    group = photoView;
                    photoView.setContentRenderedListener(new MediaViewRenderedListener(this, 1));
                    photoView.setFallbackColor(this.getFallbackColor());
                    photoView.setChangingActivityOrientation(this.changingActivityOrientation);
                    photoView.setHdrContentChangedListener(new ClipCallback(this, 6));
                    photoView.setLazyMode(this.lazyMode);
                    photoView.setOpeningPhotoFileChangedListener(new ClipCallback(this, 7));
                    photoView.setValidContentChangedListener(new ClipCallback(this, 8));
                    group.setScaleX(this.mediaScaling);
                    group.setScaleY(this.mediaScaling);
                    photoView.setThumbnailCache(this.getThumbnailCache());
                    group.setTranslationX(this.mediaTranslationX);
                    group.setTranslationY(this.mediaTranslationY);
                    photoView.setUseLargeThumbnailOnly(this.getUseLargeThumbnailOnly());
                    // Added at wrap-content size. Its measured size later becomes
                    // mediaWidth/mediaHeight, and onLayout places it explicitly.
                    this.addView(group, new ViewGroup.LayoutParams(-2, -2));
                }
            }
            else if (mediaInfo instanceof ExtendedMediaInfo2) {
                if (mediaPresenter instanceof VideoView) {
                    group = (VideoView) mediaPresenter;
                }
                else {
                    if (mediaPresenter != null) {
                        this.destroyMediaPresenter(mediaPresenter);
                    }
                    Log.println(Log.DEBUG, TaskUtils.tag("MediaView"), "onCreateMediaPresenter, create media presenter (video)");
                    final Context context3 = this.getContext();
                    final VideoView videoView = new VideoView(context3);
                    group = videoView;
                    videoView.setAudioReadyListener(new MediaViewRenderedListener(this, 2));
                    videoView.setContentRenderedListener(new MediaViewRenderedListener(this, 0));
                    videoView.setFallbackColor(this.getFallbackColor());
                    videoView.setLazyMode(this.lazyMode);
                    videoView.setOpeningVideoFileChangedListener(new ClipCallback(this, 1));
                    videoView.setValidContentChangedListener(new ClipCallback(this, 2));
                    group.setScaleX(this.mediaScaling);
                    group.setScaleY(this.mediaScaling);
                    videoView.setThumbnailCache(this.getThumbnailCache());
                    group.setTranslationX(this.mediaTranslationX);
                    group.setTranslationY(this.mediaTranslationY);
                    videoView.setVideoDurationReadyListener(new ClipCallback(this, 3));
                    videoView.setVideoPositionChangedListener(new ClipCallback(this, 4));
                    videoView.setVideoStateChangedListener(new ClipCallback(this, 5));
                    this.addView(group, new ViewGroup.LayoutParams(-2, -2));
                    // A freshly created VideoView may already report audio or duration as ready. A
                    // MediaTransitionEndListener is posted to the main handler for each flag that
                    // is set, so each runs only after setMediaInfo has returned.
                    if (videoView.audioReady) {
                        Preconditions.mainHandler().post(new MediaTransitionEndListener(this, videoView, 0));
                    }
                    if (videoView.durationReady) {
                        Preconditions.mainHandler().post(new MediaTransitionEndListener(this, videoView, 1));
                    }
                }
            }
            else {
                // An unknown MediaInfo2 subtype leaves group null, so the old presenter is
                // destroyed below and nothing is shown.
                Log.println(Log.ERROR, TaskUtils.tag("MediaView"), String.valueOf(StringFormatter.concat("onCreateMediaPresenter, unknown media: ", mediaInfo.getKey())));
            }
        }
        // Covers every case where the old presenter is not reused, including a null or unknown
        // mediaInfo.
        if (mediaPresenter != null && mediaPresenter != group) {
            this.destroyMediaPresenter(mediaPresenter);
        }
        this.mediaPresenter = group;
        // A reused presenter receives the new info here, just as a freshly created one does.
        if (mediaInfo != null && group != null) {
            if (group instanceof PhotoView) {
                ((PhotoView) group).setPhotoInfo((ExtendedMediaInfo) mediaInfo);
            }
            else if (group instanceof VideoView) {
                ((VideoView) group).setVideoInfo((ExtendedMediaInfo2) mediaInfo);
            }
        }
        // Order matters: dimensions come first, because updateMaxScaling and
        // setupInitMediaDisplayBounds both read mediaWidth/mediaHeight. Passing !b rescales only
        // when the key is unchanged; e.g. width 1000 → 2000 at scaling 0.5 gives 0.25, which keeps
        // a 500 px display width.
        this.updateMediaDimension(!b);
        this.updateMaxScaling();
        this.setupInitMediaDisplayBounds();
        this.updatingMedia = false;
        // super.requestLayout bypasses the override, which would otherwise re-measure the
        // presenter once more.
        super.requestLayout();
    }

    public ThumbnailSource2 getThumbnail() {
        final ViewGroup mediaPresenter = this.mediaPresenter;
        if (mediaPresenter instanceof PhotoView) {
            return ((PhotoView) mediaPresenter).getThumbnail();
        }
        if (mediaPresenter instanceof VideoView) {
            return ((VideoView) mediaPresenter).getThumbnail();
        }
        return null;
    }

    public final int getMediaHeight() {
        return this.mediaHeight;
    }

    public final int getMediaWidth() {
        return this.mediaWidth;
    }

    public final int getMediaDisplayHeight() {
        return this.mediaDisplayBounds.height();
    }

    /**
     * The holder stores a Float, hence the Number cast.
     */
    public final float getMediaDisplayScaling() {
        return ((Number) this.displayScalingHolder.value).floatValue();
    }

    public final int getMediaDisplayWidth() {
        return this.mediaDisplayBounds.width();
    }

    public final MediaInfo2 getMediaInfo() {
        return this.mediaInfo;
    }

    public final View getMediaPresenter() {
        return this.mediaPresenter;
    }

    /**
     * Returns false for a view that is already an overlay. The new overlay takes the current scale
     * and translation so it lines up with the presenter, and onLayout gives it the same bounds;
     * overlays are removed when the presenter is destroyed.
     */
    public final boolean addOverlayView(final DragController dragController) {
        ArrayList list = this.overlayViews;
        if (list == null) {
            list = new ArrayList();
            this.overlayViews = list;
        }
        if (list.contains(dragController)) {
            return false;
        }
        this.addView(dragController);
        dragController.setScaleX(this.mediaScaling);
        dragController.setScaleY(this.mediaScaling);
        dragController.setTranslationX(this.mediaTranslationX);
        dragController.setTranslationY(this.mediaTranslationY);
        list.add(dragController);
        super.requestLayout();
        return true;
    }

    /**
     * For a plain VideoView, the result of pauseVideo is returned as is. For a MediaContainerView,
     * its inner video is also set back to position 0 when pauseVideo returns true. Any other
     * presenter yields false.
     */
    public final boolean restartVideo() {
        final ViewGroup mediaPresenter = this.mediaPresenter;
        if (mediaPresenter instanceof VideoView) {
            return ((VideoView) mediaPresenter).pauseVideo();
        }
        if (mediaPresenter instanceof MediaContainerView) {
            final VideoView video = ((MediaContainerView) mediaPresenter).video;
            if (video != null && video.pauseVideo()) {
                video.setVideoPosition(0L);
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the flag to playVideo on the VideoView or on the container's inner video; returns
     * false when neither exists.
     */
    public final boolean toggleVideoPlayback(final boolean pauseVideo) {
        final ViewGroup mediaPresenter = this.mediaPresenter;
        if (mediaPresenter instanceof VideoView) {
            return ((VideoView) mediaPresenter).playVideo(pauseVideo);
        }
        if (mediaPresenter instanceof MediaContainerView) {
            final VideoView video = ((MediaContainerView) mediaPresenter).video;
            if (video != null) {
                return video.playVideo(pauseVideo);
            }
        }
        return false;
    }

    /**
     * Jumps straight to the animation's target by cancelling the animator and then applying
     * animationEndBounds. Nothing happens if no animation was running or if the cancel reported an
     * interruption.
     */
    public final void completeAnimatingMediaDisplayBounds() {
        if (this.cancelAnimatingMediaDisplayBounds()) {
            if (LogConfig.verbose) {
                Log.println(Log.VERBOSE, TaskUtils.tag("MediaView"), "completeAnimatingMediaDisplayBounds");
            }
            this.applyMediaDisplayBounds(this.animationEndBounds);
        }
    }

    /**
     * Moves rect so the media covers the viewport where it can, without resizing it except in one
     * case. On an axis where rect fits it is centred; where it is larger, any gap between its edge
     * and the viewport edge is closed. E.g. viewport 0..1080 and rect 200..2200: left 200 > 0, so
     * it shifts by −200 to 0..2000. An empty viewport leaves rect untouched.
     */
    public final void constrainToViewport(final Rect rect) {
        final Rect viewportBounds = this.viewportBounds;
        if (viewportBounds.isEmpty()) {
            return;
        }
        final int width = viewportBounds.width();
        final int height = viewportBounds.height();
        // With substitute dimensions, an oversized rect is refitted inside the viewport instead of
        // panned; the animation's focus and scaling holders serve as scratch outputs.
        if (this.mediaDimensionUnavailable && (rect.width() > width || rect.height() > height)) {
            this.calculateMediaDisplayBounds(MediaViewMode.FIT_INNER, rect, this.animationFocusRatio, this.animationScalingHolder, null);
            return;
        }
        // center along an axis where the media fits, otherwise close the gap to the viewport edge
        if (rect.width() <= width) {
            // Subtraction binds tighter than the shift, so this is half the spare space: viewport
            // left 0, width 1080 and rect width 600 give a left edge of 240.
            rect.offsetTo(viewportBounds.left + (width - rect.width() >> 1), rect.top);
        }
        else {
            final int left = rect.left;
            final int left2 = viewportBounds.left;
            if (left > left2) {
                rect.offset(left2 - left, 0);
            }
            else {
                // Reached only when the left edge is at or beyond the viewport's left, so at most
                // one of the two horizontal shifts applies.
                final int right = rect.right;
                final int right2 = viewportBounds.right;
                if (right < right2) {
                    rect.offset(right2 - right, 0);
                }
            }
        }
        // Vertical handling mirrors the horizontal handling above.
        if (rect.height() <= height) {
            rect.offsetTo(rect.left, viewportBounds.top + (height - rect.height() >> 1));
            return;
        }
        final int top = rect.top;
        final int top2 = viewportBounds.top;
        if (top > top2) {
            rect.offset(0, top2 - top);
            return;
        }
        final int bottom = rect.bottom;
        final int bottom2 = viewportBounds.bottom;
        if (bottom < bottom2) {
            rect.offset(0, bottom2 - bottom);
        }
    }

    @Override
    public final void invalidate() {
        super.invalidate();
        final View mediaPresenter = this.mediaPresenter;
        if (mediaPresenter != null) {
            mediaPresenter.invalidate();
        }
    }

    @Override
    public final void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
        final Rect rect = this.mediaDisplayBounds;
        final int n5 = rect.left;
        final int n6 = rect.top;
        final int max = Math.max(n5 + 1, rect.right);
        final int max2 = Math.max(n6 + 1, rect.bottom);
        final View mediaPresenter = this.mediaPresenter;
        if (mediaPresenter != null) {
            mediaPresenter.layout(n5, n6, max, max2);
        }
        final ArrayList overlayViews = this.overlayViews;
        if (overlayViews != null) {
            for (final Object overlayView : overlayViews) {
                ((View) overlayView).layout(n5, n6, max, max2);
            }
        }
    }

    @Override
    public final void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
        if (LogConfig.verbose) {
            Log.println(Log.VERBOSE, TaskUtils.tag("MediaView"), String.valueOf(app.util.StringFormatter.concatPair(n, n2, "onSizeChanged, width: ", ", height: ")));
        }
        final Rect viewportBounds = this.viewportBounds;
        final boolean empty = viewportBounds.isEmpty();
        viewportBounds.set(this.getPaddingLeft(), this.getPaddingTop(), n - this.getPaddingRight(), n2 - this.getPaddingBottom());
        this.updateMaxScaling();
        super.onSizeChanged(n, n2, n3, n4);
        // A gesture in progress was based on the old size, so the rest of it is ignored.
        if (this.touchInProgress && !this.touchEventsDropped) {
            Log.println(Log.WARN, TaskUtils.tag("MediaView"), "dropTouchEvents");
            this.touchEventsDropped = true;
        }
        // Animates only if the viewport was already non-empty; the first sizing applies the bounds
        // directly.
        this.invalidateMediaDisplayBounds(!empty);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        final View.OnTouchListener externalTouchListener = this.externalTouchListener;
        // The external listener sees every event first. Its result is kept, but it does not stop
        // end events from reaching the detectors.
        final boolean onTouch = externalTouchListener != null ? externalTouchListener.onTouch(this, motionEvent) : false;
        GestureDetector gestureDetector = this.gestureDetector;
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this.getContext(), new MediaGestureListener(3, this));
            this.gestureDetector = gestureDetector;
        }
        ScaleGestureDetector scaleGestureDetector = this.scaleGestureDetector;
        if (scaleGestureDetector == null) {
            scaleGestureDetector = new ScaleGestureDetector(this.getContext(), new MediaScaleGestureListener(2, this));
            scaleGestureDetector.setQuickScaleEnabled(false);
            this.scaleGestureDetector = scaleGestureDetector;
        }
        // Detectors are created even for a null event, which is then reported as not handled.
        if (motionEvent == null) {
            return false;
        }
        final int action = motionEvent.getAction();
        // Action 1 is ACTION_UP and 3 is ACTION_CANCEL; both end the gesture.
        final boolean touchEnded = action == 1 || action == 3;
        try {
            if (motionEvent.getAction() == 0) {
                if (LogConfig.verbose) {
                    Log.println(Log.VERBOSE, TaskUtils.tag("MediaView"), "onTouchEvent, start touch events");
                }
                this.touchInProgress = true;
            }
            // Events claimed by the external listener, or arriving after touch was dropped, are
            // consumed here. End events still pass through so the detectors can finish their
            // gesture.
            if (!touchEnded && (onTouch || this.touchEventsDropped)) {
                return true;
            }
            // While a pinch is in progress the gesture detector is skipped, so scrolls and taps
            // are not triggered alongside scaling.
            if (scaleGestureDetector.onTouchEvent(motionEvent) && scaleGestureDetector.isInProgress()) {
                return true;
            }
            gestureDetector.onTouchEvent(motionEvent);
            // Returns true so this view keeps receiving the rest of the gesture after ACTION_DOWN.
            return true;
        }
        finally {
            // Runs after the return value is chosen, so the flags are cleared only once the end
            // event has been processed.
            if (touchEnded) {
                if (LogConfig.verbose) {
                    Log.println(Log.VERBOSE, TaskUtils.tag("MediaView"), "onTouchEvent, complete touch events");
                }
                this.touchInProgress = false;
                this.touchEventsDropped = false;
            }
        }
    }

    /**
     * Detaches a presenter and clears every listener, the info and the cache it was given, then
     * removes all overlays and resets the media dimensions. The video state is read before removal
     * because getVideoState consults mediaPresenter, which may still be the view being destroyed.
     */
    public final void destroyMediaPresenter(final ViewGroup viewGroup) {
        final VideoState videoState = this.getVideoState();
        this.removeView(viewGroup);
        if (viewGroup instanceof PhotoView) {
            Log.println(Log.DEBUG, TaskUtils.tag("MediaView"), "onDestroyMediaPresenter, photo");
            final PhotoView photoView = (PhotoView) viewGroup;
            photoView.setContentRenderedListener(null);
            photoView.setHdrContentChangedListener(null);
            photoView.setOpeningPhotoFileChangedListener(null);
            photoView.setValidContentChangedListener(null);
            photoView.setPhotoInfo(null);
            photoView.setThumbnailCache(null);
            MediaContainerView mediaContainerView;
            if (viewGroup instanceof MediaContainerView) {
                mediaContainerView = (MediaContainerView) viewGroup;
            }
            else {
                mediaContainerView = null;
            }
            if (mediaContainerView != null) {
                mediaContainerView.setVideoStateChangedListener(null);
            }
        }
        else if (viewGroup instanceof VideoView) {
            Log.println(Log.DEBUG, TaskUtils.tag("MediaView"), "onDestroyMediaPresenter, video");
            final VideoView videoView = (VideoView) viewGroup;
            videoView.setAudioReadyListener(null);
            videoView.setContentRenderedListener(null);
            videoView.setOpeningVideoFileChangedListener(null);
            videoView.setValidContentChangedListener(null);
            videoView.setThumbnailCache(null);
            videoView.setVideoDurationReadyListener(null);
            videoView.setVideoInfo(null);
            videoView.setVideoPositionChangedListener(null);
            videoView.setVideoStateChangedListener(null);
        }
        else {
            Log.println(Log.WARN, TaskUtils.tag("MediaView"), "onDestroyMediaPresenter, unknown");
        }
        final ArrayList overlayViews = this.overlayViews;
        if (overlayViews != null) {
            // Copied to an array first because the removeView override takes each view out of
            // overlayViews during the loop.
            final Object[] views = overlayViews.toArray(new View[0]);
            for (final Object view : views) {
                this.removeView((View) view);
            }
        }
        this.overlayViews = null;
        // The fling task is posted only when the dimensions actually change from a non-zero size.
        if (this.mediaWidth != 0 || this.mediaHeight != 0) {
            this.mediaWidth = 0;
            this.mediaHeight = 0;
            ScheduledRunnable.tryPostNow(this.frameScheduler);
        }
        this.mediaDimensionUnavailable = false;
        // Listeners hear UNAVAILABLE only if the old presenter reported some other state.
        final VideoState unavailable = VideoState.UNAVAILABLE;
        if (videoState != unavailable) {
            final Callback2 videoStateChangedListener = this.videoStateChangedListener;
            if (videoStateChangedListener != null) {
                videoStateChangedListener.invoke(this, unavailable);
            }
        }
    }

    /**
     * Computes bounds for a mode into rect, sets array to the resulting focus ratio and mutableRef
     * to the resulting scaling, and returns false without touching them when the media size or
     * viewport is empty. Ordinal 0 uses fitInner, ordinal 1 uses fitOuter, and ordinal 2 scales by
     * the value in mutableRef. The last two position the rect by the focus ratio, or by keeping
     * anchor fixed, and then pass it through constrainToViewport.
     */
    public final boolean calculateMediaDisplayBounds(final MediaViewMode mediaViewMode, final Rect rect, final float[] array, final MutableRef mutableRef, final float[] anchor) {
        if (this.mediaWidth > 0 && this.mediaHeight > 0) {
            final Rect viewportBounds = this.viewportBounds;
            if (viewportBounds.isEmpty()) {
                Log.println(Log.WARN, TaskUtils.tag("MediaView"), "calculateMediaDisplayBounds, empty viewport");
                return false;
            }
            final float exactCenterX = viewportBounds.exactCenterX();
            final float exactCenterY = viewportBounds.exactCenterY();
            final int ordinal = mediaViewMode.ordinal();
            if (ordinal != 0) {
                float n = Float.NaN;
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        throw new IllegalStateHandler(0);
                    }
                    float n2;
                    // The anchor's relative position inside rect is taken before rect is resized,
                    // so the same media point stays under the anchor. E.g. rect left 100, width
                    // 200 and anchor x 150 give 0.25; after resizing to width 400 the left becomes
                    // 150 − 100 = 50.
                    if (anchor != null) {
                        n = (anchor[0] - rect.left) / rect.width();
                        n2 = (anchor[1] - rect.top) / rect.height();
                    }
                    else {
                        n2 = Float.NaN;
                    }
                    final float mediaWidth = this.mediaWidth;
                    // Free scaling: the size is the media size times the scaling in mutableRef,
                    // e.g. 4000 × 0.5 → 2000 px.
                    final int scaledWidth = MathUtil.round(((Number) mutableRef.value).floatValue() * mediaWidth);
                    final float mediaHeight = this.mediaHeight;
                    rect.set(0, 0, scaledWidth, MathUtil.round(((Number) mutableRef.value).floatValue() * mediaHeight));
                    if (anchor != null) {
                        rect.offsetTo(MathUtil.round(anchor[0] - rect.width() * n), MathUtil.round(anchor[1] - rect.height() * n2));
                    }
                    else {
                        // Without an anchor, the focus ratio places the viewport centre: centre x
                        // 540 and ratio 0.25 with width 2000 give left 540 − 500 = 40, before
                        // constraining.
                        rect.offsetTo(MathUtil.round(exactCenterX - rect.width() * array[0]), MathUtil.round(exactCenterY - rect.height() * array[1]));
                    }
                    this.constrainToViewport(rect);
                    // The focus ratio is recomputed after constraining, because panning may have
                    // moved the rect; a zero-size rect falls back to the centre.
                    array[0] = ((rect.width() == 0) ? 0.5f : ((exactCenterX - rect.left) / rect.width()));
                    array[1] = ((rect.height() != 0) ? ((exactCenterY - rect.top) / rect.height()) : 0.5f);
                }
                else {
                    float n4;
                    if (anchor != null) {
                        n = (anchor[0] - rect.left) / rect.width();
                        n4 = (anchor[1] - rect.top) / rect.height();
                    }
                    else {
                        n4 = Float.NaN;
                    }
                    final int mediaWidth = this.mediaWidth;
                    final int mediaHeight = this.mediaHeight;
                    // Writes the fitOuter result into rect; the anchor and focus handling then
                    // matches the free-scaling branch.
                    ThumbnailSizeCalculator.fitOuter(mediaWidth, mediaHeight, viewportBounds, new Size2(), rect);
                    if (anchor != null) {
                        rect.offsetTo(MathUtil.round(anchor[0] - rect.width() * n), MathUtil.round(anchor[1] - rect.height() * n4));
                    }
                    else {
                        rect.offsetTo(MathUtil.round(exactCenterX - rect.width() * array[0]), MathUtil.round(exactCenterY - rect.height() * array[1]));
                    }
                    this.constrainToViewport(rect);
                    array[0] = (exactCenterX - rect.left) / rect.width();
                    array[1] = (exactCenterY - rect.top) / rect.height();
                }
            }
            else {
                final int mediaWidth2 = this.mediaWidth;
                final int mediaHeight2 = this.mediaHeight;
                // Writes the fitInner result into rect, then widens it to at least 1 px per axis
                // so the ratio divisions below never divide by zero.
                ThumbnailSizeCalculator.fitInner(mediaWidth2, mediaHeight2, viewportBounds, new Size2(), rect);
                rect.right = Math.max(rect.left + 1, rect.right);
                rect.bottom = Math.max(rect.top + 1, rect.bottom);
                array[0] = (exactCenterX - rect.left) / rect.width();
                array[1] = (exactCenterY - rect.top) / rect.height();
            }
            // Scaling comes from the final width: a 1080 px wide rect for 4000 px wide media gives
            // 0.27.
            mutableRef.value = (float) rect.width() / this.mediaWidth;
            return true;
        }
        Log.println(Log.WARN, TaskUtils.tag("MediaView"), "calculateMediaDisplayBounds, dimension of media is empty");
        return false;
    }

    /**
     * Re-measures the presenter without constraints and stores its size. Returns true, and posts
     * frameScheduler, only if the width or height changed; with no presenter both become 0.
     */
    public final boolean updateMediaDimension(final boolean b) {
        final int mediaWidth = this.mediaWidth;
        final int mediaHeight = this.mediaHeight;
        final View mediaPresenter = this.mediaPresenter;
        if (mediaPresenter != null) {
            // makeMeasureSpec(0, 0) is UNSPECIFIED with size 0, so the presenter reports its own
            // natural size.
            mediaPresenter.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            this.mediaWidth = mediaPresenter.getMeasuredWidth();
            this.mediaHeight = mediaPresenter.getMeasuredHeight();
            // A zero measurement is replaced by sizes from integer resources so layout can go on;
            // mediaDimensionUnavailable records that they are substitutes.
            this.mediaDimensionUnavailable = !(this.mediaWidth > 0 && this.mediaHeight > 0);
            if (this.mediaDimensionUnavailable) {
                final MediaInfo2 mediaInfo = this.mediaInfo;
                Log.println(Log.WARN, TaskUtils.tag("MediaView"), String.valueOf(StringFormatter.concat("updateMediaDimension, dimension of media ", mediaInfo != null ? mediaInfo.getKey() : null, " is unavailable, use fake dimension")));
                this.mediaWidth = this.getResources().getInteger(2131427338);
                this.mediaHeight = this.getResources().getInteger(2131427337);
            }
        }
        else {
            this.mediaWidth = 0;
            this.mediaHeight = 0;
            this.mediaDimensionUnavailable = false;
        }
        // When b is true and both the old and new widths are positive, display scaling is
        // multiplied by old/new width to keep the on-screen width; e.g. 800 → 1600 at scaling 1.0
        // gives 0.5.
        if (b) {
            final int mediaWidth2 = this.mediaWidth;
            if (mediaWidth2 != mediaWidth && mediaWidth2 > 0 && mediaWidth > 0) {
                final float n = (float) mediaWidth / mediaWidth2;
                final MediaInfo2 mediaInfo2 = this.mediaInfo;
                Log.println(Log.WARN, TaskUtils.tag("MediaView"), "updateMediaDimension, scaling of media " + (mediaInfo2 != null ? mediaInfo2.getKey() : null) + " should apply " + n);
                this.displayScalingHolder.value = ((Number) this.displayScalingHolder.value).floatValue() * n;
            }
        }
        if (this.mediaWidth == mediaWidth && this.mediaHeight == mediaHeight) {
            return false;
        }
        ScheduledRunnable.tryPostNow(this.frameScheduler);
        return true;
    }

    /**
     * Animates from the current bounds to rect over 500 ms, after cancelling any earlier animation
     * or pending update. The listener and update listener are both given this view.
     */
    public final void animateMediaDisplayBounds(final Rect rect) {
        this.cancelPendingDisplayUpdates();
        this.animationStartBounds.set(this.mediaDisplayBounds);
        this.animationEndBounds.set(rect);
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(500L);
        animator.setInterpolator(MediaView.DISPLAY_INTERPOLATOR);
        animator.addListener(new MultiAnimatorListener(1, this));
        animator.addUpdateListener(new AnimatorUpdateDispatcher(3, this));
        this.displayBoundsAnimator = animator;
        final ViewGroup mediaPresenter = this.mediaPresenter;
        PhotoView photoView;
        if (mediaPresenter instanceof PhotoView) {
            photoView = (PhotoView) mediaPresenter;
        }
        else {
            photoView = null;
        }
        // For photos, tells the PhotoView whether to prefer original content during the animation:
        // the drawable's animating flag for an AnimatablePhotoDrawable, otherwise its
        // pendingAnimationStart. cancelAnimatingMediaDisplayBounds sets it back to true.
        if (photoView != null) {
            final PhotoDrawable photoDrawable = photoView.photoDrawable;
            boolean pendingAnimationStart = false;
            if (photoDrawable != null) {
                final Drawable originalContent = photoDrawable.originalContent;
                if (originalContent != null) {
                    boolean animating;
                    if (originalContent instanceof AnimatablePhotoDrawable) {
                        animating = ((AnimatablePhotoDrawable) originalContent).animating;
                    }
                    else {
                        animating = photoDrawable.pendingAnimationStart;
                    }
                    pendingAnimationStart = animating;
                }
                else {
                    pendingAnimationStart = photoDrawable.pendingAnimationStart;
                }
            }
            photoView.setOriginalContentPreferred(pendingAnimationStart);
        }
        // setOriginalContentPreferred may call back into this view and replace or cancel
        // displayBoundsAnimator; in that case this animator is dropped without being started.
        if (this.displayBoundsAnimator != animator) {
            Log.println(Log.WARN, TaskUtils.tag("MediaView"), "animateMediaDisplayBounds, interrupted");
            return;
        }
        animator.start();
    }

    /**
     * Recomputes bounds after a viewport, mode or size change; b chooses animation over an
     * immediate apply. An empty viewport cancels pending work instead.
     */
    public final void invalidateMediaDisplayBounds(final boolean b) {
        final Rect viewportBounds = this.viewportBounds;
        if (viewportBounds.isEmpty()) {
            Log.println(Log.WARN, TaskUtils.tag("MediaView"), "invalidateMediaDisplayBounds, empty viewport");
            this.cancelPendingDisplayUpdates();
            return;
        }
        final int ordinal = this.viewMode.ordinal();
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal != 2) {
                throw new IllegalStateHandler(0);
            }
            // In free-scaling mode the bounds are left alone while the user is touching and input
            // is enabled, so an active pinch or pan is not overridden.
            if (!this.touchInProgress || !this.userInputEnabled) {
                final Rect rect = this.mediaDisplayBounds;
                // 10 px tolerance: once the media fits the viewport on both axes, the mode
                // switches to FIT_INNER through changeViewMode, which may animate to new bounds.
                if (rect.width() <= viewportBounds.width() + 10 && rect.height() <= viewportBounds.height() + 10) {
                    Log.println(Log.WARN, TaskUtils.tag("MediaView"), "invalidateMediaDisplayBounds, dimension of media becomes smaller than viewport");
                    this.changeViewMode(MediaViewMode.FIT_INNER, true);
                    return;
                }
                // During an animation only its target is updated; with b false, the animation is
                // then finished at once.
                if (this.displayBoundsAnimator != null) {
                    final float[] clone = this.mediaFocusRatio.clone();
                    final MutableRef mutableRef = new MutableRef(this.displayScalingHolder.value);
                    this.calculateMediaDisplayBounds(this.viewMode, this.animationEndBounds, clone, mutableRef, null);
                    // If the scaling exceeds maxScaling, e.g. after the viewport shrank, the
                    // bounds are recomputed at maxScaling.
                    if (((Number) mutableRef.value).floatValue() > this.maxScaling) {
                        Log.println(Log.WARN, TaskUtils.tag("MediaView"), "invalidateMediaDisplayBounds, scaling exceeds the maximum value");
                        mutableRef.value = this.maxScaling;
                        this.calculateMediaDisplayBounds(this.viewMode, this.animationEndBounds, clone, mutableRef, null);
                    }
                    if (!b) {
                        this.completeAnimatingMediaDisplayBounds();
                    }
                }
                else {
                    final float[] clone2 = this.mediaFocusRatio.clone();
                    final MutableRef mutableRef2 = new MutableRef(this.displayScalingHolder.value);
                    // Works on a copy so any change can be detected; nothing is applied when the
                    // result equals the current bounds.
                    final Rect rect2 = new Rect(rect);
                    this.calculateMediaDisplayBounds(this.viewMode, rect2, clone2, mutableRef2, null);
                    if (((Number) mutableRef2.value).floatValue() > this.maxScaling) {
                        Log.println(Log.WARN, TaskUtils.tag("MediaView"), "invalidateMediaDisplayBounds, scaling exceeds the maximum value");
                        mutableRef2.value = this.maxScaling;
                        this.calculateMediaDisplayBounds(this.viewMode, rect2, clone2, mutableRef2, null);
                    }
                    if (!rect2.equals(rect)) {
                        if (b) {
                            this.animateMediaDisplayBounds(rect2);
                            return;
                        }
                        this.cancelPendingDisplayUpdates();
                        this.applyMediaDisplayBounds(rect2);
                    }
                }
            }
        }
        else {
            // The fit modes always recompute, so any touch in progress is dropped, since the
            // bounds change beneath it.
            if (this.touchInProgress && !this.touchEventsDropped) {
                Log.println(Log.WARN, TaskUtils.tag("MediaView"), "invalidateMediaDisplayBounds, drop touch events to update media display bounds");
                this.touchEventsDropped = true;
            }
            final Rect rect3 = new Rect();
            // Uses the animation holders as outputs; applyMediaDisplayBounds later derives
            // mediaFocusRatio and scaling from the applied rect itself.
            if (this.calculateMediaDisplayBounds(this.viewMode, rect3, this.animationFocusRatio, this.animationScalingHolder, null)) {
                if (b) {
                    this.animateMediaDisplayBounds(rect3);
                    return;
                }
                this.cancelPendingDisplayUpdates();
                this.applyMediaDisplayBounds(rect3);
            }
        }
    }

    /**
     * Makes rect the displayed bounds and derives mediaFocusRatio and scaling from it, then
     * notifies the listener and lays out again. FIT_INNER always records a centred focus; other
     * modes record where the viewport centre falls, e.g. centre x 540 with rect left −460 and
     * width 2000 gives 0.5.
     */
    public final void applyMediaDisplayBounds(final Rect rect) {
        this.mediaDisplayBounds.set(rect);
        final float[] mediaFocusRatio = this.mediaFocusRatio;
        switch (this.viewMode) {
            case FIT_INNER:
                mediaFocusRatio[0] = 0.5f;
                mediaFocusRatio[1] = 0.5f;
                break;
            default:
                if (rect.isEmpty()) {
                    Log.println(Log.WARN, TaskUtils.tag("MediaView"), "applyMediaDisplayBounds, empty media display bounds");
                    mediaFocusRatio[0] = 0.5f;
                    mediaFocusRatio[1] = 0.5f;
                    break;
                }
                final Rect viewportBounds = this.viewportBounds;
                mediaFocusRatio[0] = ((rect.width() == 0) ? 0.5f : ((viewportBounds.exactCenterX() - rect.left) / rect.width()));
                mediaFocusRatio[1] = ((rect.height() != 0) ? ((viewportBounds.exactCenterY() - rect.top) / rect.height()) : 0.5f);
                break;
        }
        // Scaling falls back to 1 when no media width is known.
        final Float scaling = this.mediaWidth > 0 ? (float) rect.width() / this.mediaWidth : 1.0f;
        this.displayScalingHolder.value = scaling;
        final DisplayBoundsChangedListener mediaDisplayBoundsChangedListener = this.mediaDisplayBoundsChangedListener;
        if (mediaDisplayBoundsChangedListener != null) {
            mediaDisplayBoundsChangedListener.onChanged(this, rect.left, rect.top, rect.right, rect.bottom);
        }
        // super.requestLayout skips the override's re-measure; onLayout then places the children
        // at the new bounds.
        super.requestLayout();
    }

    /**
     * Returns true if an animation was running and has now stopped; the bounds reached so far stay
     * as they are. The PhotoView goes back to preferring original content.
     */
    public final boolean cancelAnimatingMediaDisplayBounds() {
        final ValueAnimator displayBoundsAnimator = this.displayBoundsAnimator;
        if (displayBoundsAnimator == null) {
            return false;
        }
        displayBoundsAnimator.cancel();
        this.displayBoundsAnimator = null;
        final int left = this.mediaDisplayBounds.left;
        final ViewGroup mediaPresenter = this.mediaPresenter;
        PhotoView photoView;
        if (mediaPresenter instanceof PhotoView) {
            photoView = (PhotoView) mediaPresenter;
        }
        else {
            photoView = null;
        }
        if (photoView != null) {
            photoView.setOriginalContentPreferred(true);
        }
        // Cancelling and the presenter call can run callbacks. A non-null animator here means one
        // of them started a new animation, which is reported as an interruption by returning
        // false.
        if (this.displayBoundsAnimator == null) {
            return true;
        }
        Log.println(Log.WARN, TaskUtils.tag("MediaView"), "cancelAnimatingMediaDisplayBounds, interrupted");
        return false;
    }

    /**
     * Stops both the animation and any scheduled pending task, and returns whether either one was
     * active.
     */
    public final boolean cancelPendingDisplayUpdates() {
        final boolean animatingMediaDisplayBounds = this.cancelAnimatingMediaDisplayBounds();
        boolean b;
        if (this.pendingTimestamp <= 0L) {
            b = false;
        }
        else {
            this.pendingTimestamp = 0L;
            final ScheduledRunnable pendingTask = this.pendingTask;
            if (pendingTask != null) {
                pendingTask.cancel();
            }
            b = true;
        }
        return b | animatingMediaDisplayBounds;
    }

    /**
     * Switches the mode and notifies the listener; when b is set and media is shown, it also
     * animates to the new mode's bounds. The listener may change the mode again, and in that case
     * this call stops.
     */
    public final void changeViewMode(final MediaViewMode viewMode, final boolean b) {
        if (this.viewMode != viewMode) {
            Log.println(Log.DEBUG, TaskUtils.tag("MediaView"), "changeViewMode, " + this.viewMode + " -> " + viewMode);
            this.viewMode = viewMode;
            final Callback2 viewModeChangedListener = this.viewModeChangedListener;
            if (viewModeChangedListener != null) {
                viewModeChangedListener.invoke(this, viewMode);
                if (this.viewMode != viewMode) {
                    Log.println(Log.WARN, TaskUtils.tag("MediaView"), "changeViewMode, interrupted");
                    return;
                }
            }
            if (b && this.mediaPresenter != null && this.mediaInfo != null) {
                if (this.touchInProgress && !this.touchEventsDropped) {
                    Log.println(Log.WARN, TaskUtils.tag("MediaView"), "changeViewMode, drop touch events to update media display bounds");
                    this.touchEventsDropped = true;
                }
                // Ordinal 1 starts from the current focus but unit scaling, since fitOuter decides
                // the size; ordinal 0 uses the animation holders. Ordinal 2 computes nothing here
                // and keeps the current bounds.
                final int ordinal = viewMode.ordinal();
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        final Rect rect = new Rect();
                        final float[] focusRatio = this.mediaFocusRatio.clone();
                        final MutableRef scalingHolder = new MutableRef(Float.valueOf(1.0f));
                        if (this.calculateMediaDisplayBounds(MediaViewMode.FIT_OUTER, rect, focusRatio, scalingHolder, null)) {
                            this.animateMediaDisplayBounds(rect);
                        }
                    }
                }
                else {
                    final Rect rect2 = new Rect();
                    if (this.calculateMediaDisplayBounds(MediaViewMode.FIT_INNER, rect2, this.animationFocusRatio, this.animationScalingHolder, null)) {
                        this.animateMediaDisplayBounds(rect2);
                    }
                }
            }
        }
    }

    /**
     * maxScaling is the scaling at which the media covers the viewport, raised to at least 4 when
     * the real dimensions are known. E.g. viewport 1080×1920 and media 4000×3000 give max(0.27,
     * 0.64) = 0.64, hence 4.0; with substitute dimensions it stays 0.64. No presenter, an empty
     * viewport or zero dimensions leave it unchanged.
     */
    public final void updateMaxScaling() {
        if (this.mediaPresenter == null) {
            return;
        }
        final Rect viewportBounds = this.viewportBounds;
        if (viewportBounds.isEmpty()) {
            Log.println(Log.WARN, TaskUtils.tag("MediaView"), "updateMaxScaling, empty viewport");
            return;
        }
        if (this.mediaWidth > 0 && this.mediaHeight > 0) {
            final float max = Math.max((float) viewportBounds.width() / this.mediaWidth, (float) viewportBounds.height() / this.mediaHeight);
            this.maxScaling = !this.mediaDimensionUnavailable ? Math.max(4.0f, max) : max;
            Log.println(Log.DEBUG, TaskUtils.tag("MediaView"), "updateMaxScaling, ".concat(String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(this.maxScaling)}, 1))));
            return;
        }
        final MediaInfo2 mediaInfo = this.mediaInfo;
        Log.println(Log.ERROR, TaskUtils.tag("MediaView"), String.valueOf(StringFormatter.concat("updateMaxScaling, dimension of media ", mediaInfo != null ? mediaInfo.getKey() : null, " is empty")));
    }

    @Override
    public final void removeView(final View view) {
        super.removeView(view);
        super.requestLayout();
        final ArrayList overlayViews = this.overlayViews;
        if (overlayViews != null && CollectionsKt.contains(overlayViews, view)) {
            final ArrayList overlayViews2 = this.overlayViews;
            overlayViews2.remove(view);
        }
    }

    @Override
    public final void requestLayout() {
        if (!this.updatingMedia) {
            if (!this.updateMediaDimension(false)) {
                return;
            }
            this.setupInitMediaDisplayBounds();
        }
        else if (LogConfig.verbose) {
            Log.println(Log.VERBOSE, TaskUtils.tag("MediaView"), "requestLayout, updating media, ignore");
        }
        super.requestLayout();
    }

    @Override
    public final void setPadding(final int n, final int n2, final int n3, final int n4) {
        if (n == this.getPaddingLeft() && n2 == this.getPaddingTop() && n3 == this.getPaddingRight() && n4 == this.getPaddingBottom()) {
            return;
        }
        super.setPadding(n, n2, n3, n4);
        this.updateViewportBounds();
    }

    @Override
    public final void setPaddingRelative(final int n, final int n2, final int n3, final int n4) {
        if (n == this.getPaddingStart() && n2 == this.getPaddingTop() && n3 == this.getPaddingEnd() && n4 == this.getPaddingBottom()) {
            return;
        }
        super.setPaddingRelative(n, n2, n3, n4);
        this.updateViewportBounds();
    }

    @Override
    public void setOnTouchListener(final View.OnTouchListener externalTouchListener) {
        this.externalTouchListener = externalTouchListener;
    }

    public final void setUserInputEnabled(final boolean userInputEnabled) {
        this.userInputEnabled = userInputEnabled;
    }

    /**
     * Recomputes the viewport from the current size and padding, then refreshes maxScaling and
     * animates to new bounds.
     */
    public final void updateViewportBounds() {
        final int paddingLeft = this.getPaddingLeft();
        final int paddingTop = this.getPaddingTop();
        final int n = this.getWidth() - this.getPaddingRight();
        final int n2 = this.getHeight() - this.getPaddingBottom();
        this.viewportBounds.set(paddingLeft, paddingTop, n, n2);
        this.updateMaxScaling();
        this.invalidateMediaDisplayBounds(true);
    }
}
