/*
 * Draws one media item as an Android Drawable, showing the best thumbnail found so far, optionally
 * the full-size original, and a 200 ms cross-fade whenever the shown content changes. Each draw
 * picks a ThumbnailSize from the bounds and asks the thumbnail provider and the MediaSetState
 * cache for that size, but only when the target size changed since the last lookup. When the cache
 * lacks that size, draw schedules decode tasks on the handler, and it decides whether to load and
 * show the original. switchContent places new content either straight into mainContent or into
 * switchContent for a fade, and draw promotes it once the fade ends. setPhotoInfo rebuilds the
 * size table and drops stale requests and content, close releases everything, and the static
 * onTargetThumbnail methods act only while their photo snapshot and request are still current.
 */
package app.media;

import app.util.BitmapUtil;
import app.util.MediaFocusChecker;
import app.util.PhotoUtils;
import app.util.MathUtil;
import app.core.LazyComponent;
import app.task.CancellationSource;
import app.task.ScheduledRunnable;
import app.task.ThreadLocalHolder;
import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.media2.MediaTaskListener;
import app.media2.MediaSetState;
import app.media2.MediaFilter;
import app.media2.ExtendedMediaInfo;
import app.media2.MediaContentCacheKey;
import app.media2.MediaInfo2;
import app.media2.ThumbnailSize;
import app.media2.MediaKey;
import app.media2.MediaContainer;
import app.media2.Cancellable;
import app.media2.ThumbnailSource2;
import app.media2.ThumbnailFactory;
import app.media2.MediaKeyIds;
import app.media2.MultiBitmapThumbnail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;

import com.taltato.gallery.drawable.AnimatablePhotoDrawable;
import com.taltato.gallery.drawable.StaticPhotoDrawable;
import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.io.Closeable;
import java.util.Objects;

/**
 * Besides Closeable, the class implements Cancellable, whose isDismissed here reports the HDR
 * flag; hasGainmap relies on that when one PhotoDrawable is the content of another.
 */
public final class PhotoDrawable extends Drawable implements Closeable, Cancellable {
    /**
     * Ceiling that lazy mode applies to the requested size when the bounds would call for
     * something larger; sizes compare by ThumbnailSize order.
     */
    public static final ThumbnailSize largeGridSize = ThumbnailSize.LARGE_GRID_CELL_OUTER;
    /**
     * Static deque with capacity 32, shared by every instance; onTargetThumbnailDecoded appends
     * finished, uncancelled request tokens to it.
     */
    public static final kotlin.collections.ArrayDeque sizedPool = new kotlin.collections.ArrayDeque(32);
    /**
     * Kept within 0..255 by setAlpha; main content is drawn with it as is, fading switch content
     * with it scaled by the fade fraction.
     */
    public int alpha = 255;

    /**
     * Set once by close and never reset: draw then does nothing, mutate throws and finalize skips
     * its posting.
     */
    public boolean closed;
    public int backgroundColor;
    /**
     * Created on the first draw that has nothing to show, using backgroundColor at that moment;
     * setBackgroundColor updates it after that.
     */
    public Paint placeholderPaint;

    public ColorFilter colorFilter;
    /**
     * Used for a ThumbnailSource2 main content; switchPaint is separate so the fading alpha of the
     * incoming layer never changes the layer under it.
     */
    public Paint bitmapPaint;
    public Paint switchPaint;

    /**
     * Indexed by ThumbnailSize ordinal and filled by setPhotoInfo from the media's unrotated width
     * and height; the EMBEDDED slot and every slot without a photo stay null, so draw can never
     * pick those sizes.
     */
    public final Size[] thumbnailSizes;
    /**
     * Width and height with the rotation applied by setPhotoInfo; they are 0 when there is no
     * photo.
     */
    public int intrinsicHeight;
    public int intrinsicWidth;

    public final Handler handler;
    /**
     * While set, decodes start after 1000 ms instead of at once and draw caps the requested size
     * at largeGridSize; clearing it makes pending tasks run early.
     */
    public boolean lazyMode;
    /**
     * Forces draw to use SCREEN_INNER instead of choosing the size from the bounds.
     */
    public boolean lowQuality;
    /**
     * When set, draw switches to a decoded original; when cleared, draw keeps showing the
     * thumbnail even after the original has loaded.
     */
    public boolean originalPreferred;
    public boolean hasPhotoSize;
    /**
     * While true, draw lets any usable thumbnail it finds replace the current one, even a smaller
     * one.
     */
    public boolean thumbnailIsFallback;
    /**
     * Last HDR state reported by updateHdrState to hdrListener; a change is reported only when
     * this value flips.
     */
    public boolean hdr;
    /**
     * Set by onTargetThumbnailSlow; every path that clears it also calls loadingListener with
     * false.
     */
    public boolean loading;
    /**
     * Set by startAnimation while the original is not decoded yet; it makes draw load the original
     * even when the thumbnail would be big enough.
     */
    public boolean pendingAnimationStart;
    /**
     * Makes sure the first-render task runs once per photo; setPhotoInfo resets it when the photo
     * key changes.
     */
    public boolean renderReported;

    /**
     * Created on first need and shared by every child Drawable this object shows, so one callback
     * serves both layers.
     */
    public DrawableCallback drawableCallback;
    public ExtendedMediaInfo photo;
    /**
     * Compared with the thumbnail size before a thumbnail may replace it; switchContent drops it
     * as soon as any other content is switched in.
     */
    public Drawable placeholder;
    public ThumbnailSource2 thumbnail;
    /**
     * Can be the very same object as mainContent or switchContent, and draw,
     * setOriginalContentPreferred and the copy constructor rely on those identity matches.
     */
    public Drawable originalContent;
    public CancellationSource originalDecodeRequest;
    public ScheduledRunnable originalDecodeTask;
    /**
     * Holds either a Drawable or a ThumbnailSource2, which are the only two types draw renders;
     * null means nothing is shown yet.
     */
    public Object mainContent;
    public MediaContentCacheKey mainContentInfo;
    /**
     * Incoming content during a cross-fade, drawn over mainContent with growing alpha until draw
     * promotes it.
     */
    public Object switchContent;
    public MediaContentCacheKey switchContentInfo;
    /**
     * SystemClock.elapsedRealtime at the start of a fade, in ms; 0 means no fade is running.
     */
    public long switchStartTime;
    public CancellationSource thumbnailDecodeRequest;
    public boolean thumbnailDecodePending;
    public ScheduledRunnable thumbnailDecodeTask;
    /**
     * Size chosen from the bounds in the latest draw.
     */
    public ThumbnailSize currentSize;
    /**
     * Size used by the latest provider and cache lookup; null forces draw to look up again on its
     * next frame.
     */
    public ThumbnailSize lastRequestedSize;
    /**
     * Size to request, equal to currentSize except when lazy mode caps it.
     */
    public ThumbnailSize targetSize;
    public ThumbnailFactory thumbnailProvider;
    /**
     * Compared by identity in onTargetThumbnailDecoded, so a result from a replaced or cancelled
     * request is ignored.
     */
    public CancellationSource targetThumbnailRequest;
    public ScheduledRunnable targetThumbnailTask;
    public final LazyComponent thumbnailManagerLazy;
    public kotlin.jvm.functions.Function1 stateListener;

    public kotlin.jvm.functions.Function2 loadingListener;
    public kotlin.jvm.functions.Function2 photoSizeListener;
    public kotlin.jvm.functions.Function2 hdrListener;

