package com.taltato.gallery.fragment

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.taltato.gallery.fragment.MediaTransitionCallback
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.activity.EntryActivity
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.media.ThumbnailManagerImpl
import com.taltato.gallery.view.MediaTransitionView
import app.media2.MediaInfo2
import app.media2.MediaKey
import core.ThumbnailCache
import app.media2.ThumbnailManager
import app.media2.ThumbnailSize
import drawables.ThumbnailTransitionDrawable
import drawables.TwoColorDrawable
import extensions.MediaInfoExtensions
import extensions.ThumbnailCacheExtensions
import app.util.ThumbnailDrawables
import extensions.ThumbnailManagerExtensions
import holders.MediaThumbnailViewHolder
import app.gallery.ui.TouchableViewHolder
import interaction.InteractionHandler
import layouts.FilmstripLayout
import model.MediaItem
import app.gallery.filter.SelectionMode
import app.gallery.filter.ViewMode2
import app.property.PropertyKey
import app.task.ScheduledRunnable
import app.collection.LogTags
import app.collection.Logger
import utils.TaskHandle

abstract class MediaGridFragment<TViewModel : MediaGridViewModel> protected constructor() : SelectableMediaListFragment<TViewModel>() {

    companion object {
        val FLAG_SCROLL_SNAP: Long

        val IS_OPENING_FILMSTRIP: PropertyKey<Boolean>

        val TARGET_VIEW_MODE: PropertyKey<ViewMode2?>

        val currentViewMode: PropertyKey<ViewMode2>

        val decelerateInterpolator: DecelerateInterpolator

        val decelerateInterpolatorMild: DecelerateInterpolator
    }

    var deferredTask: ScheduledRunnable? = null
    var filmstripFragment: FilmstripFragment? = null
    var isLayoutPending: Boolean = false
    var gridScale: Float = 0f
    var contentView: View? = null
    var emptyView: View? = null
    var spanCount: Int = 0
    var mediaListContainer: FrameLayout? = null
    var transitioningMediaKey: MediaKey? = null
    var pendingTransitionMediaKey: MediaKey? = null
    var mediaTransitionView: MediaTransitionView? = null
    var transitionProgress: Float = 0f
    var viewModeTransitionStartTime: Long = 0L
    var pendingTransitionTask: ScheduledRunnable? = null
    var isScrollToTopPending: Boolean = false
    val viewModeTransitionTask: ScheduledRunnable
    val itemHeights: IntArray
    val filmstripMediaBounds: Rect
    var layoutTaskHandle: TaskHandle? = null
    val viewModeAnchors: Array<IntArray>
    val viewModeScales: FloatArray
    var gridController: MediaGridController? = null
    val mediaListViews: Array<RecyclerView?>
    val viewModeContainers: Array<View?>
    val mediaTransitionTask: ScheduledRunnable
    var scrollState: Int = 0
    var lastTouchX: Float = 0f
    var lastTouchY: Float = 0f
    val interactionHandler: InteractionHandler
    val updateTask: ScheduledRunnable
    var thumbnailCache: ThumbnailCache? = null

