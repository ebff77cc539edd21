/*
 * Base for holders that show media thumbnails, delivering results to a consumer function in
 * stages. First comes a factory or cached image, then a colour placeholder, then a background
 * decode when no image of the requested size was found. Each consumer call returns whether loading
 * should go on, and false stops the remaining stages. Background loads are ThumbnailLoadTask
 * objects registered in pendingLoads under their cancellation tokens; cancelPending cancels and
 * unposts them when the element changes. Tokens are recycled through one pool shared by all
 * holders.
 */
package app.gallery.ui;

import app.protobuf.Preconditions;

import app.collection.Caches;
import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.core.LazyComponent;

import kotlin.jvm.functions.Function1;

import app.media2.ColorPlaceholder;
import app.media2.ExtendedMediaInfo;
import app.media2.ExtendedMediaInfo2;
import app.media2.MediaFilter;
import app.media2.MediaInfo2;
import app.media2.MediaKeyIds;
import app.media2.MediaEvents;
import app.media2.MediaSetState;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;

import app.naming.NameGenerator;

import kotlin.collections.ArrayDeque;

import app.task.CancellationSource;
import app.task.ThreadLocalHolder;

import app.util.MathUtil;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ThumbnailViewHolder extends TouchableViewHolder {
    /**
     * Shared by every holder. decodeThumbnail$default takes tokens from the front and
     * ThumbnailResultCallback returns finished ones to the back. The 128 is an initial capacity,
     * not a limit.
     */
    public static final ArrayDeque cancellationPool = new ArrayDeque(128);
    public final LazyComponent thumbnailManager;
    public final Handler handler;
    /**
     * Created on the first background load. Maps each in-flight token to its task.
     */
    public HashMap pendingLoads;
    /**
     * Alpha used for colour placeholders; a value of 0 or less turns placeholders off.
     */
    public final int placeholderAlpha;

    public ThumbnailViewHolder(View view) {
        super(view);
        // initializes the thread-local holder before the handler is created
        ThreadLocal local = ThreadLocalHolder.local;
        this.handler = Preconditions.createMainHandler();
        new LazyComponent(MediaEvents.class, false, null);
        this.thumbnailManager = new LazyComponent(MediaSetState.class, false, null);
        this.placeholderAlpha = view.getResources().getInteger(2131427385);
    }

    public ThumbnailFactory sourceForSize(ThumbnailSize thumbnailSize) {
        Preconditions.checkParameter(thumbnailSize, "size");
        // Null means no factory, so only the cache, the placeholder and the background decode are
        // used.
        return null;
    }

    /** Same as {@link #decodeThumbnail$default}, under the names the holders call. */
    public static void decodeThumbnail(ThumbnailViewHolder thumbnailViewHolder, MediaInfo2 mediaInfo2, ThumbnailSize thumbnailSize, long flags, Function1 consumer, int defaultsMask) {
        decodeThumbnail$default(thumbnailViewHolder, mediaInfo2, thumbnailSize, flags, consumer, defaultsMask);
    }

    public static void loadThumbnail$default(ThumbnailViewHolder thumbnailViewHolder, MediaInfo2 mediaInfo2, ThumbnailSize thumbnailSize, long flags, Function1 consumer, int defaultsMask) {
        decodeThumbnail$default(thumbnailViewHolder, mediaInfo2, thumbnailSize, flags, consumer, defaultsMask);
    }

    /** Decodes the thumbnail of the media at the size into consumer, with the given flags. */
    public final void decodeThumbnail(MediaInfo2 mediaInfo2, ThumbnailSize thumbnailSize, long flags, Function1 consumer) {
        decodeThumbnail$default(this, mediaInfo2, thumbnailSize, flags, consumer, 0);
    }

    public static void decodeThumbnail$default(ThumbnailViewHolder thumbnailViewHolder, MediaInfo2 mediaInfo2, ThumbnailSize thumbnailSize, long flags, Function1 consumer, int defaultsMask) {
        // bit 8 of the mask: the flags argument was omitted
        if ((defaultsMask & 8) != 0) {
            flags = 0;
        }
        thumbnailViewHolder.getClass();
        Preconditions.checkParameter(mediaInfo2, "mediaInfo");
        Preconditions.checkParameter(thumbnailSize, "size");
        ThumbnailFactory thumbnailFactorySourceForSize = thumbnailViewHolder.sourceForSize(thumbnailSize);
        // The first choice is the factory's thumbnail at the exact size.
        ThumbnailSource2 thumbnail = thumbnailFactorySourceForSize != null ? thumbnailFactorySourceForSize.createThumbnail(mediaInfo2, thumbnailSize, 1L) : null;
        boolean fromFactory = thumbnail != null;
        // For sizes ranked at or above SMALL_SCREEN_INNER, a factory thumbnail at
        // LARGE_GRID_CELL_OUTER is tried in its place.
        if (thumbnail == null && thumbnailSize.compareTo(ThumbnailSize.SMALL_SCREEN_INNER) >= 0) {
            ThumbnailSize thumbnailSize2 = ThumbnailSize.LARGE_GRID_CELL_OUTER;
            ThumbnailFactory thumbnailFactorySourceForSize2 = thumbnailViewHolder.sourceForSize(thumbnailSize2);
            thumbnail = thumbnailFactorySourceForSize2 != null ? thumbnailFactorySourceForSize2.createThumbnail(mediaInfo2, thumbnailSize2, 1L) : null;
            fromFactory = thumbnail != null;
        }
        LazyComponent lazyComponent = thumbnailViewHolder.thumbnailManager;
        if (thumbnail == null) {
            MediaSetState mediaSetState = (MediaSetState) lazyComponent.getValue();
            MediaSetState.FlagsHolder.getClass();
            // The last synchronous source is the manager's cache for the requested size. Its
            // result can carry another size, which exactSize checks below.
            thumbnail = ((ThumbnailManagerImpl) mediaSetState).getCachedThumbnail(mediaInfo2, thumbnailSize, 1, MediaKeyIds.keyE);
        }
        boolean exactSize;
        if (thumbnail != null) {
            exactSize = thumbnail.getSource() == thumbnailSize;
            // Factory thumbnails skip the filter. Only an exact-size cache hit is handed to a
            // factory that is a MediaFilter.
            if (exactSize && !fromFactory) {
                MediaFilter mediaFilter = thumbnailFactorySourceForSize instanceof MediaFilter ? (MediaFilter) thumbnailFactorySourceForSize : null;
                if (mediaFilter != null) {
                    mediaFilter.matches(mediaInfo2, thumbnail);
                }
            }
            // A false from the consumer ends the whole request, including the background decode.
            if (!((Boolean) consumer.invoke(thumbnail)).booleanValue()) {
                return;
            }
        } else {
            exactSize = false;
        }
        if (thumbnail == null) {
            int alpha = thumbnailViewHolder.placeholderAlpha;
            // Bit 2 of flags turns placeholders off.
            if (alpha > 0 && (2 & flags) == 0) {
                boolean supported;
                // Extended items qualify when they are HEIC or JPEG; other MIME types are checked
                // by NameGenerator. Other items qualify only when they are ExtendedMediaInfo.
                if (mediaInfo2 instanceof ExtendedMediaInfo2) {
                    String mimeType = mediaInfo2.getMimeType();
                    if (!Preconditions.equal(mimeType, "image/heic") && !Preconditions.equal(mimeType, "image/jpeg")) {
                        Object mimeConfig = Caches.enabledFlag;
                        supported = NameGenerator.isSupportedType(mimeType);
                    } else {
                        supported = true;
                    }
                } else {
                    supported = mediaInfo2 instanceof ExtendedMediaInfo;
                }
                if (supported) {
                    int thumbnailVersion = ((ThumbnailManagerImpl) ((MediaSetState) lazyComponent.getValue())).getThumbnailTdc(mediaInfo2);
                    // The value holds packed RGB: for example, 0x112233 gives red 17, green 34 and
                    // blue 51, with placeholderAlpha as the alpha. A value of 0 means no
                    // placeholder. A placeholder never sets exactSize, so the background decode
                    // still follows.
                    if (thumbnailVersion != 0 && !((Boolean) consumer.invoke(new ColorPlaceholder(mediaInfo2.getKey(), thumbnailSize, Color.argb(alpha, (thumbnailVersion >> 16) & 255, (thumbnailVersion >> 8) & 255, thumbnailVersion & 255)))).booleanValue()) {
                        return;
                    }
                }
            }
        }
        // Any result other than an exact-size thumbnail starts a background load for the requested
        // size.
        if (!exactSize) {
            // The cached argument records whether a thumbnail was already delivered, which changes
            // the flags the task decodes with.
            ThumbnailLoadTask thumbnailLoadTask = new ThumbnailLoadTask(thumbnailViewHolder, mediaInfo2, thumbnailSize, !cancellationPool.isEmpty() ? (CancellationSource) cancellationPool.removeFirst() : new CancellationSource(), thumbnail != null, consumer);
            if (thumbnailViewHolder.pendingLoads == null) {
                thumbnailViewHolder.pendingLoads = new HashMap();
            }
            HashMap hashMap = thumbnailViewHolder.pendingLoads;
            Preconditions.checkNotNull(hashMap);
            // The task is registered before it runs, so that its own removal on completion or
            // cancellation finds an entry even if that happens synchronously.
            hashMap.put(thumbnailLoadTask.cancellationToken, thumbnailLoadTask);
            if ((1 & flags) == 0) {
                thumbnailLoadTask.run();
                return;
            }
            // Bit 1 of flags defers the load by 200 ms plus a random part derived from
            // Math.random() * 200.
            long randomLong = MathUtil.randomLong(Math.random() * 200L) + 200;
            boolean postedDelayed = thumbnailViewHolder.handler.postDelayed(thumbnailLoadTask, randomLong);
            thumbnailLoadTask.posted = postedDelayed;
            if (postedDelayed) {
                return;
            }
            String logTag = LogConfig.TAG;
            // If the handler refuses the post, an error-priority line (Log.ERROR is 6) is logged
            // and the task runs at once.
            Log.println(6, TaskUtils.galleryTag("MediaItemViewHolder"), "decodeThumbnailProgressively, failed to post delayed runnable");
            thumbnailLoadTask.run();
        }
    }

    /** Same as {@link #cancelPending}, under the name the grid holders call. */
    public final void cancelThumbnailLoads() {
        cancelPending();
    }

    public final void cancelPending() {
        HashMap map = this.pendingLoads;
        if (map != null) {
            Preconditions.checkNotNull(map);
            Collection<Map.Entry> entries = map.entrySet();
            Preconditions.checkReturnValue(entries, "<get-entries>(...)");
            // Iterating over a copy of the entries keeps the loop valid even if cancelling changes
            // the map.
            for (Map.Entry entry : (Map.Entry[]) entries.toArray(new Map.Entry[0])) {
                Preconditions.checkNotNull(entry);
                Object objComponent1 = entry.getKey();
                Preconditions.checkReturnValue(objComponent1, "component1(...)");
                CancellationSource cancellationSource = (CancellationSource) objComponent1;
                Object objComponent2 = entry.getValue();
                Preconditions.checkReturnValue(objComponent2, "component2(...)");
                ThumbnailLoadTask thumbnailLoadTask = (ThumbnailLoadTask) objComponent2;
                cancellationSource.cancel();
                // Only tasks still queued are removed from the handler. A task that already ran
                // relies on its cancelled token instead.
                if (thumbnailLoadTask.posted) {
                    this.handler.removeCallbacks(thumbnailLoadTask);
                }
            }
            HashMap map2 = this.pendingLoads;
            Preconditions.checkNotNull(map2);
            // Every entry is dropped, and the cancelled tokens are not put back in the pool.
            map2.clear();
        }
    }

    @Override // app.gallery.ui.ElementHolder
    public void onElementChanged(Object element, Object previousElement) {
        // Overrides such as the one in ScreenThumbnailHolder call cancelPending themselves.
        cancelPending();
    }
}