    /**
     * thumbnailSizes and thumbnailManagerLazy are assigned before setPhotoInfo runs, because
     * setPhotoInfo fills the first and reads the second.
     */
    public PhotoDrawable(ExtendedMediaInfo photoInfo) {
        // Makes sure the thread-local holder is initialized
        ThreadLocal threadLocal = ThreadLocalHolder.local;
        this.handler = app.protobuf.Preconditions.m();
        // Both sizes stay at this default until the first draw with real bounds chooses a size.
        this.targetSize = this.currentSize = ThumbnailSize.SMALL_GRID_CELL_OUTER;
        this.thumbnailManagerLazy = new LazyComponent(MediaSetState.class, false, null);
        this.backgroundColor = -7829368;
        this.originalPreferred = true;
        this.thumbnailSizes = new Size[ThumbnailSize.ENTRIES.size()];
        setPhotoInfo(photoInfo);
    }

    /**
     * Builds the copy that mutate returns, with this copy's own request state and the source's
     * settings and, when possible, its content.
     */
    public PhotoDrawable(PhotoDrawable photoDrawable) {
        // Makes sure the thread-local holder is initialized
        ThreadLocal threadLocal = ThreadLocalHolder.local;
        this.handler = app.protobuf.Preconditions.m();
        this.targetSize = this.currentSize = ThumbnailSize.SMALL_GRID_CELL_OUTER;
        Drawable drawable = null;
        this.thumbnailManagerLazy = new LazyComponent(MediaSetState.class, false, null);
        this.backgroundColor = -7829368;
        this.originalPreferred = true;
        this.thumbnailSizes = new Size[ThumbnailSize.ENTRIES.size()];
        // The new object has no photo yet, so this call always does the full setup, including
        // leaving lastRequestedSize null.
        setPhotoInfo(photoDrawable.photo);
        this.alpha = photoDrawable.alpha;
        this.colorFilter = photoDrawable.colorFilter;
        // Goes through the setter so a photo that is already set gets redrawn with the copied
        // colour.
        setBackgroundColor(photoDrawable.backgroundColor);
        this.hdr = photoDrawable.hdr;
        setLazyMode(photoDrawable.lazyMode);
        setThumbnailProvider(photoDrawable.thumbnailProvider);
        boolean lowQuality = photoDrawable.lowQuality;
        if (this.lowQuality != lowQuality) {
            this.lowQuality = lowQuality;
            invalidateSelf();
        }
        // While the source is still loading, no content is copied: the copy starts empty and, with
        // lastRequestedSize null, looks up its own thumbnail on its first draw.
        if (!photoDrawable.loading) {
            Object mainCopy = photoDrawable.mainContent;
            // Animated content is not carried over; the copy shows nothing in that layer until
            // draw loads content again.
            if (mainCopy != null && !(mainCopy instanceof AnimatablePhotoDrawable)) {
                if (mainCopy instanceof Drawable) {
                    // Other Drawables are mutated and attached to this copy's callback so they can
                    // request redraws of the copy; a ThumbnailSource2 is shared as it is.
                    Drawable mutated = ((Drawable) mainCopy).mutate();
                    mainCopy = mutated;
                    DrawableCallback callback = this.drawableCallback;
                    if (callback == null) {
                        callback = new DrawableCallback(0, this);
                        this.drawableCallback = callback;
                    }
                    mutated.setCallback(callback);
                }
            } else {
                mainCopy = null;
            }
            this.mainContent = mainCopy;
            this.mainContentInfo = photoDrawable.mainContentInfo;
            this.thumbnail = photoDrawable.thumbnail;
            this.thumbnailIsFallback = photoDrawable.thumbnailIsFallback;
            Object switchCopy = photoDrawable.switchContent;
            if (switchCopy != null && !(switchCopy instanceof AnimatablePhotoDrawable)) {
                if (switchCopy instanceof Drawable) {
                    Drawable mutated = ((Drawable) switchCopy).mutate();
                    switchCopy = mutated;
                    DrawableCallback callback = this.drawableCallback;
                    if (callback == null) {
                        callback = new DrawableCallback(0, this);
                        this.drawableCallback = callback;
                    }
                    mutated.setCallback(callback);
                }
            } else {
                switchCopy = null;
            }
            this.switchContent = switchCopy;
            this.switchContentInfo = photoDrawable.switchContentInfo;
            // The original is mapped onto the copy's own main or switch object when it was the
            // same object in the source, so draw's identity checks against originalContent keep
            // working; in any other case it gets its own mutate call.
            Drawable sourceOriginal = photoDrawable.originalContent;
            if (sourceOriginal == photoDrawable.mainContent) {
                Object main = this.mainContent;
                if (main instanceof Drawable) {
                    drawable = (Drawable) main;
                }
            } else if (sourceOriginal == photoDrawable.switchContent) {
                if (switchCopy instanceof Drawable) {
                    drawable = (Drawable) switchCopy;
                }
            } else if (sourceOriginal != null) {
                drawable = sourceOriginal.mutate();
            }
            this.originalContent = drawable;
            // Copied only together with the content, so the copy skips a lookup the source already
            // did.
            this.lastRequestedSize = photoDrawable.lastRequestedSize;
        }
    }

    /**
     * Reports content dimensions for the fade decision and for logs; null and any other type give
     * 0x0, and a Drawable reports its intrinsic size, which Android gives as -1 when there is
     * none.
     */
    public static Size sizeOf(Object content) {
        if (content instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) content;
            return new Size(bitmap.getWidth(), bitmap.getHeight());
        } else if (content instanceof Drawable) {
            Drawable drawable = (Drawable) content;
            return new Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else if (!(content instanceof ThumbnailSource2)) {
            return new Size(0, 0);
        } else {
            ThumbnailSource2 thumbnailSource2 = (ThumbnailSource2) content;
            return new Size(thumbnailSource2.getWidth(), thumbnailSource2.getHeight());
        }
    }