    fun onFilmstripLayoutReady(fragment: FilmstripFragment) {
        // Only acts when a click has queued a transition; without a pending key there is nothing
        // to animate toward.
        val mediaKey = pendingTransitionMediaKey ?: return
        // The filmstrip may report layout readiness for other reasons, so a transition starts only
        // while a grid click is still opening it.
        if (!(getPropertyValue(IS_OPENING_FILMSTRIP) as Boolean)) {
            return
        }
        val transitionView = mediaTransitionView
        // An animation already in flight owns the transition view; starting a second one would
        // restart it from the grid bounds.
        if (transitionView == null || transitionView.isTransitioning) {
            return
        }
        Log.println(Log.DEBUG, LogTags.format(logTag), "onFilmstripLayoutReady, start media transition for $mediaKey")
        val endCallback = MediaTransitionCallback(9, this, mediaKey)
        val targetBounds = filmstripMediaBounds
        // Leaving this block without returning restores the filmstrip without a transition.
        startTransition@ do {
            if (targetBounds.isEmpty) {
                Log.println(Log.WARN, LogTags.format(logTag), "startMediaTransitionTo, empty target bounds")
                break@startTransition
            }
            val targetView = mediaTransitionView
            if (targetView == null) {
                Log.println(Log.WARN, LogTags.format(logTag), "startMediaTransitionTo, media transition view is not presented")
                break@startTransition
            }
            val model = viewModel
            if (model == null) {
                Log.println(Log.ERROR, LogTags.format(logTag), "startMediaTransitionTo, view-model is not bound yet")
                break@startTransition
            }
            val viewMode = getPropertyValue(currentViewMode) as ViewMode2
            if (!MediaGridViewModel.isMediaTransitionSupported(viewMode)) {
                Log.println(
                    Log.WARN, LogTags.format(logTag),
                    "startMediaTransitionTo, cannot start media transitioning in view mode $viewMode"
                )
                break@startTransition
            }
            // The holder is looked up in the current view mode, so the media must still be bound
            // to a visible cell; a scrolled-away item falls through to the fallback.
            val holder = viewModel?.findMediaInfo(mediaKey)?.let {
                findViewHolder(viewMode, MediaInfoMatcher(it, 3), MediaThumbnailViewHolder::class.java)
            } as MediaThumbnailViewHolder?
            if (holder == null) {
                Log.println(
                    Log.WARN, LogTags.format(logTag),
                    "startMediaTransitionTo, cannot find view holder of media $mediaKey in view mode $viewMode"
                )
                break@startTransition
            }
            val mediaBounds = holder.thumbnailBounds
            if (mediaBounds.isEmpty) {
                Log.println(Log.WARN, LogTags.format(logTag), "startMediaTransitionTo, empty media bounds")
                break@startTransition
            }
            // Thumbnail sources are tried from cheapest to most certain: the manager's memory
            // cache, then the large grid cache entry, then whatever bitmap the cell is already
            // showing.
            var thumbnail = ThumbnailManagerExtensions.findThumbnail(
                thumbnailManager, mediaKey, ThumbnailManager.FLAGS_MEMORY_ONLY
            )
            if (thumbnail == null) {
                thumbnail = model.findMediaInfo(mediaKey)?.let {
                    ThumbnailCacheExtensions.getCachedThumbnail(
                        thumbnailCache, it, ThumbnailSize.LARGE_GRID_CELL_OUTER, 1L, 4
                    )
                }
                if (thumbnail == null) {
                    thumbnail = holder.thumbnailView.thumbnail
                }
            }
            val drawable: Drawable
            if (thumbnail != null) {
                if (Logger.isVerboseEnabled) {
                    Log.println(
                        Log.VERBOSE, LogTags.format(logTag),
                        "startMediaTransitionTo, use ${thumbnail.size} thumbnail of media $mediaKey"
                    )
                }
                drawable = ThumbnailTransitionDrawable(
                    ThumbnailDrawables.thumbnailToDrawable(thumbnail, 3), thumbnail.width, thumbnail.height,
                    0.0f, 0.0f, holder.cornerRadius, 0.0f, 88
                )
            } else {
                Log.println(Log.WARN, LogTags.format(logTag), "startMediaTransitionTo, cannot get thumbnail of media $mediaKey")
                val filmstrip = filmstripFragment
                if ((getPropertyValue(IS_OPENING_FILMSTRIP) as Boolean) && filmstrip != null) {
                    val filmstripContext = filmstrip.context
                    // The fallback colour is used when the fragment is detached and no activity
                    // can resolve the resource colour.
                    val startColor = activity?.getColor(2131100583) ?: -7829368
                    var endColor = -7829368
                    if (filmstripContext != null) {
                        val filmstripResources = filmstripContext.resources
                        if (filmstripResources != null) {
                            endColor = filmstripResources.getColor(2131100584, filmstripContext.theme)
                        }
                    }
                    drawable = TwoColorDrawable(startColor, endColor)
                } else {
                    drawable = ColorDrawable(activity?.getColor(2131100583) ?: -7829368)
                }
            }
            Log.println(Log.DEBUG, LogTags.format(logTag), "startMediaTransitionTo, start transitioning of media $mediaKey")
            // Both pending tasks are cancelled before the new key is stored so a stale scheduled
            // transition cannot overwrite transitioningMediaKey.
            pendingTransitionTask?.cancel()
            mediaTransitionTask.cancel()
            transitioningMediaKey = mediaKey
            targetView.visibility = View.VISIBLE
            targetView.startTransition(
                drawable, 0.0f, mediaBounds, 1.0f, targetBounds, resources.getInteger(2131427383),
                decelerateInterpolator, MediaTransitionEndCallback(this, endCallback, mediaKey, 1)
            )
            refreshViews()
            // The source cell is hidden while its image travels, otherwise the thumbnail would
            // appear twice on screen.
            holder.itemView.alpha = 0.0f
            filmstripFragment?.showMediaContent(true)
            // Returning here skips the fallback below; the end callback is responsible for
            // finishing the filmstrip state.
            return
        } while (false)
        filmstripFragment?.let {
            it.showBackground()
            it.showControls()
            it.showMediaContent(true)
        }
        setPropertyValue(IS_OPENING_FILMSTRIP, false)
    }

