/*
 * Runs one of several unrelated background operations, chosen by an integer kind, behind a single
 * no-argument callable. The three untyped slots are cast by each branch, so the values given at
 * construction must fit what that branch expects. The operations are: decoding a photo into an
 * animated drawable or a tiled static drawable; finishing a gallery edit; reading and writing
 * cached reverse-geocoded addresses; reacting to cancelled media lookups; saving a media set's
 * state; changing a burst cover; cloning a thumbnail into an LRU disk cache; and copying faces.
 * The branches share no state with each other, only with the pools, caches and managers passed in.
 */
package app.media


import app.media2.FaceHolder
import kotlin.Function0 as Action
import app.collection.LogConfig
import app.collection.PlainList
import app.collection.TaskUtils
import app.core.BaseComponent
import app.core.ManagerRunnable
import app.media.Tile as TileItem
import app.media.EditResultMapper
import app.gallery.ui.BlurredBackdropView
import app.geocoding.ReverseGeocodingCache
import app.util.StreamWriter
import app.location.GeoLocation
import kotlin.jvm.functions.Function1 as AnimationCancelCallback
import app.media2.BurstGroup
import app.media2.MediaTask2 as CompleteEditingStep
import app.media2.MediaFilter3 as EditCompletionLogger
import app.media2.FaceInfo2
import app.media2.MediaItemDetails as FaceMediaInfo
import app.media2.FileSnapshot
import app.media2.ExtendedMediaInfo as ImageItem
import app.media2.MediaInfo2
import app.media2.MediaInfoWithSize
import app.media2.BaseMediaInfo as MediaItem
import app.media2.MediaKey
import app.media2.MediaKind
import app.media2.MediaEvents as MediaManager
import app.media2.MediaSetKey
import app.media2.MediaStateCache
import app.media2.ThumbnailDiskCache as ThumbnailDecoder
import app.protobuf.FileUtils
import app.protobuf.ObjectPools
import app.protobuf.TaskExtensionsKt.cancelNow
import app.protobuf.TaskExtensionsKt.scheduleFirst
import app.task.CancellationSource
import app.task.CancellationToken
import app.task.Task
import app.task.TaskContext
import app.task.TaskPriority
import app.util.BitmapDecoder
import app.util.MathUtil
import com.taltato.gallery.media.MediaSources as MediaManagerUtils
import app.util.StreamUtils

import android.animation.AnimatorSet
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.graphics.Gainmap
import android.graphics.ImageDecoder
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.location.Address
import android.os.OperationCanceledException
import android.os.SystemClock
import android.os.Trace
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import com.taltato.gallery.drawable.AnimatablePhotoDrawable
import com.taltato.gallery.drawable.StaticPhotoDrawable
import com.taltato.gallery.lifecycle.MediaViewModel
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.media.MediaStoreMediaSource
import com.taltato.gallery.media.MutableMediaSource
import com.taltato.gallery.media.BeldatecFaceManager

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

import kotlin.jvm.internal.Ref
import kotlin.math.min

import org.json.JSONObject

/**
 * One operation packaged as a Function0. primary, secondary and tertiary hold its inputs, and kind
 * picks the branch in invoke; any kind outside 0 to 11 is taken as the animator-cancel case.
 */
