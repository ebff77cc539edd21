/*
 * Shows one photo by drawing a PhotoDrawable inside a ViewGroup, and manages the lifetime of that
 * drawable. setPhotoInfo and the window attach and detach callbacks all go through
 * updatePhotoDrawable, which either releases the current drawable or obtains one and pushes this
 * view's stored settings and listeners into it. A new drawable comes from one of three places,
 * tried in order: the static savedDrawables map, which holds drawables across an activity
 * orientation change; a copy of the open drawable of another live instance showing the same info;
 * or a fresh PhotoDrawable. The static instances list is shared by every view and is pruned of
 * cleared weak references as it is walked. onMeasure and onDraw read the drawable's intrinsic size
 * and draw it over the whole view.
 */
package app.gallery.ui;

import app.media.DrawableCallback;
import app.media.PhotoDrawable;
import app.media2.ExtendedMediaInfo;
import app.media2.MediaContentCacheKey;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSource2;
import app.carousel.CarouselLayoutChangeListener;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.entry.callbacks.SwitchLambda;
import app.util.MathUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.taltato.gallery.fragment.DelayedRemoveTask;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import app.util.StringFormatter;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class PhotoView extends ViewGroup {
    // Weak references to all live instances, used to share drawables between views showing the same photo.
    public static final PlainList instances;

    // Drawables kept alive while the activity is recreated for an orientation change.
    public static final HashMap savedDrawables;
    /**
     * Read only when the drawable is released: if true and the drawable has a photo, the drawable
     * is parked in savedDrawables instead of being closed.
     */
    public boolean changingActivityOrientation;
    /**
     * Reused by every onDraw call, so drawing does not allocate a Rect per frame; it receives the
     * canvas clip bounds before any extra clipping is applied.
     */
    public final Rect clipBounds;
    public Function1 contentRenderedListener;
    public int fallbackColor;
    public Function2 hdrContentChangedListener;
    /**
     * Eight lowercase hex digits of hashCode(), zero-padded (hash 0x1a2b gives "00001a2b"), used
     * to tell instances apart in log lines.
     */
    public final String hashCodeString;
    /** The same id string, under the name the saved-drawable timeout logs it. */
    public final String instanceId;
    /**
     * Stored so that a drawable attached later gets the same lazy setting; the setter also pushes
     * it to the current drawable.
     */
    public boolean lazyMode;
    public Function2 openingPhotoFileChangedListener;
    public boolean originalContentPreferred;
    public ExtendedMediaInfo photoInfo;
    public PhotoDrawable photoDrawable;
    public ThumbnailFactory thumbnailCache;
    public boolean useLargeThumbnailOnly;
    public Function2 validContentChangedListener;

    /**
     * The five fields from here on are created lazily by the first updatePhotoDrawable call and
     * then reused, so every drawable this view attaches receives the same callback and listener
     * objects.
     */
    public DrawableCallback drawableCallback;
    public SwitchLambda drawableInvalidator;
    public DrawableStateHandler loadedListener;
    public DrawableStateHandler fallbackListener;
    public DrawableStateHandler errorListener;

    static {
        instances = new PlainList(0, 0);
        savedDrawables = new HashMap();
    }

    /**
     * Prunes cleared weak references from the shared instances list before registering this view,
     * so the list does not keep growing with dead entries as views are created and collected.
     */
    public PhotoView(Context context) {
        super(context);
        this.clipBounds = new Rect();
        // Formats the identity hash once; the same string is stored in both id fields.
        String hashCodeString = String.format(Locale.US, "%08x", Arrays.copyOf(new Object[]{this.hashCode()}, 1));
        this.hashCodeString = hashCodeString;
        this.instanceId = hashCodeString;
        // Default background colour given to each drawable through setBackgroundColor until
        // setFallbackColor changes it.
        this.fallbackColor = -7829368;
        this.originalContentPreferred = true;
        Iterator iterator = instances.iterator();

        while(iterator.hasNext()) {
            if (((WeakReference)iterator.next()).get() == null) {
                iterator.remove();
            }
        }

        instances.add(new WeakReference(this));
        this.addOnLayoutChangeListener(new CarouselLayoutChangeListener(5, this));
        // ViewGroup skips onDraw by default; clearing this flag is what lets onDraw paint the
        // drawable.
        this.setWillNotDraw(false);
        if (LogConfig.debugEnabled) {
            Log.println(2, TaskUtils.galleryTag("PhotoView"), StringFormatter.concat("init, [", hashCodeString, "]"));
        }
    }

    private static void getHashCodeString$annotations() {
    }

    /**
     * True only while a drawable is attached and has set renderReported; with no drawable this
     * returns false.
     */
    public boolean isContentRendered() {
        PhotoDrawable drawable = this.photoDrawable;
        if (drawable != null) {
            return drawable.renderReported;
        }

        return false;
    }

    /**
     * A null info releases the current drawable; a non-null info either retargets the existing
     * drawable or attaches a new one. When both the cached listener objects and the drawable are
     * new, the drawable's flags are reported to the view's listeners right away.
     */
    public final void updatePhotoDrawable(ExtendedMediaInfo info) {
        boolean hdr = false;
        DrawableCallback callback = this.drawableCallback;
        if (callback == null) {
            callback = new DrawableCallback(2, this);
            this.drawableCallback = callback;
        }

        SwitchLambda invalidator = this.drawableInvalidator;
        if (invalidator == null) {
            invalidator = new SwitchLambda(13, this);
            this.drawableInvalidator = invalidator;
        }

        DrawableStateHandler loaded = this.loadedListener;
        if (loaded == null) {
            loaded = new DrawableStateHandler(this, 0);
            this.loadedListener = loaded;
        }

        DrawableStateHandler fallback = this.fallbackListener;
        if (fallback == null) {
            fallback = new DrawableStateHandler(this, 1);
            this.fallbackListener = fallback;
        }

        DrawableStateHandler error = this.errorListener;
        if (error == null) {
            error = new DrawableStateHandler(this, 2);
            this.errorListener = error;
        }

        // Release path, reached from onDetachedFromWindow and from setPhotoInfo(null).
        if (info == null) {
            PhotoDrawable drawable = this.photoDrawable;
            boolean hasPhotoSize;
            if (drawable != null) {
                MediaInfo2 photo = drawable.photo;
                // hdr and hasPhotoSize are read before the drawable is detached so the matching
                // FALSE notifications can be sent after it is gone.
                hdr = drawable.hdr;
                hasPhotoSize = drawable.hasPhotoSize;
                // Removes this view's callback, listeners and thumbnail provider, so a parked or
                // closed drawable no longer reports back to this view.
                drawable.setCallback(null);
                drawable.stateListener = null;
                drawable.hdrListener = null;
                drawable.loadingListener = null;
                drawable.photoSizeListener = null;
                drawable.setThumbnailProvider(null);
                if (this.changingActivityOrientation && photo != null) {
                    // putIfAbsent keeps the first drawable parked for a photo; a second view
                    // releasing a drawable for the same photo finds the slot taken and closes its
                    // own drawable instead.
                    if (savedDrawables.putIfAbsent(photo, drawable) == null) {
                        Log.println(5, TaskUtils.galleryTag("PhotoView"), "updatePhotoDrawable, [" + this.hashCodeString
                                + "] save photo drawable of photo " + photo.getKey() + " for changing activity orientation");
                        // Drop the saved drawable again if no new view picks it up in time.
                        app.protobuf.Preconditions.m().postDelayed(new DelayedRemoveTask(9, photo, this), 5000L);
                    } else {
                        if (LogConfig.debugEnabled) {
                            Log.println(2, TaskUtils.galleryTag("PhotoView"), "updatePhotoDrawable, [" + this.hashCodeString
                                    + "] close photo drawable of photo " + photo.getKey());
                        }

                        drawable.close();
                    }
                } else {
                    if (LogConfig.debugEnabled) {
                        Log.println(2, TaskUtils.galleryTag("PhotoView"), "updatePhotoDrawable, [" + this.hashCodeString
                                + "] close photo drawable of photo " + String.valueOf(photo != null ? photo.getKey() : null));
                    }

                    drawable.close();
                }
            } else {
                hasPhotoSize = false;
            }

            // Cleared on every release path, whether the drawable was parked, closed or absent.
            this.photoDrawable = null;
            if (hdr) {
                Function2 hdrListener = this.hdrContentChangedListener;
                if (hdrListener != null) {
                    hdrListener.invoke(this, Boolean.FALSE);
                }
            }

            if (hasPhotoSize) {
                Function2 validListener = this.validContentChangedListener;
                if (validListener != null) {
                    validListener.invoke(this, Boolean.FALSE);
                }
            }
        } else {
            // With a drawable already attached, only its photo info is changed and the method
            // returns early, so none of the TRUE notifications below are sent on this path.
            if (this.photoDrawable != null) {
                Log.println(3, TaskUtils.galleryTag("PhotoView"), "updatePhotoDrawable, [" + this.hashCodeString
                        + "] update photo drawable to photo " + info.getKey());
                PhotoDrawable current = this.photoDrawable;
                current.setPhotoInfo(info);
                return;
            }

            // remove() takes the parked drawable out of the map whether or not it is then reused,
            // so one saved drawable is handed out once at most.
            PhotoDrawable drawable = (PhotoDrawable)savedDrawables.remove(info);
            reuse: {
                if (drawable != null) {
                    MediaInfo2 photo = drawable.photo;
                    if (photo != null) {
                        // Reuse needs equal content cache keys, not just a match in the map; if
                        // the content key differs, the saved drawable is closed and the search
                        // goes on.
                        if (new MediaContentCacheKey(info).equals(new MediaContentCacheKey(photo))) {
                            Log.println(5, TaskUtils.galleryTag("PhotoView"), "updatePhotoDrawable, [" + this.hashCodeString
                                    + "] use saved photo drawable of photo " + photo.getKey());
                        } else {
                            Log.println(5, TaskUtils.galleryTag("PhotoView"), "updatePhotoDrawable, [" + this.hashCodeString
                                    + "] drop saved photo drawable of photo " + photo.getKey() + " because content has been changed");
                            drawable.close();
                            drawable = null;
                        }
                    } else {
                        drawable = null;
                    }

                    if (drawable != null) {
                        // Leaves the labelled block with the saved drawable and skips the search
                        // of other instances.
                        break reuse;
                    }
                }

                // Share the drawable of another view showing the same photo, or create a new one.
                Iterator iterator = instances.iterator();
                // Each continue goes back to the top of the loop for the next instance; the loop
                // ends at the break after the first usable match or after the list runs out.
                while (true) {
                    if (iterator.hasNext()) {
                        PhotoView other = (PhotoView)((WeakReference)iterator.next()).get();
                        // The current view is skipped because its own drawable is null on this
                        // path.
                        if (other == this) {
                            continue;
                        }

                        if (other == null) {
                            // Cleared references found here are pruned, as in the constructor.
                            iterator.remove();
                            continue;
                        }

                        if (!app.protobuf.Preconditions.a(other.getPhotoInfo(), info)) {
                            continue;
                        }

                        PhotoDrawable otherDrawable = other.photoDrawable;
                        if (otherDrawable == null) {
                            continue;
                        }

                        // A closed drawable from another view is passed over instead of being
                        // copied.
                        boolean closed = otherDrawable.closed;
                        if (closed) {
                            continue;
                        }

                        if (closed) {
                            throw new IllegalStateException("Drawable has been closed.");
                        }

                        // Builds a new PhotoDrawable from the other view's drawable, so each view
                        // owns its own drawable instance; the source stays attached to the other
                        // view.
                        drawable = new PhotoDrawable(otherDrawable);
                        MediaKey key = info.getKey();
                        Log.println(5, TaskUtils.galleryTag("PhotoView"), StringFormatter.appendAndBuild(
                                new StringBuilder("updatePhotoDrawable, [").append(this.hashCodeString)
                                        .append("] duplicate photo drawable of photo ").append(key).append(" from instance ["),
                                other.hashCodeString, "]"));
                    } else {
                        drawable = null;
                    }

                    if (drawable == null) {
                        // Reached when the instance list has no open drawable for this info.
                        drawable = new PhotoDrawable(info);
                        Log.println(3, TaskUtils.galleryTag("PhotoView"), "updatePhotoDrawable, [" + this.hashCodeString
                                + "] create photo drawable to photo " + info.getKey());
                    }

                    break;
                }
            }

            // From here on the view's stored settings are pushed into the drawable, whether it was
            // saved, copied or new. A reused drawable therefore takes this view's colour, lazy
            // mode, content preference and thumbnail provider.
            this.photoDrawable = drawable;
            drawable.setCallback(callback);
            // The three DrawableStateHandler objects, built with codes 0, 1 and 2, go to
            // hdrListener, loadingListener and photoSizeListener in that order.
            drawable.stateListener = invalidator;
            drawable.setBackgroundColor(this.getFallbackColor());
            drawable.hdrListener = loaded;
            drawable.setLazyMode(this.lazyMode);
            drawable.loadingListener = fallback;
            drawable.setOriginalContentPreferred(this.originalContentPreferred);
            drawable.photoSizeListener = error;
            drawable.setThumbnailProvider(this.thumbnailCache);
            boolean useLargeThumbnailOnly = this.useLargeThumbnailOnly;
            // lowQuality is set straight from useLargeThumbnailOnly, and the drawable is
            // invalidated only when the value actually changes.
            if (drawable.lowQuality != useLargeThumbnailOnly) {
                drawable.lowQuality = useLargeThumbnailOnly;
                drawable.invalidateSelf();
            }

            // A saved or copied drawable may already carry hdr, hasPhotoSize or renderReported, so
            // these checks report that state at once instead of waiting for the drawable's own
            // listeners to fire.
            if (drawable.hdr) {
                Function2 hdrListener = this.hdrContentChangedListener;
                if (hdrListener != null) {
                    hdrListener.invoke(this, Boolean.TRUE);
                }
            }

            if (drawable.hasPhotoSize) {
                Function2 validListener = this.validContentChangedListener;
                if (validListener != null) {
                    validListener.invoke(this, Boolean.TRUE);
                }
            }

            if (drawable.renderReported) {
                Log.println(5, TaskUtils.galleryTag("PhotoView"),
                        StringFormatter.concat("updatePhotoDrawable, [", this.hashCodeString, "] content rendered immediately"));
                Function1 renderedListener = this.contentRenderedListener;
                if (renderedListener != null) {
                    renderedListener.invoke(this);
                }
            }
        }
    }

    public final Function1 getContentRenderedListener() {
        return this.contentRenderedListener;
    }

    public int getFallbackColor() {
        return this.fallbackColor;
    }

    public ExtendedMediaInfo getPhotoInfo() {
        return this.photoInfo;
    }

    /**
     * Null when no drawable is attached, for example while the view is detached.
     */
    public final ThumbnailSource2 getThumbnail() {
        PhotoDrawable drawable = this.photoDrawable;
        if (drawable != null) {
            return drawable.thumbnail;
        }

        return null;
    }

    public final ThumbnailFactory getThumbnailCache() {
        return this.thumbnailCache;
    }

    public final boolean getUseLargeThumbnailOnly() {
        return this.useLargeThumbnailOnly;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the drawable from the stored info on attach, since detaching releases it; with
        // a null info this runs the release path instead.
        this.updatePhotoDrawable(this.getPhotoInfo());
    }

    @Override
    public final void onDetachedFromWindow() {
        // Runs before super.onDetachedFromWindow, so the drawable is parked or closed before the
        // base class finishes detaching.
        this.updatePhotoDrawable((ExtendedMediaInfo)null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PhotoDrawable drawable = this.photoDrawable;
        if (drawable != null) {
            Rect savedClip = this.clipBounds;
            // Saves the canvas clip bounds in clipBounds before any extra clip is applied here.
            canvas.getClipBounds(savedClip);
            ViewParent viewParent = this.getParent();
            View parent;
            if (viewParent instanceof View) {
                parent = (View)viewParent;
            } else {
                parent = null;
            }

            // Limit drawing to the part of this view that lies inside its parent.
            if (parent != null) {
                // getLeft and the other edges are relative to the parent. Example: left -50 in a
                // parent 1000 wide and a view 300 wide gives a clip from x 50 to 300; right 1100
                // instead gives a right edge of 300 - 100 = 200.
                int left = this.getLeft();
                int top = this.getTop();
                int right = this.getRight();
                int bottom = this.getBottom();
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();
                // A negative edge means the view starts outside the parent, so the hidden part is
                // cut off; otherwise the clip starts at the view's own origin.
                if (left >= 0) {
                    left = 0;
                } else {
                    left = -left;
                }

                if (top >= 0) {
                    top = 0;
                } else {
                    top = -top;
                }

                // Only the part that overhangs the parent's far edge is removed from the view's
                // own width or height.
                if (right <= parentWidth) {
                    right = this.getWidth();
                } else {
                    right = this.getWidth() - (right - parentWidth);
                }

                if (bottom <= parentHeight) {
                    bottom = this.getHeight();
                } else {
                    bottom = this.getHeight() - (bottom - parentHeight);
                }

                canvas.clipRect(left, top, right, bottom);
            }

            try {
                // Bounds are reset to the full view size before each draw, so the drawable always
                // fills the view and the clip above limits what appears.
                drawable.setBounds(0, 0, this.getWidth(), this.getHeight());
                drawable.draw(canvas);
            } finally {
                // Runs even if draw throws, and clips the canvas once more with the bounds saved
                // before drawing.
                canvas.clipRect(savedClip);
            }
        }

    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int childCount = this.getChildCount();

        // Every child is laid out to fill the whole view at 0,0, whatever size the child measured.
        for(int index = 0; index < childCount; ++index) {
            View child = this.getChildAt(index);
            child.layout(0, 0, width, height);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        PhotoDrawable drawable = this.photoDrawable;
        if (drawable != null) {
            // Each axis gets its own scale. EXACTLY (1073741824) scales to the given size, AT_MOST
            // (Integer.MIN_VALUE) scales down only when the limit is smaller than the content, and
            // UNSPECIFIED leaves the scale at 1.
            int contentWidth = drawable.intrinsicWidth;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            float heightScale = 1.0F;
            float widthScale;
            if (widthMode != Integer.MIN_VALUE) {
                if (widthMode == 1073741824) {
                    widthScale = (float)MeasureSpec.getSize(widthMeasureSpec) / (float)contentWidth;
                } else {
                    widthScale = 1.0F;
                }
            } else {
                // Example: content 400 wide with AT_MOST 200 gives widthScale 0.5; with AT_MOST
                // 600 the scale stays 1, so content is never enlarged in this mode.
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                if (widthSize < contentWidth) {
                    widthScale = (float)widthSize / (float)contentWidth;
                } else {
                    widthScale = 1.0F;
                }
            }

            int contentHeight = drawable.intrinsicHeight;
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode != Integer.MIN_VALUE) {
                if (heightMode == 1073741824) {
                    heightScale = (float)MeasureSpec.getSize(heightMeasureSpec) / (float)contentHeight;
                }
            } else {
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                if (heightSize < contentHeight) {
                    heightScale = (float)heightSize / (float)contentHeight;
                }
            }

            // Without an exact dimension keep the aspect ratio of the content.
            if (widthMode != 1073741824 && heightMode != 1073741824) {
                // Example: content 400x300 with AT_MOST 200 wide and UNSPECIFIED height gives
                // scales 0.5 and 1; the smaller one, 0.5, is used for both axes, measuring
                // 200x150.
                float scale = Math.min(widthScale, heightScale);
                this.setMeasuredDimension(MathUtil.roundToInt(contentWidth * scale), MathUtil.roundToInt(contentHeight * scale));
                return;
            }

            // When at least one axis is EXACTLY, the two scales are applied separately, so the
            // aspect ratio can change: content 400x300 with EXACTLY 800 wide and UNSPECIFIED
            // height measures 800x300.
            this.setMeasuredDimension(MathUtil.roundToInt(contentWidth * widthScale), MathUtil.roundToInt(contentHeight * heightScale));
        } else {
            // With no drawable the view takes no space, whatever the specs allow.
            this.setMeasuredDimension(0, 0);
        }
    }

    /**
     * Set this before the view is detached; it takes effect at the next release in
     * updatePhotoDrawable.
     */
    public final void setChangingActivityOrientation(boolean changingActivityOrientation) {
        this.changingActivityOrientation = changingActivityOrientation;
    }

    public final void setContentRenderedListener(Function1 listener) {
        this.contentRenderedListener = listener;
    }

    /**
     * A colour equal to the current one does nothing; otherwise it is stored for later drawables
     * and pushed to the current one.
     */
    public void setFallbackColor(int color) {
        if (this.fallbackColor != color) {
            this.fallbackColor = color;
            PhotoDrawable drawable = this.photoDrawable;
            if (drawable != null) {
                drawable.setBackgroundColor(color);
            }
        }

    }

    public final void setHdrContentChangedListener(Function2 listener) {
        this.hdrContentChangedListener = listener;
    }

    /**
     * Unlike setFallbackColor, this pushes the value to the drawable even when it has not changed.
     */
    public final void setLazyMode(boolean lazyMode) {
        this.lazyMode = lazyMode;
        PhotoDrawable drawable = this.photoDrawable;
        if (drawable != null) {
            drawable.setLazyMode(lazyMode);
        }

    }

    public final void setOpeningPhotoFileChangedListener(Function2 listener) {
        this.openingPhotoFileChangedListener = listener;
    }

    public final void setOriginalContentPreferred(boolean preferred) {
        this.originalContentPreferred = preferred;
        PhotoDrawable drawable = this.photoDrawable;
        if (drawable != null) {
            drawable.setOriginalContentPreferred(preferred);
        }

    }

    /**
     * An info that the check treats as unchanged skips everything. Otherwise the drawable is
     * retargeted, attached or released, and a redraw and a relayout are requested because
     * onMeasure depends on the drawable's intrinsic size.
     */
    public void setPhotoInfo(ExtendedMediaInfo info) {
        if (!app.protobuf.Preconditions.a(this.photoInfo, info)) {
            this.photoInfo = info;
            this.updatePhotoDrawable(info);
            this.invalidate();
            this.requestLayout();
        }

    }

    /**
     * Changes only when the cache differs; a drawable attached later gets the stored cache from
     * updatePhotoDrawable.
     */
    public final void setThumbnailCache(ThumbnailFactory cache) {
        if (!app.protobuf.Preconditions.a(this.thumbnailCache, cache)) {
            this.thumbnailCache = cache;
            PhotoDrawable drawable = this.photoDrawable;
            if (drawable != null) {
                drawable.setThumbnailProvider(cache);
            }
        }

    }

    /**
     * Uses the same comparison as updatePhotoDrawable, so the drawable is invalidated only when
     * lowQuality actually flips.
     */
    public final void setUseLargeThumbnailOnly(boolean useLargeThumbnailOnly) {
        this.useLargeThumbnailOnly = useLargeThumbnailOnly;
        PhotoDrawable drawable = this.photoDrawable;
        if (drawable != null && drawable.lowQuality != useLargeThumbnailOnly) {
            drawable.lowQuality = useLargeThumbnailOnly;
            drawable.invalidateSelf();
        }

    }

    public final void setValidContentChangedListener(Function2 listener) {
        this.validContentChangedListener = listener;
    }
}