    /**
     * When the list for the current mode is not created yet, the request is remembered and
     * reported as handled so the caller does not retry.
     */
    final override fun scrollToTop(): Boolean {
        val ordinal = (getPropertyValue(currentViewMode) as ViewMode2).ordinal
        if (mediaListViews[ordinal] != null) {
            return canScrollToTop() && scrollMediaListToTop(FLAG_SCROLL_SNAP)
        }
        Log.println(Log.WARN, LogTags.format(logTag), "scrollToTop, scroll later")
        isScrollToTopPending = true
        return true
    }

    /**
     * The item height per view mode is measured once from a freshly created holder and cached; a
     * cached value of zero or less means not yet measured.
     */
    open fun measureItemHeight(viewMode: ViewMode2, view: RecyclerView?, coverMedia: MediaItem): Int {
        val ordinal = viewMode.ordinal
        val heights = itemHeights
        val cachedHeight = heights[ordinal]
        if (cachedHeight > 0) {
            return cachedHeight
        }
        val holder = createViewHolder(viewMode, view, 3)
        // Both specs are UNSPECIFIED so the item reports its natural height, independent of the
        // RecyclerView's current width.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val itemView = holder.itemView
        itemView.measure(widthSpec, heightSpec)
        val measuredHeight = itemView.measuredHeight
        heights[viewMode.ordinal] = measuredHeight
        return measuredHeight
    }

    /**
     * Does nothing until a target mode is set and the view exists; a start time of zero means the
     * transition is driven externally, for example by a pinch gesture, and progress is only
     * clamped to 0..1.
     */
    fun applyViewModeTransition() {
        val targetMode = getPropertyValue(TARGET_VIEW_MODE) as ViewMode2?
        if (targetMode != null && getPropertyValue(Fragment.IS_VIEW_CREATED) as Boolean) {
            val viewMode = getPropertyValue(currentViewMode) as ViewMode2
            val model = viewModel ?: return
            val startTime = viewModeTransitionStartTime
            var progress = 1.0f
            if (startTime > 0L) {
                // Over 300 ms the remaining distance to 1 is eased; for example, starting at 0.4
                // with 150 ms elapsed, progress is 0.4 plus the eased value of 0.5 times 0.6.
                val elapsed = SystemClock.elapsedRealtime() - viewModeTransitionStartTime
                if (elapsed < 300L) {
                    val startProgress = transitionProgress
                    progress = startProgress +
                        decelerateInterpolatorMild.getInterpolation(elapsed.toFloat() / 300L) * (1 - startProgress)
                }
                // Progress within 0.01 of 1 is treated as finished, so the last frames do not keep
                // rescheduling.
                if (Math.abs(1 - progress) > 0.01) {
                    updateViewModeTransition(this, viewMode, targetMode, model, progress)
                    ScheduledRunnable.schedule(viewModeTransitionTask)
                    return
                }
                Log.println(
                    Log.WARN, LogTags.format(logTag),
                    "applyViewModeTransition, complete transitioning from $viewMode to $targetMode"
                )
                completeViewModeTransition(false)
                return
            }
            updateViewModeTransition(this, viewMode, targetMode, model, Math.max(0.0f, Math.min(1.0f, transitionProgress)))
        }
    }