class MediaTask(
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val kind: Int,
) : Action<Any?> {

    /**
     * Stores photo in secondary and drawable in tertiary with kind 1, which is the order
     * executeDecodeStatic casts them in.
     */
    constructor(token: CancellationSource, drawable: Drawable?, photo: ImageItem) : this(token, photo, drawable, 1)

    /**
     * Stores faces, manager and targetMedia in the three slots with kind 11, which is the layout
     * copyFaces casts.
     */
    constructor(
        faces: PlainList<FaceInfo2>,
        manager: BeldatecFaceManager,
        sourceMedia: MediaInfo2,
        targetMedia: MediaInfo2,
    ) : this(faces, manager, targetMedia, 11)

    // Runs the operation selected by [kind].
    override fun invoke(): Any? = when (kind) {
        // Each branch casts the slots itself, so a slot that does not match its kind shows up as a
        // ClassCastException when the task is invoked, not when it is built.
        0 -> executeDecodeAnimated()
        1 -> executeDecodeStatic()
        2 -> excludePendingMedia()
        3 -> completeEditingMedia()
        4 -> readAddressFromFile()
        5 -> writeAddressToFile()
        6 -> getMediaInfo()
        7 -> getMediaSetInfo()
        8 -> saveCachedState()
        9 -> setCoverMedia()
        10 -> cloneThumbnail()
        11 -> copyFaces()
        else -> {
            // Fallback for every other kind: primary must be an AnimatorSet, secondary a
            // BlurredBackdropView and tertiary a one-argument callback.
            val animatorSet = primary as AnimatorSet

            // The view is invalidated and the callback is called with Unit only if the set was
            // still running; an animation that already ended leaves both untouched.
            if (animatorSet.isRunning) {
                animatorSet.cancel()
                (secondary as BlurredBackdropView).invalidate()
                (tertiary as AnimationCancelCallback<Any?, Any?>).invoke(Unit)
            }
            Unit
        }
    }

    /**
     * Decodes the photo into an AnimatablePhotoDrawable and blocks until done. GIFs and WebPs go
     * through Glide; every other type goes through ImageDecoder reading from the asset descriptor.
     * The descriptor and the cancellation registration are released on every exit, and any failure
     * comes out either as OperationCanceledException or as a RuntimeException naming the photo
     * key.
     */
    private fun executeDecodeAnimated(): Any? {
        val token = primary as CancellationSource
        val photo = secondary as ImageItem
        val mediaManager = tertiary as MediaManager
        // A cancellation that arrives before the descriptor wait fails fast, and nothing needs
        // releasing at that point.
        token.throwIfCancelled()

        // The descriptor returned by TaskUtils.awaitResult() is treated as an AssetFileDescriptor;
        // from here on this method owns it and closes it in the outer finally.
        val descriptor = TaskUtils.awaitResult() as AssetFileDescriptor
        // The token is linked to this photo and descriptor for the length of the decode, and the
        // outer finally closes the registration before the descriptor.
        val registration = token.register(DrawableCreationCanceller(photo, descriptor, 0))

        try {
            val startTime = SystemClock.elapsedRealtime()
            // The trace section covers only the decode call, and the inner finally closes it even
            // when the decode throws.
            Trace.beginSection("APD decode")
            val drawable: Drawable =
                try {
                    val mimeType = photo.getMimeType()
                    // Only the exact MIME strings image/gif and image/webp take the Glide paths.
                    // Any other value, null included, falls to ImageDecoder.
                    if (mimeType == "image/gif") {
                        // submit().get() blocks this thread until Glide finishes. Disk and memory
                        // caching are both off, so every call decodes from the URI again.
                        Glide.with((mediaManager as BaseComponent).requireApplication())
                            .asGif()
                            .load(photo.getUri())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .submit()
                            .get()
                    } else if (mimeType == "image/webp") {
                        Glide.with((mediaManager as BaseComponent).requireApplication())
                            .asDrawable()
                            .load(photo.getUri())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .submit()
                            .get()
                    } else {
                        // The source reads from the already opened descriptor through
                        // DescriptorSource, and HeaderDecodedListener gets the header callback
                        // before pixels are decoded.
                        ImageDecoder.decodeDrawable(
                            ImageDecoder.createSource(DescriptorSource(0, descriptor)),
                            HeaderDecodedListener()
                        )
                    }
                } finally {
                    Trace.endSection()
                }
            Log.println(
                3,
                TaskUtils.formatTag("AnimatablePhotoDrawable"),
                "createAsync, took ${SystemClock.elapsedRealtime() - startTime} ms to decode image"
            )
            // The decode time is logged only on success, then the decoded drawable is wrapped.
            return AnimatablePhotoDrawable(drawable)
        } catch (ex: Throwable) {
            // Once the token is cancelled, any failure is reported as cancellation: the original
            // exception if it already was an OperationCanceledException, a new one otherwise.
            // Callers therefore never see a cancel-induced I/O error as a decode error.
            if (token.isCancelled) {
                throw ex as? OperationCanceledException ?: OperationCanceledException()
            }
            Log.e(
                TaskUtils.formatTag("AnimatablePhotoDrawable"),
                "createAsync, error occurred while decoding photo ${photo.getKey()}",
                ex
            )
            // Genuine decode failures are logged and rethrown wrapped, keeping the cause and
            // naming the photo key.
            throw RuntimeException("Error occurred while decoding photo ${photo.getKey()}.", ex)
        } finally {
            registration.close()
            // Errors from closing the descriptor are swallowed so they cannot replace the result
            // or the exception already in flight.
            try {
                descriptor.close()
            } catch (unused: Throwable) {
            }
        }
    }

    /**
     * Decodes the full image, then cuts it into a grid of 384-pixel tiles, each paired with a
     * half-size preview. When the image has a gain map, each tile and its preview get a gain map
     * cropped to the same region. The result is a StaticPhotoDrawable built from the tile grid and
     * the drawable passed in. Cancellation and error handling match executeDecodeAnimated.
     */
    private fun executeDecodeStatic(): Any? {
        val token = primary as CancellationSource
        val drawable = tertiary as Drawable?
        val photo = secondary as ImageItem
        token.throwIfCancelled()

        val descriptor = TaskUtils.awaitResult() as AssetFileDescriptor
        val registration = token.register(DrawableCreationCanceller(photo, descriptor, 1))

        try {
            // These holders go to SizeListener with the photo; the tile loop then reads the color
            // space and the decoded width and height from them. The color space starts at
            // StaticPhotoDrawable.DEFAULT_COLOR_SPACE in case it is never replaced.
            val colorSpace = Ref.ObjectRef<ColorSpace>()
            colorSpace.element = StaticPhotoDrawable.DEFAULT_COLOR_SPACE
            val imageWidth = Ref.IntRef()
            val imageHeight = Ref.IntRef()
            val decodedWidth = Ref.IntRef()
            val decodedHeight = Ref.IntRef()

            val startTime = SystemClock.elapsedRealtime()
            Trace.beginSection("SPD decode full")
            val bitmap =
                try {
                    // Blocking decode of the whole image. The token is passed in so the decoder
                    // can observe cancellation while it runs.
                    BitmapDecoder.decode(
                        RetrieverHolder(descriptor, 0),
                        photo.getMimeType(),
                        token,
                        0L,
                        SizeListener(colorSpace, imageWidth, imageHeight, decodedWidth, decodedHeight, photo, 0)
                    )
                } finally {
                    Trace.endSection()
                }
            val decodedTime = SystemClock.elapsedRealtime()
            Log.println(
                3,
                TaskUtils.formatTag("StaticPhotoDrawable"),
                "createAsync, took ${decodedTime - startTime} ms to decode full image"
            )
            // Checked between the full decode and the split, so a cancelled request does not
            // allocate any tiles.
            token.throwIfCancelled()

            // The full image is split into 384 px tiles, each with a half-size copy.
            var rows = bitmap.height / 384
            // Rows are bitmap.height / 384, with a minimum of 1, plus one more when a partial
            // strip remains below the full rows (checked against the decoded height). Height 1000
            // gives 2 rows, and 768 < 1000 raises that to 3 (0–383, 384–767, 768–999). Height 768
            // stays at 2, and height 300 becomes 1.
            if (rows <= 0) {
                rows = 1
            } else if (rows * 384 < decodedHeight.element) {
                rows++
            }
            // Columns follow the same rule on the width. Width 4000 gives 10, and 3840 < 4000 adds
            // an 11th column 160 px wide.
            var columns = bitmap.width / 384
            if (columns <= 0) {
                columns = 1
            } else if (columns * 384 < decodedWidth.element) {
                columns++
            }
            // A bitmap without a reported config is tiled as ARGB_8888. Pooled tiles need
            // DEFAULT_CONFIG, so such bitmaps only reuse the pool when that is the default.
            val config = bitmap.config ?: Bitmap.Config.ARGB_8888
            val sourceRect = Rect()
            val targetRect = Rect()
            // Empty arrays are placeholders; they are indexed only inside the gain-map branch,
            // where the gain map's own arrays have replaced them.
            var epsilonHdr = FloatArray(0)
            var epsilonSdr = FloatArray(0)
            var gamma = FloatArray(0)
            var ratioMax = FloatArray(0)
            var ratioMin = FloatArray(0)
            val gainmap = bitmap.gainmap
            // The per-channel gain-map parameters are copied out once, so every tile can get a
            // Gainmap with the same settings over its own cropped contents.
            if (gainmap != null) {
                if (LogConfig.debugEnabled) {
                    Log.println(
                        2,
                        TaskUtils.formatTag("StaticPhotoDrawable"),
                        "createAsync, gain map found in photo ${photo.getKey()}"
                    )
                }
                gainmap.displayRatioForFullHdr
                epsilonHdr = gainmap.epsilonHdr
                epsilonSdr = gainmap.epsilonSdr
                gamma = gainmap.gamma
                ratioMax = gainmap.ratioMax
                ratioMin = gainmap.ratioMin
                gainmap.minDisplayRatioForHdrTransition
                // The gain map is removed from the full bitmap. Tiles copied from it then carry
                // only the cropped gain map attached later, not the whole one.
                bitmap.gainmap = null
            }
            // gainmapContents is read from the saved gainmap reference, not the bitmap, so it is
            // still available after the detach above. Without a gain map both sizes are 0.
            val gainmapContents = gainmap?.gainmapContents
            val gainmapWidth = gainmapContents?.width ?: 0
            val gainmapHeight = gainmapContents?.height ?: 0
            val gainmapSourceRect = Rect()
            val gainmapTargetRect = Rect()
            if (LogConfig.debugEnabled) {
                Log.println(
                    2,
                    TaskUtils.formatTag("StaticPhotoDrawable"),
                    "createAsync, split photo ${photo.getKey()} into ${columns}x$rows tile(s)"
                )
            }
            // Indexed as tiles[row][column]. Every slot is filled before the array is returned,
            // because a cancellation or error aborts the whole method.
            val tiles = arrayOfNulls<Array<TileItem?>>(rows)
            // Created on first use and reused for every pooled preview draw in this decode.
            var paint: Paint? = null
            for (row in 0 until rows) {
                if (LogConfig.debugEnabled && StaticPhotoDrawable.VERBOSE_LOGGING) {
                    Log.println(
                        2,
                        TaskUtils.formatTag("StaticPhotoDrawable"),
                        "createAsync, create tile rows [$row] of photo ${photo.getKey()}"
                    )
                }
                val rowTiles = arrayOfNulls<TileItem>(columns)
                for (column in 0 until columns) {
                    Trace.beginSection("SPD split tile [$row][$column]")
                    // Tile origins in full-image pixels, for example row 2 and column 1 start at
                    // (384, 768).
                    val left = column * 384
                    val top = row * 384
                    val tile: TileItem
                    try {
                        // Edge tiles are clipped to the decoded size. With width 1000 the last
                        // column starts at 768, and its width is min(1000, 1152) − 768 = 232.
                        val tileWidth = min(decodedWidth.element, left + 384) - left
                        val tileHeight = min(decodedHeight.element, top + 384) - top
                        val tilePool = StaticPhotoDrawable.tilePool
                        // Only a full 384×384 tile in the default config takes a pooled bitmap,
                        // because pooled bitmaps are used without resizing; edge tiles always
                        // allocate. The pool is locked because it is reached through
                        // StaticPhotoDrawable, shared rather than owned by this task.
                        val pooledTile = synchronized(tilePool) {
                            if (tileWidth == 384 && tileHeight == 384 &&
                                (config == StaticPhotoDrawable.DEFAULT_CONFIG && !tilePool.isEmpty())
                            ) {
                                tilePool.pop() as Bitmap
                            } else {
                                null
                            }
                        }
                        val tileBitmap: Bitmap
                        if (pooledTile != null) {
                            // A reused bitmap still holds another image's pixels and color space,
                            // so it is cleared to transparent and given this image's color space
                            // before drawing.
                            pooledTile.eraseColor(0)
                            pooledTile.setColorSpace(colorSpace.element)
                            tileBitmap = pooledTile
                        } else {
                            tileBitmap = Bitmap.createBitmap(tileWidth, tileHeight, config)
                            tileBitmap.setColorSpace(colorSpace.element)
                        }
                        // The source rect selects this tile's region of the full bitmap and the
                        // target rect is the whole tile, so the draw is a 1:1 copy.
                        sourceRect.set(left, top, left + tileWidth, top + tileHeight)
                        targetRect.set(0, 0, tileWidth, tileHeight)
                        Canvas(tileBitmap).drawBitmap(bitmap, sourceRect, targetRect, null)
                        val tileWidthF = tileWidth.toFloat()
                        // The preview is half the tile size, rounded. A 232-px edge becomes 116,
                        // and a full 384 tile becomes 192, the only size that can come from
                        // previewPool.
                        val halfWidth = tileWidthF * 0.5f
                        val scaledWidth = MathUtil.round(halfWidth)
                        val tileHeightF = tileHeight.toFloat()
                        val halfHeight = 0.5f * tileHeightF
                        val scaledHeight = MathUtil.round(halfHeight)
                        val scaledPool = StaticPhotoDrawable.previewPool
                        // Same pooling rule as the tiles: 192×192 in the default config and a
                        // non-empty pool. The pool is locked for the same reason.
                        val pooledScaledTile = synchronized(scaledPool) {
                            if (scaledWidth == 192 && scaledHeight == 192 &&
                                (config == StaticPhotoDrawable.DEFAULT_CONFIG && !scaledPool.isEmpty())
                            ) {
                                scaledPool.pop() as Bitmap
                            } else {
                                null
                            }
                        }
                        val scaledBitmap: Bitmap
                        if (pooledScaledTile != null) {
                            pooledScaledTile.eraseColor(0)
                            pooledScaledTile.setColorSpace(colorSpace.element)
                            // Both shared rects are set again because the tile copy above left
                            // them in full-image coordinates.
                            sourceRect.set(0, 0, tileWidth, tileHeight)
                            targetRect.set(0, 0, scaledWidth, scaledHeight)
                            if (paint == null) {
                                paint = Paint(2)
                            }
                            Canvas(pooledScaledTile).drawBitmap(tileBitmap, sourceRect, targetRect, paint)
                            scaledBitmap = pooledScaledTile
                        } else {
                            // Freshly allocated previews are scaled with filtering on, and the
                            // color space is set afterward to match the tile.
                            scaledBitmap = Bitmap.createScaledBitmap(
                                tileBitmap,
                                MathUtil.round(halfWidth),
                                MathUtil.round(halfHeight),
                                true
                            )
                            scaledBitmap.setColorSpace(colorSpace.element)
                        }
                        if (gainmap != null && gainmapContents != null) {
                            // Cut the matching region out of the gain map for this tile.
                            val gainmapWidthF = gainmapWidth.toFloat()
                            // Tile coordinates are scaled into gain-map coordinates. For a
                            // 4000-px-wide image with a 1000-px gain map, tile left 768 maps to
                            // 768 × 1000 / 4000 = 192.
                            val gainmapLeft = MathUtil.round(left * gainmapWidthF / decodedWidth.element)
                            val gainmapHeightF = gainmapHeight.toFloat()
                            val gainmapTop = MathUtil.round(top * gainmapHeightF / decodedHeight.element)
                            // Width is the scaled tile width clamped to the gain map's edge. A
                            // 384-px tile maps to 96, so min(1000, 96 + 192) − 192 = 96; the
                            // height uses the same formula.
                            val gainmapTileWidth = min(
                                gainmapWidth,
                                MathUtil.round(gainmapWidthF * tileWidthF / decodedWidth.element) + gainmapLeft
                            ) - gainmapLeft
                            val gainmapTileHeight = min(
                                gainmapHeight,
                                MathUtil.round(gainmapHeightF * tileHeightF / decodedHeight.element) + gainmapTop
                            ) - gainmapTop
                            // Rounding can shrink a thin edge tile's region to zero width or
                            // height; such tiles get no gain map.
                            if (gainmapTileWidth > 0 && gainmapTileHeight > 0) {
                                gainmapSourceRect.set(
                                    gainmapLeft,
                                    gainmapTop,
                                    gainmapLeft + gainmapTileWidth,
                                    gainmapTop + gainmapTileHeight
                                )
                                gainmapTargetRect.set(0, 0, gainmapTileWidth, gainmapTileHeight)
                                // The cropped contents are copied into a new ALPHA_8 bitmap of
                                // exactly the cropped size, never pooled.
                                val gainmapTile =
                                    Bitmap.createBitmap(gainmapTileWidth, gainmapTileHeight, Bitmap.Config.ALPHA_8)
                                Canvas(gainmapTile).drawBitmap(
                                    gainmapContents,
                                    gainmapSourceRect,
                                    gainmapTargetRect,
                                    null
                                )
                                // Each channel parameter is set from the arrays saved before the
                                // detach, indices 0 to 2, together with the two display ratios
                                // read from the original gain map.
                                val tileGainmap = Gainmap(gainmapTile)
                                tileGainmap.setDisplayRatioForFullHdr(gainmap.displayRatioForFullHdr)
                                tileGainmap.setEpsilonHdr(epsilonHdr[0], epsilonHdr[1], epsilonHdr[2])
                                tileGainmap.setEpsilonSdr(epsilonSdr[0], epsilonSdr[1], epsilonSdr[2])
                                tileGainmap.setGamma(gamma[0], gamma[1], gamma[2])
                                tileGainmap.setRatioMax(ratioMax[0], ratioMax[1], ratioMax[2])
                                tileGainmap.setRatioMin(ratioMin[0], ratioMin[1], ratioMin[2])
                                tileGainmap.setMinDisplayRatioForHdrTransition(
                                    gainmap.minDisplayRatioForHdrTransition
                                )
                                // The tile and its preview share one Gainmap object, so both
                                // render with the same HDR data.
                                tileBitmap.gainmap = tileGainmap
                                scaledBitmap.gainmap = tileGainmap
                            }
                        }
                        // Checked once per finished tile, so a cancel stops the split within one
                        // tile's work. The outer catch turns the throw into
                        // OperationCanceledException.
                        token.throwIfCancelled()
                        tile = TileItem(left, top, tileBitmap, scaledBitmap)
                    } finally {
                        Trace.endSection()
                    }
                    rowTiles[column] = tile
                }
                tiles[row] = rowTiles
            }
            Log.println(
                3,
                TaskUtils.formatTag("StaticPhotoDrawable"),
                "createAsync, took ${SystemClock.elapsedRealtime() - decodedTime} ms to split full image into tiles"
            )
            // The drawable from the constructor is passed through unchanged next to the tile grid.
            return StaticPhotoDrawable(tiles, drawable)
        } catch (ex: Throwable) {
            // Same cancellation mapping as the animated path, applied to failures in either the
            // decode or the split.
            if (token.isCancelled) {
                throw ex as? OperationCanceledException ?: OperationCanceledException()
            }
            Log.e(
                TaskUtils.formatTag("StaticPhotoDrawable"),
                "createAsync, error occurred while decoding photo ${photo.getKey()}",
                ex
            )
            throw RuntimeException("Error occurred while decoding photo ${photo.getKey()}.", ex)
        } finally {
            // The registration is closed first, then the descriptor; errors from the close are
            // swallowed so they never mask the outcome.
            registration.close()
            try {
                descriptor.close()
            } catch (unused: Throwable) {
            }
        }
    }

    /**
     * Runs a deferred exclusion of media keys from scene groups on the view model. Only when the
     * exclusion reports false is isExcludingMediaFromSceneGroupsProperty cleared here.
     */
    private fun excludePendingMedia(): Any? {
        val viewModel = primary as MediaViewModel
        app.util.StringFormatter.log(viewModel, 5, "excludeMediaFromSceneGroupsLater, perform pending media exclusion")
        // secondary holds the keys to exclude and tertiary is passed as the second argument
        // unchanged.
        if (!viewModel.excludeMediaFromSceneGroups(secondary as Iterable<MediaKey>, tertiary as Collection<*>)) {
            viewModel.setProperty(MediaViewModel.isExcludingMediaFromSceneGroupsProperty, false)
        }
        return Unit
    }

    /**
     * Finishes an edit of one media item through its source. Every path hands exactly one task to
     * scheduleFirst on taskContext: the set-visible chain on success, or a failed MediaInfo2 task
     * with an unknown-source, immutable-source, not-processed or not-found error.
     */
    private fun completeEditingMedia(): Any? {
        val taskContext = primary as TaskContext
        // cancelNow is applied to the context before any lookup or scheduling.
        cancelNow(taskContext)
        val mediaManager = (secondary as MediaViewModel).getMediaManager()
        val mediaKey = (tertiary as MediaInfo2).getKey()
        // The edit chain below runs with CancellationToken.EMPTY instead of a token from the
        // caller.
        val cancellationToken = CancellationToken.EMPTY
        val impl = mediaManager as MediaManagerImpl

        // The source is looked up by the media key; no source for the key name gives the
        // unknown-source failure at the end.
        val source = MediaManagerUtils.findSource(impl, mediaKey)
        val sourceName = mediaKey.sourceName
        val task: Task<*>
        if (source != null) {
            // A mutable source is then used as a MediaStoreMediaSource; any other source gives the
            // immutable-source failure.
            if (source is MutableMediaSource) {
                val mediaStoreSource = source as MediaStoreMediaSource
                val mediaId = mediaKey.mediaId
                // A media id that does not parse as a Long, or whose row is missing from
                // mediaInfoById, falls through to the not-found failure after this block.
                val rowId = mediaId.toLongOrNull()
                if (rowId != null) {
                    val media = mediaStoreSource.mediaInfoById.get(rowId) as MediaItem?
                    if (media != null) {
                        // Only media whose location is MediaKind.PROCESSING_BY_GALLERY can be
                        // completed. Anything else schedules an IllegalArgumentException task and
                        // returns before the not-found path.
                        if (media.getLocation() != MediaKind.PROCESSING_BY_GALLERY) {
                            Log.println(
                                6,
                                TaskUtils.formatTag("MediaStoreMediaSource"),
                                "completeEditingMediaAsyncImpl, cannot set visible on media $mediaId not processed by gallery"
                            )
                            scheduleFirst(
                                taskContext,
                                TaskUtils.createFailedTask(
                                    MediaInfo2::class.java,
                                    IllegalArgumentException("Cannot save media $mediaId not processed by gallery.")
                                )
                            )
                            return Unit
                        }
                        Log.println(
                            3,
                            TaskUtils.formatTag("MediaStoreMediaSource"),
                            "completeEditingMediaAsyncImpl, start set visible on media $mediaId"
                        )
                        // setVisibleAsync on the media URI is followed by CompleteEditingStep on
                        // the source's background executor at LOW priority, then EditResultMapper
                        // on the source's handler, which produces the MediaInfo2 result.
                        val editTask = mediaStoreSource.setVisibleAsync(media.getUri(), cancellationToken)
                            .continueWith(
                                Unit::class.java,
                                mediaStoreSource.getBackgroundExecutor(),
                                TaskPriority.LOW,
                                cancellationToken,
                                CompleteEditingStep(cancellationToken, mediaId, mediaStoreSource, media, 3)
                            )
                            .continueOn(
                                MediaInfo2::class.java,
                                mediaStoreSource.handler,
                                cancellationToken,
                                EditResultMapper(mediaStoreSource, media, mediaId, 15)
                            )
                        // The listener is attached before scheduling, so it sees the chain's
                        // outcome whichever way it ends.
                        editTask.addListener(EditCompletionLogger(mediaId, 3))
                        scheduleFirst(taskContext, editTask)
                        return Unit
                    }
                }
                // Reached both for a non-numeric id and for a numeric id with no stored row.
                Log.println(
                    6,
                    TaskUtils.formatTag("MediaStoreMediaSource"),
                    "completeEditingMediaAsyncImpl, media $mediaId not found"
                )
                task = TaskUtils.createFailedTask(
                    MediaInfo2::class.java,
                    IllegalArgumentException("Media $mediaId not found.")
                )
            } else {
                Log.println(
                    6,
                    TaskUtils.formatTag("MediaManager"),
                    "completeEditingMediaAsync, immutable media source: $sourceName"
                )
                task = TaskUtils.createFailedTask(
                    MediaInfo2::class.java,
                    UnsupportedOperationException("Immutable media source: $sourceName.")
                )
            }
        } else {
            Log.println(
                6,
                TaskUtils.formatTag("MediaManager"),
                "completeEditingMediaAsync, unknown media source: $sourceName"
            )
            task = TaskUtils.createFailedTask(
                MediaInfo2::class.java,
                IllegalArgumentException("Unknown media source: $sourceName.")
            )
        }
        // Shared exit for the unknown, immutable and not-found failures.
        scheduleFirst(taskContext, task)
        return Unit
    }

    /**
     * Loads a cached Address for a location and locale from the cache file, or returns null. A
     * missing file, an unknown version and any read or parse error all count as misses; only
     * errors are logged.
     */
    private fun readAddressFromFile(): Any? {
        val location = secondary as GeoLocation
        val locale = tertiary as Locale
        val file = (primary as ReverseGeocodingCache).getCacheFile(location, locale)
        try {
            // A missing file is a plain miss: null without a log entry.
            if (!file.exists()) {
                return null
            }
            // Version byte and coordinates, then tagged fields until the end of the stream.
            return FileInputStream(file).use { stream ->
                if (stream.read() != 1) {
                    // Only format version 1 is read. Any other first byte, including −1 for an
                    // empty file, is a miss; returning from inside use still closes the stream.
                    return null
                }
                // The Address gets the requested locale, and its coordinates are read as two
                // doubles in the same order writeAddressToFile writes them.
                val address = Address(locale)
                address.latitude = StreamUtils.readDouble(stream)
                address.longitude = StreamUtils.readDouble(stream)
                // Each remaining record is a tag byte followed by its value. A read() of −1 at a
                // tag boundary ends the address normally, while an unknown tag throws and becomes
                // a logged miss.
                var read = stream.read()
                while (read >= 0) {
                    when (read) {
                        5 -> address.countryName = StreamUtils.readString(stream, null)
                        6 -> address.countryCode = StreamUtils.readString(stream, null)
                        7 -> address.adminArea = StreamUtils.readString(stream, null)
                        8 -> address.subAdminArea = StreamUtils.readString(stream, null)
                        9 -> address.locality = StreamUtils.readString(stream, null)
                        10 -> address.subLocality = StreamUtils.readString(stream, null)
                        11 -> address.thoroughfare = StreamUtils.readString(stream, null)
                        12 -> address.subThoroughfare = StreamUtils.readString(stream, null)
                        20 -> {
                            val lineCount = StreamUtils.readInt(stream, null, 3)
                            for (i in 0 until lineCount) {
                                address.setAddressLine(i, StreamUtils.readString(stream, null))
                            }
                        }
                        30 -> address.postalCode = StreamUtils.readString(stream, null)
                        31 -> address.featureName = StreamUtils.readString(stream, null)
                        40 -> address.phone = StreamUtils.readString(stream, null)
                        41 -> address.url = StreamUtils.readString(stream, null)
                        else -> throw IllegalStateException("Unrecognizable field type: $read.")
                    }
                    // Tags may come in any order and a repeated tag overwrites the earlier value;
                    // only end of stream stops the loop.
                    read = stream.read()
                }
                address
            }
        } catch (ex: Throwable) {
            Log.e(
                TaskUtils.formatTag("ReverseGeocodingCache"),
                "readAddressFromFileOrNull, error occurred while reading address from file: ${file.absoluteFile}",
                ex
            )
            return null
        }
    }

    /**
     * Serializes an Address into the cache file for its location and its own locale, returning
     * true on success and false on any failure. The layout is version byte 1, latitude and
     * longitude, then tagged optional fields, and it must stay in step with readAddressFromFile.
     */
    private fun writeAddressToFile(): Any? {
        val address = tertiary as Address
        val locale = address.locale
        val location = secondary as GeoLocation
        // The file is keyed by the address's locale, so it is found later only by a read that
        // passes the same locale.
        val file = (primary as ReverseGeocodingCache).getCacheFile(location, locale)
        try {
            val parentFile = file.parentFile
            // Missing directories are created. If either the directory or the file cannot be
            // created, the method returns false without writing anything.
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                Log.println(
                    6,
                    TaskUtils.formatTag("ReverseGeocodingCache"),
                    "writeAddressToFile, unable to create directory: ${parentFile.absoluteFile}"
                )
                return false
            }
            if (!file.exists() && !file.createNewFile()) {
                Log.println(
                    6,
                    TaskUtils.formatTag("ReverseGeocodingCache"),
                    "writeAddressToFile, unable to create file: ${file.absoluteFile}"
                )
                return false
            }
            // FileOutputStream truncates an existing file, so a rewrite fully replaces the earlier
            // record.
            FileOutputStream(file).use { stream ->
                stream.write(1)
                // Coordinates are written as the raw bit patterns of the doubles, after the
                // version byte.
                StreamWriter.writeLong(stream, address.latitude.toBits(), null)
                StreamWriter.writeLong(stream, address.longitude.toBits(), null)
                // Each optional field is written only when non-null, as its tag byte and then the
                // string, using the same tags the reader's when expects.
                val countryName = address.countryName
                if (countryName != null) {
                    stream.write(5)
                    StreamWriter.writeString(stream, countryName, null)
                }
                val countryCode = address.countryCode
                if (countryCode != null) {
                    stream.write(6)
                    StreamWriter.writeString(stream, countryCode, null)
                }
                val adminArea = address.adminArea
                if (adminArea != null) {
                    stream.write(7)
                    StreamWriter.writeString(stream, adminArea, null)
                }
                val subAdminArea = address.subAdminArea
                if (subAdminArea != null) {
                    stream.write(8)
                    StreamWriter.writeString(stream, subAdminArea, null)
                }
                val locality = address.locality
                if (locality != null) {
                    stream.write(9)
                    StreamWriter.writeString(stream, locality, null)
                }
                val subLocality = address.subLocality
                if (subLocality != null) {
                    stream.write(10)
                    StreamWriter.writeString(stream, subLocality, null)
                }
                val thoroughfare = address.thoroughfare
                if (thoroughfare != null) {
                    stream.write(11)
                    StreamWriter.writeString(stream, thoroughfare, null)
                }
                val subThoroughfare = address.subThoroughfare
                if (subThoroughfare != null) {
                    stream.write(12)
                    StreamWriter.writeString(stream, subThoroughfare, null)
                }
                // Tag 20 is always written. Address.getMaxAddressLineIndex() is −1 when there are
                // no lines, so the count is 0 and no strings follow.
                val lineCount = address.maxAddressLineIndex + 1
                stream.write(20)
                StreamWriter.writeInt(stream, lineCount, null, 6)
                for (i in 0 until lineCount) {
                    // A null line is stored as an empty string, so the reader still finds exactly
                    // count strings.
                    StreamWriter.writeString(stream, address.getAddressLine(i) ?: "", null)
                }
                val postalCode = address.postalCode
                if (postalCode != null) {
                    stream.write(30)
                    StreamWriter.writeString(stream, postalCode, null)
                }
                val featureName = address.featureName
                if (featureName != null) {
                    stream.write(31)
                    StreamWriter.writeString(stream, featureName, null)
                }
                val phone = address.phone
                if (phone != null) {
                    stream.write(40)
                    StreamWriter.writeString(stream, phone, null)
                }
                val url = address.url
                if (url != null) {
                    stream.write(41)
                    StreamWriter.writeString(stream, url, null)
                }
            }
            return true
        } catch (ex: Throwable) {
            // Any I/O error is logged and reported as false; a file already opened may be left
            // partly written.
            Log.e(
                TaskUtils.formatTag("ReverseGeocodingCache"),
                "writeAddressToFile, error occurred while writing address to file: ${file.absoluteFile}",
                ex
            )
            return false
        }
    }

    /**
     * Handles a cancelled media-info lookup by logging it and posting a ManagerRunnable with the
     * key and pending task to the front of the manager's handler queue, ahead of work already
     * queued. getMediaSetInfo differs only in key type, message and the integer passed to
     * ManagerRunnable.
     */
    private fun getMediaInfo(): Any? {
        val mediaManagerImpl = primary as MediaManagerImpl
        val tag = TaskUtils.formatTag(mediaManagerImpl.logTag)
        val mediaKey = secondary as MediaKey
        Log.println(5, tag, "getMediaInfoAsync, getting media info of $mediaKey has been cancelled")
        // tertiary must hold the Task that belongs to this lookup.
        mediaManagerImpl.handler.postAtFrontOfQueue(
            ManagerRunnable(mediaManagerImpl, mediaKey, tertiary as Task<*>, 4)
        )
        return Unit
    }

    /**
     * Media-set counterpart of getMediaInfo: logs the cancellation and posts a front-of-queue
     * ManagerRunnable for the set key and its task.
     */
    private fun getMediaSetInfo(): Any? {
        val mediaManagerImpl = primary as MediaManagerImpl
        val tag = TaskUtils.formatTag(mediaManagerImpl.logTag)
        val mediaSetKey = secondary as MediaSetKey
        Log.println(5, tag, "getMediaSetInfoAsync, getting media set info of $mediaSetKey has been cancelled")
        mediaManagerImpl.handler.postAtFrontOfQueue(
            ManagerRunnable(mediaManagerImpl, mediaSetKey, tertiary as Task<*>, 3)
        )
        return Unit
    }

    /**
     * Saves a media set's JSON state as three strings in order: key type, key id, then the JSON
     * text. A directory that cannot be created throws IOException out of this method; a write
     * failure is logged and the partial file deleted instead of thrown. The trace section closes
     * on every path.
     */
    private fun saveCachedState(): Any? {
        val mediaStateCache = primary as MediaStateCache
        val mediaSetKey = secondary as MediaSetKey
        val state = tertiary as JSONObject
        Trace.beginSection("MSCSS put")

        try {
            val file = mediaStateCache.cacheFileFor(mediaSetKey)
            val directory = mediaStateCache.cacheDir
            // The cache directory is created on demand; failure is the one error this method
            // rethrows.
            if (!directory.exists() && !directory.mkdirs()) {
                Log.println(
                    6,
                    TaskUtils.formatTag("MediaSetCachedStateStore"),
                    "putAsync, unable to create directory '${directory.absolutePath}'"
                )
                throw IOException("Unable to create directory '${directory.absolutePath}'.")
            }
            return try {
                // Writing over the same per-set file each time means the newest state replaces the
                // old one.
                FileOutputStream(file).use { stream ->
                    StreamWriter.writeString(stream, mediaSetKey.type.toString(), null)
                    StreamWriter.writeString(stream, mediaSetKey.id, null)
                    StreamWriter.writeString(stream, state.toString(), null)
                }
            } catch (ex: Throwable) {
                Log.e(
                    TaskUtils.formatTag("MediaSetCachedStateStore"),
                    "putAsync, error occurred while writing cached state of media set $mediaSetKey to '${file.absolutePath}'",
                    ex
                )
                // The half-written file is removed, so a later read finds no entry rather than a
                // truncated one.
                FileUtils.delete(file)
            }
        } finally {
            Trace.endSection()
        }
    }

    /**
     * Makes one frame of a burst group its cover after the change has been stored, updates the
     * changed frames in the source, and returns the burst group as it stands after the update. A
     * missing group or cover throws RuntimeException.
     */
    private fun setCoverMedia(): Any? {
        val mediaStoreSource = primary as MediaStoreMediaSource
        val mediaMap = mediaStoreSource.mediaInfoByKey
        val mediaId = secondary as String
        // A key that is missing or maps to something other than a BurstGroup both count as not
        // found.
        val burstGroup = mediaMap[mediaId] as? BurstGroup
        if (burstGroup == null) {
            Log.println(
                6,
                TaskUtils.formatTag("MediaStoreMediaSource"),
                "setCoverMediaAsync, media $mediaId not found after setting cover"
            )
            throw RuntimeException("Media $mediaId not found after setting cover.")
        }
        // The frames are copied into a pooled list, so edits below do not touch the group's own
        // list; the finally recycles it on every path.
        val frames = ObjectPools.obtainListFrom(burstGroup.frames)
        try {
            val coverKey = tertiary as MediaKey
            // The new cover must be one of the group's frames, matched by key.
            val cover = frames.firstOrNull { (it as MediaInfo2).getKey() == coverKey }
            if (cover == null) {
                Log.println(
                    6,
                    TaskUtils.formatTag("MediaStoreMediaSource"),
                    "setCoverMediaAsync, cover $coverKey in media $mediaId not found after setting cover"
                )
                throw RuntimeException("Cover $coverKey in media $mediaId not found after setting cover.")
            }
            // Keep only the frames whose cover flag changes.
            for (i in frames.size - 1 downTo 0) {
                // The loop runs from the end so removeAt(i) only shifts entries already visited.
                // Frames A (cover), B and C with C as the new cover become [A′ not cover, C′
                // cover]; B is dropped because its flag already matches.
                val info = frames[i] as FaceMediaInfo
                val isCover = info.key == coverKey
                if (info.isCover == isCover) {
                    frames.removeAt(i)
                } else {
                    // Changed frames are replaced by copies with the new flag instead of being
                    // mutated, leaving the stored objects unchanged until the update call.
                    val copy = MediaStoreMediaSource.copyMediaInfo(mediaStoreSource, info, null, 6)
                    (copy as FaceMediaInfo).isCover = isCover
                    frames[i] = copy
                }
            }
            // Only frames whose cover flag actually changed are passed on.
            mediaStoreSource.onMediaInfoAddedOrUpdated(frames, true)
        } finally {
            ObjectPools.recycleList(frames)
        }
        // The group is read again because the update may have replaced the map entry; the returned
        // object is the one found after the update.
        val updatedGroup = mediaMap[mediaId] as? BurstGroup
        if (updatedGroup == null) {
            Log.println(
                6,
                TaskUtils.formatTag("MediaStoreMediaSource"),
                "setCoverMediaAsync, media $mediaId not found after setting cover"
            )
            throw RuntimeException("Media $mediaId not found after setting cover.")
        }
        return updatedGroup
    }

    /**
     * Copies the cached thumbnail of one media item to another's cache path and registers it as
     * the newest entry in the cache's LRU list, evicting the oldest entries to stay within
     * maxBytes. A missing source file, short read, failed file creation or failed write ends the
     * method quietly after logging, except for a missing source, which is not logged.
     */
    private fun cloneThumbnail(): Any? {
        val cache = primary as ThumbnailDecoder
        val sourceMedia = secondary as MediaInfoWithSize
        val targetMedia = tertiary as MediaInfoWithSize
        Trace.beginSection(cache.cloneSection)
        try {
            val sourceFile = File(cache.pathFor(sourceMedia))
            // No cached thumbnail for the source means there is nothing to clone.
            if (!sourceFile.exists()) {
                return Unit
            }
            var length = 0
            val buffer = FileInputStream(sourceFile).use { stream ->
                val channel = stream.channel
                // The stream and its channel share one file position: skip byte 0, read an int
                // from byte 1, then move to that absolute position, so the payload runs from there
                // to the end of the file.
                channel.position(1L)
                channel.position(StreamUtils.readInt(stream, null, 3).toLong())
                // The payload length is the bytes remaining after the offset.
                length = (channel.size() - channel.position()).toInt()
                val currentBuffer = cache.outputBuffer
                // The cache's shared output buffer is reused, and grows to twice the needed size
                // when too small. Needing 10000 bytes with an 8000-byte buffer allocates 20000, so
                // slightly larger later clones reuse it.
                if (currentBuffer == null || currentBuffer.size < length) {
                    cache.outputBuffer = ByteArray(length shl 1)
                }
                // One read call returning fewer than length bytes counts as failure. The return
                // leaves the use block, which still closes the stream.
                if (stream.read(cache.outputBuffer!!) < length) {
                    Log.println(
                        6,
                        TaskUtils.formatTag(cache.logTag),
                        "clone, failed to read raw thumbnail of media ${sourceMedia.mediaKey} from '${sourceFile.absolutePath}'"
                    )
                    return Unit
                }
                cache.outputBuffer!!
            }
            val targetPath = cache.pathFor(targetMedia)
            // Any existing entry for the target path is removed from the path map and unlinked
            // from the LRU list before the new file is created.
            val oldEntry = cache.entriesByPath.remove(targetPath) as FileSnapshot?
            if (oldEntry != null) {
                cache.unlink(oldEntry)
            }
            val targetFile = cache.createCachedFile(targetMedia)
            if (targetFile == null) {
                Log.println(
                    6,
                    TaskUtils.formatTag(cache.logTag),
                    "clone, unable to create file of thumbnail of media ${targetMedia.mediaKey}"
                )
                return Unit
            }
            // A failed write deletes the new file so no unregistered file remains at the target
            // path.
            if (!cache.writeThumbnailToFile(targetFile, targetMedia, buffer, length)) {
                Log.println(
                    6,
                    TaskUtils.formatTag(cache.logTag),
                    "clone, failed to write thumbnail of media ${targetMedia.mediaKey} to file ${targetFile.absolutePath}"
                )
                FileUtils.delete(targetFile)
                return Unit
            }
            val fileLength = targetFile.length()
            // The new file is not yet counted in totalBytes, so the limit subtracts its length.
            // With maxBytes 1000, a 200-byte file and totalBytes 900, the limit is 800, and
            // entries are evicted from lruHead (the earliest added) while totalBytes exceeds 800
            // and entries remain.
            val sizeLimit = cache.maxBytes - fileLength
            // Evict the oldest entries until the new file fits.
            var entry = cache.lruHead
            // Each evicted entry is unlinked and its file deleted; next is read first because
            // unlinking may clear the entry's links.
            while (cache.totalBytes > sizeLimit && entry != null) {
                val next = entry.next
                cache.unlink(entry)
                FileUtils.delete(entry.file)
                entry = next
            }
            // The new entry is appended at the tail. If the list was empty, it also becomes the
            // head.
            val newEntry = FileSnapshot(targetFile)
            val tail = cache.lruTail
            if (tail != null) {
                tail.next = newEntry
                newEntry.previous = cache.lruTail
            }
            if (cache.lruHead == null) {
                cache.lruHead = newEntry
            }
            cache.lruTail = newEntry
            cache.entriesByPath[targetPath] = newEntry
            // The new file's length is added only now, after eviction, so it is counted exactly
            // once.
            cache.totalBytes += fileLength
        } finally {
            Trace.endSection()
        }
        return Unit
    }

    /**
     * Appends a copy of each given face to the face manager's temporary list under a new id,
     * extends the manager's group-id and quality arrays to match, then saves each new face. It
     * returns a pooled list of the faces that were saved, in input order; faces that fail to save
     * are logged and left out.
     */
    private fun copyFaces(): Any? {
        val faceManager = secondary as BeldatecFaceManager
        val targetMedia = tertiary as MediaInfo2
        val faces = primary as PlainList<FaceInfo2>
        val count = faces.size
        // The count-based trace section opened here is closed by Trace.endSection in finally.
        app.util.StringFormatter.beginCountSection(count, "FM copy faces [", "]", "sectionName")
        try {
            faceManager.getLogTag()
            val iterator = faces.iterator()
            while (iterator.hasNext()) {
                val face = iterator.next()
                val faceHolders = faceManager.tempFaces
                // Ids come from nextFaceId, incremented after each face. Starting at 10 with three
                // faces gives ids 10, 11 and 12 and leaves nextFaceId at 13.
                val id = faceManager.nextFaceId++
                faceHolders.add(
                    FaceHolder(face.quality, id, face.groupId, face.baseGroupId, face.presentationTime, face.bounds, face.feature)
                )
            }
            val totalCount = faceManager.tempFaces.size
            val clusterIds = faceManager.groupIds
            // groupIds and scratchFloats are kept exactly as long as tempFaces. A resized array
            // keeps the old prefix and its new slots start at 0.
            if (clusterIds.size != totalCount) {
                val resizedClusterIds = IntArray(totalCount)
                System.arraycopy(clusterIds, 0, resizedClusterIds, 0, min(clusterIds.size, totalCount))
                faceManager.groupIds = resizedClusterIds
            }
            val confidences = faceManager.scratchFloats
            if (confidences.size != totalCount) {
                val resizedConfidences = FloatArray(totalCount)
                System.arraycopy(confidences, 0, resizedConfidences, 0, min(confidences.size, totalCount))
                faceManager.scratchFloats = resizedConfidences
            }
            // The new holders occupy the last count slots. With 5 existing faces and 3 copied,
            // totalCount is 8, and indices 7, 6 and 5 receive each holder's groupId and quality.
            for (i in 0 until count) {
                val index = totalCount - i - 1
                val holder = faceManager.tempFaces[index] as FaceHolder
                faceManager.groupIds[index] = holder.groupId
                faceManager.scratchFloats[index] = holder.quality
            }
            val savedFaces = ObjectPools.obtainList()
            // The same slots 5 to 7 are visited in ascending order. A holder that fails to save
            // stays in tempFaces and is only left out of the returned list.
            for (i in 0 until count) {
                val holder = faceManager.tempFaces[totalCount - count + i] as FaceHolder
                if (faceManager.saveFace(holder)) {
                    savedFaces.add(holder.toFaceInfo())
                } else {
                    Log.println(
                        6,
                        TaskUtils.formatTag(faceManager.getLogTag()),
                        "copyFacesAsync, unable to save face #${holder.id} for media ${targetMedia.getKey()}"
                    )
                }
            }
            // Empty input still returns an empty list from the pool.
            return savedFaces
        } finally {
            Trace.endSection()
        }
    }
}