    /**
     * A BitmapDrawable counts when its Bitmap has a gainmap, and another Cancellable, such as a
     * PhotoDrawable, counts when its isDismissed is true; null and every other type give false.
     */
    public static boolean hasGainmap(Object content) {
        if (content instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) content).getBitmap();
            if (bitmap != null) {
                return bitmap.hasGainmap();
            }
            return false;
        } else if (content instanceof Cancellable) {
            return ((Cancellable) content).isDismissed();
        } else {
            return false;
        }
    }

    /**
     * Shows content either at once or through a fade, and only draw completes a fade.
     * allowCrossFade false always replaces the content at once, and a fade runs only when there is
     * old content and the media key changed, the size changed, or the old content is the
     * placeholder.
     */
    public final void switchContent(Object content, ExtendedMediaInfo photoInfo, boolean allowCrossFade) {
        Object oldContent = this.mainContent;
        // Nothing to do when the content is already the main layer with no fade running, or is
        // already the incoming layer.
        if (oldContent == content && this.switchContent == null || this.switchContent == content) {
            return;
        }
        // The placeholder is read before it is cleared so the check below can still tell whether
        // the old main content was the placeholder.
        Drawable initialContent = this.placeholder;
        if (content != initialContent && initialContent != null) {
            String TAG = LogConfig.TAG;
            Log.println(3, TaskUtils.galleryTag("PhotoDrawable"), "switchToContent, clear initial content for photo " + photoInfo.getKey());
            this.placeholder = null;
        }
        Size oldContentSize = sizeOf(oldContent);
        Size newContentSize = sizeOf(content);
        // Records which media the new content belongs to; the next switchContent compares its
        // mediaKey against the next photo.
        MediaContentCacheKey newContentInfo = new MediaContentCacheKey(photoInfo);
        if (oldContent != null && allowCrossFade) {
            MediaContentCacheKey mainInfo = this.mainContentInfo;
            // Example: replacing a 256x256 thumbnail of the same key with another 256x256 one
            // takes the direct path, while a 1024x1024 replacement fades.
            if (!Objects.equals(mainInfo != null ? mainInfo.mediaKey : null, photoInfo.getKey())
                    || !oldContentSize.equals(newContentSize) || oldContent == initialContent) {
                String TAG = LogConfig.TAG;
                StringBuilder sb = new StringBuilder();
                sb.append("switchContent, start switching content of photo ").append(photoInfo.getKey());
                sb.append(", ").append(oldContentSize.getWidth()).append('x').append(oldContentSize.getHeight()).append(" -> ");
                sb.append(newContentSize.getWidth()).append('x').append(newContentSize.getHeight());
                Log.println(3, TaskUtils.galleryTag("PhotoDrawable"), sb.toString());
                // A fade in progress is redirected: the old incoming layer is detached and
                // dropped, and mainContent stays as the layer underneath.
                Object previousSwitch = this.switchContent;
                Drawable previousDrawable = previousSwitch instanceof Drawable ? (Drawable) previousSwitch : null;
                if (previousDrawable != null) {
                    previousDrawable.setCallback(null);
                }
                this.switchContent = content;
                this.switchContentInfo = newContentInfo;
                // A redirected fade keeps its first start time, so the fade does not restart and
                // finishes on the original 200 ms schedule.
                if (this.switchStartTime == 0L) {
                    this.switchStartTime = SystemClock.elapsedRealtime();
                }
                Object newSwitch = this.switchContent;
                Drawable newDrawable = newSwitch instanceof Drawable ? (Drawable) newSwitch : null;
                if (newDrawable != null) {
                    DrawableCallback callback = this.drawableCallback;
                    if (callback == null) {
                        callback = new DrawableCallback(0, this);
                        this.drawableCallback = callback;
                    }
                    newDrawable.setCallback(callback);
                }
                // The HDR state depends on both layers, so it is checked again after any change to
                // them.
                updateHdrState();
                invalidateSelf();
                return;
            }
        }
        if (oldContent != null) {
            String TAG = LogConfig.TAG;
            Log.println(3, TaskUtils.galleryTag("PhotoDrawable"), "switchContent, switch content of photo " + photoInfo.getKey() + ", dimension: " + oldContentSize.getWidth() + 'x' + oldContentSize.getHeight() + " -> " + newContentSize.getWidth() + 'x' + newContentSize.getHeight());
        } else {
            String TAG = LogConfig.TAG;
            Log.println(3, TaskUtils.galleryTag("PhotoDrawable"), "switchContent, switch content of photo " + photoInfo.getKey() + ", dimension: " + newContentSize.getWidth() + 'x' + newContentSize.getHeight());
        }
        // Direct path: the new content replaces main at once and any fade in progress is dropped.
        Drawable newDrawable = content instanceof Drawable ? (Drawable) content : null;
        if (newDrawable != null) {
            DrawableCallback callback = this.drawableCallback;
            if (callback == null) {
                callback = new DrawableCallback(0, this);
                this.drawableCallback = callback;
            }
            newDrawable.setCallback(callback);
        }
        // The old main content is not detached here, unlike the old switch content just below.
        this.mainContent = content;
        this.mainContentInfo = newContentInfo;
        Object previousSwitch = this.switchContent;
        if (previousSwitch != null) {
            Drawable previousDrawable = previousSwitch instanceof Drawable ? (Drawable) previousSwitch : null;
            if (previousDrawable != null) {
                previousDrawable.setCallback(null);
            }
            this.switchContentInfo = null;
        }
        this.switchContent = null;
        // Ends any running fade, so draw draws main at full alpha from the next frame on.
        this.switchStartTime = 0L;
        updateHdrState();
        invalidateSelf();
    }

    @Override
    public final void close() {
        // Only the first call does anything; the closed flag it sets also stops draw and makes
        // mutate throw.
        if (!this.closed) {
            this.closed = true;
            Object main = this.mainContent;
            if (main != null) {
                Drawable drawable = main instanceof Drawable ? (Drawable) main : null;
                if (drawable != null) {
                    drawable.setCallback(null);
                }
                this.mainContentInfo = null;
            }
            this.mainContent = null;
            Object pending = this.switchContent;
            if (pending != null) {
                Drawable drawable = pending instanceof Drawable ? (Drawable) pending : null;
                if (drawable != null) {
                    drawable.setCallback(null);
                }
                this.switchContentInfo = null;
            }
            this.switchContent = null;
            this.thumbnail = null;
            this.thumbnailIsFallback = false;
            // The original is closed and its request and task are cancelled before the thumbnail
            // work, so no decode finishes for a closed drawable.
            clearOriginalContent();
            cancelThumbnailDecoding();
            // cancelThumbnailDecoding leaves this request alone, so it is cancelled and cleared
            // here.
            CancellationSource request = this.thumbnailDecodeRequest;
            if (request != null) {
                String TAG = LogConfig.TAG;
                MediaInfo2 currentPhoto = this.photo;
                Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "close, cancel decoding proper thumbnail of photo " + (currentPhoto != null ? currentPhoto.getKey() : null));
                request.cancel();
            }
            this.thumbnailDecodeRequest = null;
            this.thumbnailDecodePending = false;
            // A drawable that is closed while loading still reports false so that listeners do not
            // keep a loading indicator.
            if (this.loading) {
                this.loading = false;
                kotlin.jvm.functions.Function2 listener = this.loadingListener;
                if (listener != null) {
                    listener.invoke(this, Boolean.FALSE);
                }
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (!this.closed) {
            Rect bounds = getBounds();
            int width = bounds.width();
            int height = bounds.height();
            // Empty bounds draw nothing, and they also skip all size selection and requests.
            if (width <= 0 || height <= 0) {
                String TAG = LogConfig.TAG;
                return;
            }
            ExtendedMediaInfo photoInfo = this.photo;
            // Without a photo even the background rectangle is not drawn.
            if (photoInfo != null) {
                boolean lowQuality = this.lowQuality;
                Size[] thumbnailSizes = this.thumbnailSizes;
                ThumbnailSize size;
                // Pick the smallest thumbnail size that covers the bounds
                selectSize:
                {
                    // Takes the first entry in ThumbnailSize order whose computed dimensions cover
                    // the bounds on both axes; null slots are skipped, so EMBEDDED is never
                    // picked.
                    if (!lowQuality) {
                        Rect bounds2 = getBounds();
                        int width2 = bounds2.width();
                        int height2 = bounds2.height();
                        kotlin.enums.EnumEntries entries = ThumbnailSize.ENTRIES;
                        int count = entries.size();
                        for (int index = 0; index < count; index++) {
                            Size candidate = thumbnailSizes[((ThumbnailSize) entries.get(index)).ordinal()];
                            if (candidate != null && candidate.getWidth() >= width2 && candidate.getHeight() >= height2) {
                                size = (ThumbnailSize) entries.get(index);
                                break selectSize;
                            }
                        }
                    }
                    // Used with lowQuality and also when no size covers the bounds, for example
                    // bounds bigger than every computed thumbnail.
                    size = ThumbnailSize.SCREEN_INNER;
                }
                this.currentSize = size;
                Size currentThumbnailSize = thumbnailSizes[size.ordinal()];
                boolean loadOriginalContent;
                // The original is needed when the chosen size has no dimensions, while an
                // animation runs or is pending, or when SCREEN_INNER is still too small: with a
                // SCREEN_INNER width of 1080, 1080 * 1.33 = 1436.4, so bounds 1500 wide load the
                // original and bounds 1400 wide do not.
                if (currentThumbnailSize != null) {
                    Drawable original = this.originalContent;
                    AnimatablePhotoDrawable animatable = original instanceof AnimatablePhotoDrawable ? (AnimatablePhotoDrawable) original : null;
                    if ((animatable == null || !animatable.animating) && !this.pendingAnimationStart
                            && (this.currentSize != ThumbnailSize.SCREEN_INNER
                            || !(currentThumbnailSize.getWidth() * 1.33F < width) && !(currentThumbnailSize.getHeight() * 1.33F < height))) {
                        loadOriginalContent = false;
                    } else {
                        loadOriginalContent = true;
                    }
                } else {
                    loadOriginalContent = true;
                }

                ThumbnailSize target;
                // Lazy mode requests largeGridSize instead of a bigger size, unless a thumbnail
                // bigger than that is already held and a lookup already happened. With no
                // thumbnail it drops to largeGridSize only after an earlier bigger request and
                // clears that record.
                if (this.lazyMode) {
                    ThumbnailSize current = this.currentSize;
                    target = largeGridSize;
                    if (current.compareTo(target) > 0) {
                        ThumbnailSource2 existing = this.thumbnail;
                        if (existing != null) {
                            if (existing.getSource().compareTo(target) > 0 && this.lastRequestedSize != null) {
                                target = this.currentSize;
                            } else {
                                String TAG = LogConfig.TAG;
                                if (LogConfig.debugEnabled) {
                                    Log.println(2, TaskUtils.galleryTag("PhotoDrawable"), "Use smaller thumbnail of media " + photoInfo.getKey() + " for reloading in lazy mode: " + target);
                                }
                            }
                        } else {
                            ThumbnailSize lastRequested = this.lastRequestedSize;
                            if (lastRequested != null && lastRequested.compareTo(target) > 0) {
                                String TAG = LogConfig.TAG;
                                if (LogConfig.debugEnabled) {
                                    Log.println(2, TaskUtils.galleryTag("PhotoDrawable"), "Use smaller initial thumbnail of media " + photoInfo.getKey() + " for reloading in lazy mode: " + target);
                                }
                                this.lastRequestedSize = null;
                            } else {
                                target = this.currentSize;
                            }
                        }
                    } else {
                        target = this.currentSize;
                    }
                } else {
                    target = this.currentSize;
                }
                this.targetSize = target;

                // The lookup below runs only when the target differs from the last lookup, so
                // frames with the same size cost nothing; clearing lastRequestedSize elsewhere
                // forces a new lookup.
                ThumbnailSize lastRequested = this.lastRequestedSize;
                if (lastRequested != target) {
                    // A change of target cancels the decodes started for the old target.
                    if (lastRequested != null) {
                        cancelThumbnailDecoding();
                    }
                    // Both lookups get a non-zero flag only while no thumbnail is held yet.
                    long providerFlags = this.thumbnail == null ? 1L : 0L;
                    ThumbnailFactory provider = this.thumbnailProvider;
                    ThumbnailSource2 providedThumbnail = provider != null ? provider.createThumbnail(photoInfo, this.targetSize, providerFlags) : null;
                    long managerFlags;
                    if (this.thumbnail == null) {
                        managerFlags = MediaKeyIds.DEFAULT;
                    } else {
                        managerFlags = 0L;
                    }
                    MultiBitmapThumbnail cachedThumbnail = MediaFocusChecker.findThumbnail((MediaSetState) this.thumbnailManagerLazy.getValue(), photoInfo, this.targetSize, managerFlags, 4);
                    ThumbnailSource2 usableThumbnail = cachedThumbnail;
                    boolean fromProvider;
                    // The provider's thumbnail wins unless the cached entry's gainmapFormat ranks
                    // above the provided thumbnail's size.
                    if (providedThumbnail != null) {
                        if (usableThumbnail != null) {
                            ThumbnailSize providedSize = providedThumbnail.getSource();
                            if (cachedThumbnail.gainmapFormat.compareTo(providedSize) > 0) {
                                fromProvider = false;
                            } else {
                                fromProvider = true;
                                usableThumbnail = providedThumbnail;
                            }
                        } else {
                            fromProvider = true;
                            usableThumbnail = providedThumbnail;
                        }
                    } else {
                        fromProvider = false;
                    }
                    if (usableThumbnail != null) {
                        String TAG = LogConfig.TAG;
                        if (LogConfig.debugEnabled) {
                            Log.println(2, TaskUtils.galleryTag("PhotoDrawable"), "Use existing thumbnail of photo " + photoInfo.getKey() + ", size: " + usableThumbnail.getSource() + ", state: " + (this.thumbnailIsFallback ? 1 : 0) + "|" + (this.thumbnail != null ? 1 : 0));
                        }
                        ThumbnailSource2 current = this.thumbnail;
                        // The thumbnail is adopted only if none is held, it is at least as large
                        // as the held one, or the held one is a fallback; a smaller find never
                        // replaces a larger one.
                        if (current == null || current.getSource().compareTo(usableThumbnail.getSource()) <= 0 || this.thumbnailIsFallback) {
                            this.thumbnail = usableThumbnail;
                            this.thumbnailIsFallback = false;
                            Drawable original = this.originalContent;
                            StaticPhotoDrawable staticPhotoDrawable = original instanceof StaticPhotoDrawable ? (StaticPhotoDrawable) original : null;
                            if (staticPhotoDrawable != null) {
                                // A static original gets the new thumbnail as a Bitmap too.
                                staticPhotoDrawable.setThumbnail(BitmapUtil.toBitmap(usableThumbnail, 1));
                            }
                        }
                        // Only a thumbnail that came from the cache is passed to the provider's
                        // matches when the provider is a MediaFilter.
                        if (!fromProvider) {
                            ThumbnailFactory currentProvider = this.thumbnailProvider;
                            MediaFilter mediaFilter = currentProvider instanceof MediaFilter ? (MediaFilter) currentProvider : null;
                            if (mediaFilter != null) {
                                mediaFilter.matches(photoInfo, usableThumbnail);
                            }
                        }
                    }
                    // A decode is scheduled only when the exact target size was not found; the
                    // task is created once and reused by later schedules.
                    if ((usableThumbnail != null ? usableThumbnail.getSource() : null) != this.targetSize) {
                        if (this.thumbnailDecodeTask == null) {
                            PhotoDecodeTask photoTask = new PhotoDecodeTask(this, 3);
                            this.thumbnailDecodeTask = new ScheduledRunnable(this.handler, photoTask);
                        }
                        if (this.lazyMode) {
                            String TAG = LogConfig.TAG;
                            Log.println(3, TaskUtils.galleryTag("PhotoDrawable"), "decodeThumbnail, start decoding later");
                            this.thumbnailDecodeTask.schedule(1000L);
                        } else {
                            this.thumbnailDecodeTask.schedule(0L);
                        }
                    }
                    // Recorded even when a decode was scheduled, so later frames wait for
                    // onTargetThumbnailDecoded to clear it rather than scheduling again.
                    this.lastRequestedSize = this.targetSize;
                }

                showContent:
                {
                    // A missing original with no request starts a decode and falls through to show
                    // the thumbnail meanwhile; an original that is already shown or incoming ends
                    // the content choice.
                    if (loadOriginalContent) {
                        Drawable original = this.originalContent;
                        if (original == null && this.originalDecodeRequest == null) {
                            decodeOriginalContent();
                        } else if (original != null) {
                            if (this.mainContent == original && this.switchContent == null || this.switchContent == original) {
                                break showContent;
                            }
                            // With originalPreferred cleared, a decoded original is not switched
                            // in and the thumbnail stays on screen.
                            if (this.originalPreferred) {
                                switchContent(original, photoInfo, true);
                                break showContent;
                            }
                        }
                    }
                    ThumbnailSource2 currentThumbnail = this.thumbnail;
                    if (currentThumbnail != null) {
                        Drawable initialContent = this.placeholder;
                        // A thumbnail replaces the placeholder unless the placeholder is more than
                        // 16 px larger on both axes: a 512x512 placeholder stays over a 256x256
                        // thumbnail, since 512 > 272 on each side.
                        if (initialContent != null) {
                            if (initialContent.getIntrinsicWidth() > currentThumbnail.getWidth() + 16) {
                                if (initialContent.getIntrinsicHeight() <= currentThumbnail.getHeight() + 16) {
                                    switchContent(currentThumbnail, photoInfo, true);
                                }
                            } else {
                                switchContent(currentThumbnail, photoInfo, true);
                            }
                        } else {
                            switchContent(currentThumbnail, photoInfo, true);
                        }
                    } else {
                        // With no thumbnail at all, a decoded original is shown even when
                        // originalPreferred is off.
                        Drawable original = this.originalContent;
                        if (original != null) {
                            switchContent(original, photoInfo, true);
                        }
                    }
                }

                // Fallback for a frame that still shows nothing but has a thumbnail, using the
                // same 16 px margin test; here a placeholder exactly 16 px wider also keeps the
                // thumbnail out.
                if (this.mainContent == null && this.switchContent == null && this.thumbnail != null) {
                    ThumbnailSource2 currentThumbnail = this.thumbnail;
                    Drawable initialContent = this.placeholder;
                    if (initialContent != null) {
                        if (initialContent.getIntrinsicWidth() >= currentThumbnail.getWidth() + 16) {
                            if (initialContent.getIntrinsicHeight() < currentThumbnail.getHeight() + 16) {
                                switchContent(currentThumbnail, photoInfo, true);
                            }
                        } else {
                            switchContent(currentThumbnail, photoInfo, true);
                        }
                    } else {
                        switchContent(currentThumbnail, photoInfo, true);
                    }
                }

                boolean movedStatus = this.switchStartTime > 0L;
                float fraction = 1.0F;
                // Example: 50 ms into a fade gives a fraction of 0.25, so at alpha 255 the
                // incoming layer draws at 64; from 200 ms on the fade counts as finished.
                if (movedStatus) {
                    long elapsed = SystemClock.elapsedRealtime() - this.switchStartTime;
                    if (elapsed < 200L) {
                        fraction = (float) elapsed / 200;
                    } else {
                        this.switchStartTime = 0L;
                        fraction = 1.0F;
                        movedStatus = false;
                    }
                }
                // Promotes the incoming layer to main once no fade runs any more, and detaches the
                // old main; this also covers a switch whose start time was cleared.
                if (!movedStatus) {
                    Object pending = this.switchContent;
                    if (pending != null) {
                        Size newContentSize = sizeOf(pending);
                        String TAG = LogConfig.TAG;
                        if (LogConfig.debugEnabled) {
                            Log.println(2, TaskUtils.galleryTag("PhotoDrawable"), "Complete switching bitmap of photo " + photoInfo.getKey() + ", dimension: " + newContentSize.getWidth() + "x" + newContentSize.getHeight());
                        }
                        Object main = this.mainContent;
                        Drawable mainDrawable = main instanceof Drawable ? (Drawable) main : null;
                        if (mainDrawable != null) {
                            mainDrawable.setCallback(null);
                        }
                        this.mainContent = this.switchContent;
                        this.mainContentInfo = this.switchContentInfo;
                        this.switchContent = null;
                        this.switchContentInfo = null;
                        updateHdrState();
                    }
                }

                boolean contentDrawn;
                Object main = this.mainContent;
                if (main != null) {
                    // A Drawable child takes alpha and bounds on each frame; its colour filter was
                    // set by setColorFilter instead.
                    if (main instanceof Drawable) {
                        String TAG = LogConfig.TAG;
                        Drawable drawable = (Drawable) main;
                        drawable.setAlpha(this.alpha);
                        drawable.setBounds(bounds);
                        drawable.draw(canvas);
                    } else if (main instanceof ThumbnailSource2) {
                        String TAG = LogConfig.TAG;
                        Paint paint = this.bitmapPaint;
                        if (paint == null) {
                            paint = new Paint();
                            this.bitmapPaint = paint;
                        }
                        paint.setAlpha(this.alpha);
                        paint.setColorFilter(this.colorFilter);
                        ((ThumbnailSource2) main).draw(canvas, bounds, paint, 1L);
                    } else {
                        new kotlin.NoWhenBranchMatchedException();
                    }
                    contentDrawn = true;
                } else {
                    contentDrawn = false;
                }
                Object pending = this.switchContent;
                // The incoming layer is drawn second so it sits over main, with the alpha scaled
                // by the fade fraction.
                if (pending != null) {
                    if (pending instanceof Drawable) {
                        String TAG = LogConfig.TAG;
                        Drawable drawable = (Drawable) pending;
                        drawable.setAlpha(MathUtil.roundToInt(this.alpha * fraction));
                        drawable.setBounds(bounds);
                        drawable.draw(canvas);
                    } else if (pending instanceof ThumbnailSource2) {
                        String TAG = LogConfig.TAG;
                        Paint paint = this.switchPaint;
                        if (paint == null) {
                            paint = new Paint();
                            this.switchPaint = paint;
                        }
                        paint.setAlpha(MathUtil.roundToInt(this.alpha * fraction));
                        paint.setColorFilter(this.colorFilter);
                        ((ThumbnailSource2) pending).draw(canvas, bounds, paint, 1L);
                    } else {
                        new kotlin.NoWhenBranchMatchedException();
                    }
                    contentDrawn = true;
                }
                // The background colour fills the bounds only when neither layer holds content.
                if (!contentDrawn) {
                    String TAG = LogConfig.TAG;
                    Paint paint = this.placeholderPaint;
                    if (paint == null) {
                        paint = new Paint();
                        paint.setColor(this.backgroundColor);
                        paint.setStyle(Paint.Style.FILL);
                        this.placeholderPaint = paint;
                    }
                    canvas.drawRect(bounds, paint);
                }
                // Each fading frame asks for another frame, which keeps the fade moving until the
                // fraction reaches 1.
                if (movedStatus) {
                    invalidateSelf();
                }
                // Schedules the first-render task once per photo, with now as its time, after the
                // first frame that drew content.
                if (contentDrawn && !this.renderReported) {
                    String TAG = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "Content rendered");
                    this.renderReported = true;
                    scheduleSelf(new PhotoDecodeTask(this, 1), SystemClock.uptimeMillis());
                }
            }
        }
    }

    /**
     * Finalizers run on their own thread, so the work is posted to the handler instead of being
     * done here; after close there is nothing to post.
     */
    @Override
    public final void finalize() {
        if (!this.closed) {
            this.handler.post(new PhotoDecodeTask(this, 0));
        }
    }

    @Override
    public final int getAlpha() {
        return this.alpha;
    }

    @Override
    public final ColorFilter getColorFilter() {
        return this.colorFilter;
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.intrinsicHeight;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.intrinsicWidth;
    }

    @Override
    public final int getMinimumHeight() {
        return 0;
    }

    @Override
    public final int getMinimumWidth() {
        return 0;
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT in Android, which fits content drawn with alpha and fades.
        return -3;
    }

    @Override
    public final boolean isDismissed() {
        return this.hdr;
    }

    @Override
    public final Drawable mutate() {
        // A closed drawable has no state left to copy, so mutate throws; otherwise it returns a
        // new instance built by the copy constructor.
        if (this.closed) {
            throw new IllegalStateException("Drawable has been closed.");
        }
        return new PhotoDrawable(this);
    }

    /**
     * Cancels the deferred target task, the target request and the scheduled thumbnail decode; it
     * leaves thumbnailDecodeRequest and the loading flag unchanged.
     */
    public final void cancelThumbnailDecoding() {
        ScheduledRunnable task = this.targetThumbnailTask;
        if (task != null) {
            task.cancel();
        }
        CancellationSource request = this.targetThumbnailRequest;
        if (request != null) {
            String TAG = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "cancelDecodingTargetThumbnail");
            request.cancel();
        }
        this.targetThumbnailRequest = null;
        ScheduledRunnable scheduledRunnable = this.thumbnailDecodeTask;
        if (scheduledRunnable != null) {
            scheduledRunnable.cancel();
        }
    }

    /**
     * The request and task are cancelled before the original is closed, so no finished decode can
     * install content that is being dropped; an exception from close is rethrown unchecked.
     */
    public final void clearOriginalContent() {
        try {
            CancellationSource request = this.originalDecodeRequest;
            if (request != null) {
                request.cancel();
            }
            this.originalDecodeRequest = null;
            ScheduledRunnable task = this.originalDecodeTask;
            if (task != null) {
                task.cancel();
            }
            Drawable original = this.originalContent;
            if (original != null) {
                String TAG = LogConfig.TAG;
                Log.println(3, TaskUtils.galleryTag("PhotoDrawable"), "clearOriginalContent");
                Closeable closeable = original instanceof Closeable ? (Closeable) original : null;
                if (closeable != null) {
                    closeable.close();
                }
            }
            this.originalContent = null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The task is created once and then rescheduled; lazy mode delays it by 1000 ms, and
     * setLazyMode(false) expedites it.
     */
    public final void decodeOriginalContent() {
        ScheduledRunnable task = this.originalDecodeTask;
        if (task == null) {
            task = new ScheduledRunnable(this.handler, new PhotoDecodeTask(this, 2));
            this.originalDecodeTask = task;
        }
        if (this.lazyMode) {
            String TAG = LogConfig.TAG;
            Log.println(3, TaskUtils.galleryTag("PhotoDrawable"), "decodeOriginalContent, start decoding later");
            task.schedule(1000L);
            return;
        }
        task.schedule(0L);
    }

    /**
     * HDR is reported only when main has a gainmap and any incoming layer has one too. Fading from
     * an HDR main to an SDR thumbnail reports SDR as soon as the fade starts.
     */
    public final void updateHdrState() {
        Object pending = this.switchContent;
        boolean hdrContent = (pending == null || hasGainmap(pending)) && hasGainmap(this.mainContent);
        if (hdrContent != this.hdr) {
            if (hdrContent) {
                String TAG = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "reportHdrContent, HDR");
            } else {
                String TAG = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "reportHdrContent, SDR");
            }
            this.hdr = hdrContent;
            kotlin.jvm.functions.Function2 listener = this.hdrListener;
            if (listener != null) {
                listener.invoke(this, Boolean.valueOf(hdrContent));
            }
        }
    }

    /**
     * Values outside 0..255, for example 256, throw IllegalArgumentException; setting the same
     * value again skips the redraw.
     */
    @Override
    public final void setAlpha(int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException(app.util.StringFormatter.wrap(alpha, "Invalid alpha: ", "."));
        } else if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }
    }

    /**
     * The filter goes to both Drawable layers and to any paints already made; paints made later
     * get it because draw sets it on every frame.
     */
    @Override
    public final void setColorFilter(ColorFilter filter) {
        if (!Objects.equals(this.colorFilter, filter)) {
            this.colorFilter = filter;
            Object main = this.mainContent;
            Drawable mainDrawable = main instanceof Drawable ? (Drawable) main : null;
            if (mainDrawable != null) {
                mainDrawable.setColorFilter(filter);
            }
            Object pending = this.switchContent;
            Drawable switchDrawable = pending instanceof Drawable ? (Drawable) pending : null;
            if (switchDrawable != null) {
                switchDrawable.setColorFilter(filter);
            }
            Paint paint = this.bitmapPaint;
            if (paint != null) {
                paint.setColorFilter(filter);
            }
            Paint paint2 = this.switchPaint;
            if (paint2 != null) {
                paint2.setColorFilter(filter);
            }
            invalidateSelf();
        }
    }

    /**
     * Without a photo draw paints nothing, so no redraw is requested.
     */
    public final void setBackgroundColor(int color) {
        if (this.backgroundColor != color) {
            this.backgroundColor = color;
            Paint paint = this.placeholderPaint;
            if (paint != null) {
                paint.setColor(color);
            }
            if (this.photo != null) {
                invalidateSelf();
            }
        }
    }

    /**
     * Turning lazy mode off expedites the thumbnail and original tasks that were delayed by 1000
     * ms; either way a redraw lets draw pick a new target size.
     */
    public final void setLazyMode(boolean enabled) {
        if (this.lazyMode != enabled) {
            this.lazyMode = enabled;
            if (enabled) {
                String TAG = LogConfig.TAG;
                if (LogConfig.debugEnabled) {
                    MediaInfo2 currentPhoto = this.photo;
                    Log.println(2, TaskUtils.galleryTag("PhotoDrawable"), "Enter lazy mode, photo: " + (currentPhoto != null ? currentPhoto.getKey() : null));
                }
            } else {
                String TAG = LogConfig.TAG;
                if (LogConfig.debugEnabled) {
                    MediaInfo2 currentPhoto = this.photo;
                    Log.println(2, TaskUtils.galleryTag("PhotoDrawable"), "Exit lazy mode, photo: " + (currentPhoto != null ? currentPhoto.getKey() : null));
                }
                ScheduledRunnable thumbnailTask = this.thumbnailDecodeTask;
                if (thumbnailTask != null) {
                    thumbnailTask.expedite();
                }
                ScheduledRunnable originalTask = this.originalDecodeTask;
                if (originalTask != null) {
                    originalTask.expedite();
                }
            }
            invalidateSelf();
        }
    }

    /**
     * Enabling only asks for a redraw, and draw then switches to a decoded original. Disabling
     * stops a fade toward the original, leaving main in place, or switches back to the thumbnail
     * at once when the original is already main.
     */
    public final void setOriginalContentPreferred(boolean preferred) {
        if (this.originalPreferred != preferred) {
            this.originalPreferred = preferred;
            if (preferred) {
                String TAG = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "setOriginalContentPreferred, enable");
                invalidateSelf();
                return;
            }
            String TAG = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "setOriginalContentPreferred, disable");
            Drawable original = this.originalContent;
            if (original != null) {
                Object main = this.mainContent;
                if (this.switchContent == original) {
                    MediaInfo2 currentPhoto = this.photo;
                    Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "setOriginalContentPreferred, cancel switching to original content of media " + (currentPhoto != null ? currentPhoto.getKey() : null));
                    this.switchStartTime = 0L;
                    this.switchContent = null;
                    this.switchContentInfo = null;
                    invalidateSelf();
                    return;
                }
                if (main == original && this.thumbnail != null) {
                    MediaInfo2 currentPhoto = this.photo;
                    Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "setOriginalContentPreferred, switch to thumbnail of media " + (currentPhoto != null ? currentPhoto.getKey() : null));
                    switchContent(this.thumbnail, this.photo, false);
                }
            }
        }
    }

    /**
     * Equal media info does nothing. Otherwise the method recomputes sizes, stops requests where
     * the content changed, clears content when the key changed, and always clears
     * lastRequestedSize so the next draw looks up again.
     */
    public final void setPhotoInfo(ExtendedMediaInfo mediaInfo) {
        if (Objects.equals(this.photo, mediaInfo)) {
            return;
        }
        MediaInfo2 oldMediaInfo = this.photo;
        MediaKey key = oldMediaInfo != null ? oldMediaInfo.getKey() : null;
        this.photo = mediaInfo;

        if (mediaInfo != null) {
            // When getType() is not a multiple of 180, width and height trade places: media
            // 4000x3000 with type 90 gives an intrinsic size of 3000x4000.
            if (mediaInfo.getType() % 180 != 0) {
                this.intrinsicWidth = mediaInfo.getHeight();
                this.intrinsicHeight = mediaInfo.getWidth2();
            } else {
                this.intrinsicWidth = mediaInfo.getWidth2();
                this.intrinsicHeight = mediaInfo.getHeight();
            }
            // Non-positive dimensions are logged at a higher priority, yet the size is still
            // reported as known whenever media info is present.
            if (mediaInfo.getWidth2() <= 0 || mediaInfo.getHeight() <= 0) {
                String TAG = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "setPhotoInfo, dimension of photo " + mediaInfo.getKey() + ": " + this.intrinsicWidth + 'x' + this.intrinsicHeight);
            } else {
                String TAG = LogConfig.TAG;
                if (LogConfig.debugEnabled) {
                    Log.println(2, TaskUtils.galleryTag("PhotoDrawable"), "setPhotoInfo, dimension of photo " + mediaInfo.getKey() + ": " + this.intrinsicWidth + 'x' + this.intrinsicHeight);
                }
            }
            setPhotoSizeKnown(true);
        } else {
            this.intrinsicWidth = 0;
            this.intrinsicHeight = 0;
            setPhotoSizeKnown(false);
        }
        Size[] thumbnailSizes = this.thumbnailSizes;
        // Drop the dimensions computed for the previous photo
        kotlin.collections.ArraysKt.fill(thumbnailSizes, null, 0, thumbnailSizes.length);
        // Each slot except EMBEDDED gets the dimension the thumbnail manager computes for the
        // unrotated content size.
        if (mediaInfo != null) {
            kotlin.enums.EnumEntries entries = ThumbnailSize.ENTRIES;
            int contentWidth = mediaInfo.getWidth2();
            int contentHeight = mediaInfo.getHeight();
            int count = entries.size();
            for (int index = 0; index < count; index++) {
                ThumbnailSize size = (ThumbnailSize) entries.get(index);
                if (size != ThumbnailSize.EMBEDDED) {
                    thumbnailSizes[size.ordinal()] = ((ThumbnailManagerImpl) this.thumbnailManagerLazy.getValue()).getThumbnailDimension(contentWidth, contentHeight, size);
                }
            }
        }

        boolean thumbnailChanged;
        // The thumbnail counts as changed when the key differs, when a container becomes or stops
        // being a container, when the old container had no primary media, or when the new one
        // lacks it or has a different parent key.
        if (Objects.equals(key, mediaInfo != null ? mediaInfo.getKey() : null)) {
            if (mediaInfo instanceof MediaContainer) {
                if (!(oldMediaInfo instanceof MediaContainer)) {
                    thumbnailChanged = true;
                } else {
                    MediaContainer oldContainer = (MediaContainer) oldMediaInfo;
                    if (!oldContainer.hasPrimaryMedia()) {
                        thumbnailChanged = true;
                    } else {
                        MediaContainer newContainer = (MediaContainer) mediaInfo;
                        thumbnailChanged = !newContainer.hasPrimaryMedia()
                                || !Objects.equals(newContainer.getParent().getKey(), oldContainer.getParent().getKey());
                    }
                }
            } else {
                thumbnailChanged = oldMediaInfo instanceof MediaContainer;
            }
        } else {
            thumbnailChanged = true;
        }
        // True unless both old and new media exist and PhotoUtils says they have the same content,
        // so setting or clearing the photo always counts as a change.
        boolean mediaChanged = !(mediaInfo != null && oldMediaInfo != null && PhotoUtils.isSameContent(mediaInfo, oldMediaInfo));

        // Decoding keeps running when no thumbnail is held and the thumbnail did not change, or
        // when the content is the same.
        if (this.thumbnail == null && !thumbnailChanged) {
            String TAG = LogConfig.TAG;
            Log.println(3, TaskUtils.galleryTag("PhotoDrawable"), "setPhotoInfo, don't cancel decoding when default thumb is not exist");
        } else if (!mediaChanged) {
            String TAG = LogConfig.TAG;
            Log.println(3, TaskUtils.galleryTag("PhotoDrawable"), "setPhotoInfo, don't cancel decoding when media content is not changed");
        } else {
            cancelThumbnailDecoding();
        }

        // This request is cancelled on every change, unlike the target decodes above.
        CancellationSource thumbnailRequest = this.thumbnailDecodeRequest;
        if (thumbnailRequest != null) {
            String TAG = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "setPhotoInfo, cancel decoding proper thumbnail of photo " + key);
            thumbnailRequest.cancel();
        }

        this.thumbnailDecodeRequest = null;
        this.thumbnailDecodePending = false;

        // Only a key change clears both layers and re-arms the first-render report; an update with
        // the same key keeps the shown content.
        boolean photoChanged = !Objects.equals(key, mediaInfo != null ? mediaInfo.getKey() : null);
        if (!photoChanged) {
            if (mediaInfo != null) {
                String TAG = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "setPhotoInfo, content of photo " + mediaInfo.getKey() + " updated");
            } else {
                String TAG = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "setPhotoInfo, clear content");
            }
        } else {
            // Clear existing content when the photo changes
            if (key != null) {
                String TAG = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("PhotoDrawable"), "setPhotoInfo, clear content of photo " + key);
            }

            if (this.mainContent != null) {
                Drawable mainDrawable = this.mainContent instanceof Drawable ? (Drawable) this.mainContent : null;
                if (mainDrawable != null) {
                    mainDrawable.setCallback(null);
                }
                this.mainContentInfo = null;
            }
            this.mainContent = null;

            if (this.switchContent != null) {
                Drawable switchDrawable = this.switchContent instanceof Drawable ? (Drawable) this.switchContent : null;
                if (switchDrawable != null) {
                    switchDrawable.setCallback(null);
                }
                this.switchContentInfo = null;
            }
            this.switchContent = null;
            this.switchStartTime = 0L;
            this.renderReported = false;
        }

        if (thumbnailChanged && this.thumbnail != null) {
            String TAG = LogConfig.TAG;
            if (LogConfig.debugEnabled) {
                Log.println(2, TaskUtils.galleryTag("PhotoDrawable"), "setPhotoInfo, clear thumbnail");
            }
            this.thumbnail = null;
            this.thumbnailIsFallback = false;
        }

        // Forces the next draw to look up the thumbnail again for the new media.
        this.lastRequestedSize = null;
        // The original is dropped only for changed content, so an update with the same content
        // keeps a decoded original.
        if (mediaChanged) {
            clearOriginalContent();
        }

        if (this.loading) {
            this.loading = false;
            kotlin.jvm.functions.Function2 listener = this.loadingListener;
            if (listener != null) {
                listener.invoke(this, Boolean.FALSE);
            }
        }

        // Only animated media can keep a pending animation start
        if (!(mediaInfo instanceof MediaTaskListener)) {
            // A pending start is kept only for media that is a MediaTaskListener, the only kind
            // startAnimation acts on.
            this.pendingAnimationStart = false;
        }

        invalidateSelf();
    }

    public final void setThumbnailProvider(ThumbnailFactory thumbnailFactory) {
        // A new provider forces a redraw only while a lookup is due, that is when
        // lastRequestedSize differs from targetSize; otherwise it is first used on the next target
        // change.
        if (!Objects.equals(this.thumbnailProvider, thumbnailFactory)) {
            this.thumbnailProvider = thumbnailFactory;
            if (thumbnailFactory != null && this.photo != null && this.lastRequestedSize != this.targetSize) {
                invalidateSelf();
            }
        }
    }

    public final void setPhotoSizeKnown(boolean known) {
        // Listeners hear only about changes, so repeated calls with the same value do not notify.
        if (this.hasPhotoSize != known) {
            this.hasPhotoSize = known;
            kotlin.jvm.functions.Function2 listener = this.photoSizeListener;
            if (listener != null) {
                listener.invoke(this, Boolean.valueOf(known));
            }
        }
    }

    /**
     * Run 500 ms after a decode of the target thumbnail started (PhotoDecodeTask): while that
     * decode of the same photo is still running, the drawable reports that it is loading.
     */
    public static void onTargetThumbnailSlow(PhotoDrawable photo, MediaInfo2 snapshot) {
        // Nothing happens for a closed drawable, a photo that was replaced, a request that has
        // already ended, or a loading state already reported.
        if (photo.closed || photo.photo != snapshot || photo.targetThumbnailRequest == null || photo.loading) {
            return;
        }
        photo.loading = true;
        kotlin.jvm.functions.Function2 listener = photo.loadingListener;
        if (listener != null) {
            listener.invoke(photo, Boolean.TRUE);
        }
    }

    /**
     * Run when the decode of the target thumbnail that token belongs to ended. If it is still the
     * photo's current decode, it is finished: the token goes back to the pool, the loading state
     * ends, and unless it was cancelled the next frame takes the new thumbnail from the cache.
     */
    public static void onTargetThumbnailDecoded(PhotoDrawable photo, CancellationSource token, ThumbnailSize size,
            MediaInfo2 snapshot) {
        // A token that is not the current request belongs to a replaced or cancelled decode and is
        // ignored.
        if (photo.targetThumbnailRequest != token) {
            return;
        }
        photo.targetThumbnailRequest = null;
        ScheduledRunnable deferredTask = photo.targetThumbnailTask;
        if (deferredTask != null) {
            deferredTask.cancel();
        }
        // Only uncancelled tokens go back to the pool.
        boolean cancelled = token.cancelled;
        if (!cancelled) {
            sizedPool.addLast(token);
        }
        if (photo.loading) {
            photo.loading = false;
            kotlin.jvm.functions.Function2 listener = photo.loadingListener;
            if (listener != null) {
                listener.invoke(photo, Boolean.FALSE);
            }
        }
        // Clearing lastRequestedSize makes draw's size-change test pass, so the next frame looks
        // in the cache again.
        if (!cancelled && !photo.closed && photo.photo == snapshot && photo.targetSize == size) {
            photo.lastRequestedSize = null;
            photo.invalidateSelf();
        }
    }

    /** Pauses the photo's playing content: its animation stops and a pending start is dropped. */
    public final void setPause() {
        this.pendingAnimationStart = false;
        Drawable original = this.originalContent;
        if (original instanceof AnimatablePhotoDrawable) {
            AnimatablePhotoDrawable animatablePhotoDrawable = (AnimatablePhotoDrawable) original;
            Drawable innerDrawable = animatablePhotoDrawable.drawable;
            // Only a running animation whose inner drawable is an Animatable gets stopped.
            if (animatablePhotoDrawable.animating && innerDrawable instanceof Animatable) {
                ((Animatable) innerDrawable).stop();
                animatablePhotoDrawable.animating = false;
            }
        }
    }

    public final boolean startAnimation() {
        // Returns true when an animation was started or is already running; only MediaTaskListener
        // media can animate at all.
        if (this.photo instanceof MediaTaskListener) {
            Drawable original = this.originalContent;
            // Without a decoded original the start is recorded as pending, and the redraw lets
            // draw see the flag and request the original.
            if (original == null) {
                String TAG = LogConfig.TAG;
                if (LogConfig.debugEnabled) {
                    Log.println(2, TaskUtils.galleryTag("PhotoDrawable"), "startAnimation, pending start animation");
                }
                this.pendingAnimationStart = true;
                invalidateSelf();
                return false;
            }
            // A decoded original that is not animatable clears the pending flag and reports false.
            if (!(original instanceof AnimatablePhotoDrawable)) {
                this.pendingAnimationStart = false;
                return false;
            }
            this.pendingAnimationStart = false;
            String TAG = LogConfig.TAG;
            if (LogConfig.debugEnabled) {
                Log.println(2, TaskUtils.galleryTag("PhotoDrawable"), "startAnimation");
            }
            AnimatablePhotoDrawable animatablePhotoDrawable = (AnimatablePhotoDrawable) original;
            if (!animatablePhotoDrawable.closed) {
                Drawable innerDrawable = animatablePhotoDrawable.drawable;
                if (innerDrawable instanceof Animatable && !animatablePhotoDrawable.animating) {
                    if (LogConfig.debugEnabled) {
                        Log.println(2, TaskUtils.galleryTag("AnimatablePhotoDrawable"), "start");
                    }
                    animatablePhotoDrawable.animating = true;
                    // Glide's GifDrawable and WebpDrawable restart from their first frame; other
                    // Animatable drawables use plain start.
                    if (innerDrawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                        com.bumptech.glide.load.resource.gif.GifDrawable animatedDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) innerDrawable;
                        animatedDrawable.startFromFirstFrame();
                        return true;
                    }
                    if (innerDrawable instanceof com.bumptech.glide.integration.webp.decoder.WebpDrawable) {
                        com.bumptech.glide.integration.webp.decoder.WebpDrawable animatedDrawable = (com.bumptech.glide.integration.webp.decoder.WebpDrawable) innerDrawable;
                        animatedDrawable.startFromFirstFrame();
                        return true;
                    }
                    ((Animatable) innerDrawable).start();
                    return true;
                }
                // An animation that is already running counts as started, and no second start is
                // made.
                if (animatablePhotoDrawable.animating) {
                    if (LogConfig.debugEnabled) {
                        Log.println(2, TaskUtils.galleryTag("AnimatablePhotoDrawable"), "start, already running");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased, so this cast never fails and the given throwable propagates
        // unchanged.
        throw (T) thrown;
    }
}