    open fun onMediaClick(viewMode: ViewMode2, holder: TouchableViewHolder, mediaInfo: MediaInfo2): Boolean {
        Log.println(Log.DEBUG, LogTags.format(logTag), "onMediaClick, media: ${mediaInfo.key}")
        val model = viewModel
        // In selection mode a click only toggles selection and never opens the filmstrip.
        if (model != null && getPropertyValue(SelectableMediaListFragment.SELECTION_MODE) != SelectionMode.NONE) {
            if (model.isMediaSelected(mediaInfo.key)) {
                model.deselectMedia(mediaInfo.key)
                return true
            }
            model.selectMedia(mediaInfo.key)
            return true
        }
        // Each of these guards rejects the click while another navigation is in progress, so only
        // one filmstrip can be opened at a time.
        if (getPropertyValue(IS_OPENING_FILMSTRIP) as Boolean) {
            Log.println(Log.WARN, LogTags.format(logTag), "onMediaClick, opening filmstrip")
            return false
        }
        if (filmstripFragment != null) {
            Log.println(Log.WARN, LogTags.format(logTag), "onMediaClick, filmstrip was opened")
            return false
        }
        val entryActivity = activity as? EntryActivity
        if (entryActivity != null && entryActivity.getPropertyValue(EntryActivity.IS_ENTRY_PAGER_SCROLLING) as Boolean) {
            Log.println(Log.WARN, LogTags.format(logTag), "onMediaClick, viewpager of entry fragments is being scrolled")
            return false
        }
        if (getPropertyValue(Fragment.IS_BACKING) as Boolean) {
            Log.println(Log.WARN, LogTags.format(logTag), "onMediaClick, backing to previous page")
            return false
        }
        var size = MediaInfoExtensions.getDimension(mediaInfo)
        // A missing or non-positive dimension is replaced with a fixed size from resources so the
        // filmstrip bounds can still be computed.
        if (size == null || size.width <= 0 || size.height <= 0) {
            Log.println(
                Log.WARN, LogTags.format(logTag),
                "onMediaClick, dimension of media ${mediaInfo.key} is unavailable, use fake dimension"
            )
            size = Size(resources.getInteger(2131427338), resources.getInteger(2131427337))
        }
        val width = size.width
        val height = size.height
        var calculatedBounds: Rect? = null
        if (width > 0 && height > 0) {
            val baseActivity = activity as? BaseActivity
            if (baseActivity != null) {
                val windowBounds = Rect(
                    0, 0,
                    (baseActivity.getPropertyValue(BaseActivity.WINDOW_WIDTH) as Number).toInt(),
                    (baseActivity.getPropertyValue(BaseActivity.WINDOW_HEIGHT) as Number).toInt()
                )
                val context = requireContext()
                viewModel?.mediaList?.size
                calculatedBounds = FilmstripLayout.calculateMediaBounds(context, windowBounds, width, height)
            }
        }
        // Empty bounds are kept on purpose; onFilmstripLayoutReady treats empty target bounds as a
        // reason to skip the animation.
        val bounds = calculatedBounds ?: run {
            Log.println(Log.WARN, LogTags.format(logTag), "onMediaClick, cannot calculate bounds of media in filmstrip")
            Rect()
        }
        // The flag is set before the filmstrip opens and is cleared on every failure path below.
        setPropertyValue(IS_OPENING_FILMSTRIP, true)
        val key = mediaInfo.key
        val thumbnailHolder = viewModel?.findMediaInfo(key)?.let {
            findViewHolder(getPropertyValue(currentViewMode) as ViewMode2, MediaInfoMatcher(it, 2), MediaThumbnailViewHolder::class.java)
        } as MediaThumbnailViewHolder?
        val holderThumbnail = thumbnailHolder?.thumbnailView?.thumbnail
        val drawable: Drawable? = if (holderThumbnail != null) {
            ThumbnailDrawables.thumbnailToDrawable(holderThumbnail, 3)
        } else {
            val cachedThumbnail = ThumbnailCacheExtensions.getCachedThumbnail(
                thumbnailCache, mediaInfo, ThumbnailSize.SCREEN_INNER, 1L, 4
            )
            if (cachedThumbnail != null) {
                ThumbnailDrawables.thumbnailToDrawable(cachedThumbnail, 3)
            } else {
                val decodedThumbnail = ThumbnailManagerExtensions.peekThumbnail(
                    thumbnailManager, mediaInfo, ThumbnailSize.SCREEN_INNER, ThumbnailManager.FLAGS_MEMORY_ONLY, 4
                )
                if (decodedThumbnail != null) ThumbnailDrawables.imageToDrawable(decodedThumbnail, 3) else null
            }
        }
        // If attaching fails after opening succeeded, the filmstrip is closed again so nothing
        // half-opened remains.
        if (!openFilmstrip(mediaInfo, drawable)) {
            Log.println(Log.ERROR, LogTags.format(logTag), "onMediaClick, failed to open filmstrip")
            setPropertyValue(IS_OPENING_FILMSTRIP, false)
            return false
        }
        if (!attachFilmstrip()) {
            Log.println(Log.ERROR, LogTags.format(logTag), "onMediaClick, failed to attach to filmstrip")
            closeFilmstrip()
            setPropertyValue(IS_OPENING_FILMSTRIP, false)
            return false
        }
        // The filmstrip starts with its background, controls and content hidden; they are shown by
        // the transition end or by the fallback in onFilmstripLayoutReady.
        filmstripFragment?.let { fragment ->
            if (fragment.getPropertyValue(FilmstripFragment.IS_BACKGROUND_VISIBLE) as Boolean) {
                Log.println(Log.DEBUG, LogTags.format(fragment.logTag), "hideBackground")
                fragment.setPropertyValue(FilmstripFragment.IS_BACKGROUND_VISIBLE, false)
            }
            fragment.setControlsVisible(false)
            if (fragment.getPropertyValue(FilmstripFragment.IS_MEDIA_CONTENT_VISIBLE) as Boolean) {
                Log.println(Log.DEBUG, LogTags.format(fragment.logTag), "hideMediaContent")
                fragment.setPropertyValue(FilmstripFragment.IS_MEDIA_CONTENT_VISIBLE, false)
                fragment.setPropertyValue(FilmstripFragment.IS_MEDIA_CONTENT_ENABLED, false)
                fragment.applyToPages(FilmstripPageAction(8))
                fragment.viewPager?.isUserInputEnabled = false
                fragment.mediaContentTask.cancel()
                fragment.pendingMediaContentTask?.cancel()
            }
        }
        val manager = thumbnailManager
        val mediaKey = mediaInfo.key
        val screenSize = ThumbnailSize.SCREEN_INNER
        val promoteFlags = ThumbnailManager.FLAGS_PROMOTE
        val managerImpl = manager as ThumbnailManagerImpl
        val targetMediaInfo = (managerImpl.mediaManagerLazy.value as MediaManagerImpl).getMediaInfo(mediaKey)
        // Promoting an in-memory screen-size thumbnail avoids every decode below; a media unknown
        // to the manager counts as not promoted.
        val promoted = if (targetMediaInfo == null) {
            Log.println(Log.WARN, LogTags.format(managerImpl.logTag), "promoteThumbnailInMemory, media $mediaKey not found")
            false
        } else {
            managerImpl.promoteThumbnailInMemory(targetMediaInfo, screenSize, promoteFlags)
        }
        if (!promoted) {
            // Decode the thumbnails needed for the transition and the filmstrip when none is in memory.
            val ordinal = (getPropertyValue(currentViewMode) as ViewMode2).ordinal
            // View mode ordinals 0, 1, 4 and 5 use large grid cells; the others use the normal
            // grid size.
            val gridSize = if (ordinal != 0 && ordinal != 1 && ordinal != 4 && ordinal != 5) {
                ThumbnailSize.GRID_CELL_OUTER
            } else {
                ThumbnailSize.LARGE_GRID_CELL_OUTER
            }
            val decodeState = z4.i_2(0)
            if (!ThumbnailManagerExtensions.promoteThumbnail(thumbnailManager, mediaInfo, gridSize, promoteFlags, 4)) {
                val largeGridSize = ThumbnailSize.LARGE_GRID_CELL_OUTER
                // The large size is retried only when it differs from the size already tried, and
                // a decode is started only when neither is in memory.
                if (gridSize == largeGridSize ||
                    !ThumbnailManagerExtensions.promoteThumbnail(thumbnailManager, mediaInfo, largeGridSize, promoteFlags, 4)
                ) {
                    if (Logger.isVerboseEnabled) {
                        Log.println(
                            Log.VERBOSE, LogTags.format(logTag),
                            "onMediaClick, start decoding thumbnail of media ${mediaInfo.key} for transitioning"
                        )
                    }
                    ThumbnailManagerExtensions.decodeThumbnail(
                        thumbnailManager, mediaInfo, gridSize, null, ThumbnailManager.FLAGS_DECODE, 12
                    ).addCallback(ThumbnailClickCallback(decodeState, this, mediaInfo, holder, 0))
                }
            }
            if (Logger.isVerboseEnabled) {
                Log.println(
                    Log.VERBOSE, LogTags.format(logTag),
                    "onMediaClick, start decoding thumbnail of media ${mediaInfo.key} for filmstrip"
                )
            }
            val decodeFlags = ThumbnailManager.FLAGS_DECODE
            // The small screen thumbnail and the full screen thumbnail are decoded together, so
            // the filmstrip can show the small one first.
            ThumbnailManagerExtensions.decodeThumbnail(
                thumbnailManager, mediaInfo, ThumbnailSize.SMALL_SCREEN_INNER, null, decodeFlags, 12
            ).addCallback(ThumbnailClickCallback(decodeState, this, mediaInfo, holder, 1))
            ThumbnailManagerExtensions.decodeThumbnail(
                thumbnailManager, mediaInfo, screenSize, null, decodeFlags, 12
            ).addCallback(ThumbnailDecodedCallback(this, mediaInfo, 1))
        }
        // The key and bounds are stored before checking layout readiness because
        // onFilmstripLayoutReady reads both.
        pendingTransitionMediaKey = mediaInfo.key
        filmstripMediaBounds.set(bounds)
        prepareFilmstripTransition()
        val isLayoutReady = filmstripFragment?.getPropertyValue(Fragment.IS_LAYOUT_READY) as Boolean?
        if (isLayoutReady == false) {
            Log.println(Log.DEBUG, LogTags.format(logTag), "onMediaClick, wait for layout of filmstrip becomes ready")
            return true
        }
        if (isLayoutReady == true) {
            onFilmstripLayoutReady(filmstripFragment!!)
            return false
        }
        // A null readiness means no filmstrip fragment is attached, so the pending transition and
        // opening flag are reset.
        Log.println(Log.ERROR, LogTags.format(logTag), "onMediaClick, filmstrip was not attached")
        pendingTransitionMediaKey = null
        setPropertyValue(IS_OPENING_FILMSTRIP, false)
        return false
    }
}
