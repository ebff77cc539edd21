package com.taltato.gallery.fragment

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.collection.ChangeAwareList
import app.collection.TaskUtils
import app.entry.callbacks.PageChangeListener
import app.gallery.filter.ActivationHandle
import app.gallery.ui.BindingHolder
import app.gallery.ui.FilmstripMediaInfoItemViewHolder
import app.gallery.ui.HolderListAdapter
import app.gallery.ui.MediaDetailsState
import app.gallery.ui.MediaViewMode
import app.gallery.ui.PhotoView
import app.media2.MediaInfo
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.media2.MediaThumbnailCache
import app.media2.ThumbnailFactory
import app.media2.ThumbnailSize
import app.media2.ThumbnailSource2
import app.property.PropertyKey
import app.task.CancellationSource
import app.task.ScheduledRunnable
import com.taltato.gallery.R
import com.taltato.gallery.drawable.AnimatablePhotoDrawable
import com.taltato.gallery.lifecycle.FilmstripViewModel
import com.taltato.gallery.view.MediaTransitionView
import navigation.BackPressEvent
import java.util.ArrayDeque

/**
 * Full-screen viewer of a media list: a pager of media views over a background, with the media
 * transition view used when opening from or closing to a grid. The controls (toolbar, thumbnail
 * bar, footer) and the actions on the current media belong to [CommonFilmstripFragment].
 */
abstract class FilmstripFragment(viewModelClass: Class<*>) :
    MediaFragment<FilmstripViewModel>(@Suppress("UNCHECKED_CAST") (viewModelClass as Class<FilmstripViewModel>)) {

    //region -- CONSTANTS --
    companion object {
        /**
         * Whether the controls (toolbar, thumbnail bar, footer) are shown.
         */
        @JvmField
        val areControlsVisible: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "AreControlsVisible", true, 48)
        /**
         * Aliases hold the very same key object, so reading or setting any of them is the same
         * property; the same goes for the aliases below.
         */
        @JvmField
        val IS_CONTROLS_VISIBLE: PropertyKey<Boolean> = areControlsVisible
        @JvmField
        val areControlsVisibleProperty: PropertyKey<Boolean> = areControlsVisible
        @JvmField
        val isFilmstripControlsVisible: PropertyKey<Boolean> = areControlsVisible
        @JvmField
        val filmstripStateKey: PropertyKey<Boolean> = areControlsVisible

        /**
         * While true the media views take no gestures (the media is moving into place).
         */
        @JvmField
        val touchBlockingKey: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "IsTouchBlocked", false, 48)

        /**
         * Alpha of the background behind the media, from 0 to 1.
         */
        @JvmField
        val backgroundAlpha: PropertyKey<Float> = PropertyKey(FilmstripFragment::class.java, "BackgroundAlpha", 1.0f, 56)
        @JvmField
        val backgroundAlphaProperty: PropertyKey<Float> = backgroundAlpha

        @JvmField
        val isBackgroundVisible: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "IsBackgroundVisible", true, 56)
        @JvmField
        val IS_BACKGROUND_VISIBLE: PropertyKey<Boolean> = isBackgroundVisible
        @JvmField
        val isBackgroundVisibleProperty: PropertyKey<Boolean> = isBackgroundVisible

        @JvmField
        val isMediaContentVisible: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "IsMediaContentVisible", true, 56)
        @JvmField
        val IS_MEDIA_CONTENT_VISIBLE: PropertyKey<Boolean> = isMediaContentVisible
        @JvmField
        val isMediaContentVisibleProperty: PropertyKey<Boolean> = isMediaContentVisible

        /**
         * Whether the media views take touches and load their full content.
         */
        @JvmField
        val IS_MEDIA_CONTENT_ENABLED: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "IsMediaContentEnabled", true, 56)

        @JvmField
        val isMediaContentRendered: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "IsMediaContentRendered", false, 48)
        @JvmField
        val IS_MEDIA_CONTENT_RENDERED: PropertyKey<Boolean> = isMediaContentRendered

        @JvmField
        val IS_MEDIA_ANIMATING: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "IsMediaAnimating", false, 48)

        @JvmField
        val mediaDetailsState: PropertyKey<MediaDetailsState> = PropertyKey(FilmstripFragment::class.java, "MediaDetailsState", MediaDetailsState.CLOSED, 56)
        @JvmField
        val MEDIA_DETAILS_STATE: PropertyKey<MediaDetailsState> = mediaDetailsState
        @JvmField
        val mediaDetailsStateProperty: PropertyKey<MediaDetailsState> = mediaDetailsState

        /**
         * Media shown now; mirrors the view model's current media.
         */
        @JvmField
        val currentMediaInfo: PropertyKey<MediaInfo2?> = PropertyKey(FilmstripFragment::class.java, "CurrentMediaInfo", null, 48)

        /**
         * Number of media in the filmstrip; mirrors the view model's media count.
         */
        @JvmField
        val mediaCount: PropertyKey<Int> = PropertyKey(FilmstripFragment::class.java, "MediaCount", 0, 48)

        /**
         * Thumbnails of the opening grid, used before the filmstrip has its own.
         */
        @JvmField
        val fallbackThumbnailCache: PropertyKey<ThumbnailFactory?> = PropertyKey(FilmstripFragment::class.java, "FallbackThumbnailCache", null, 56)

        /**
         * Media to show first; handed to the view model when it is bound.
         */
        @JvmField
        val initialMediaKey: PropertyKey<MediaKey?> = PropertyKey(FilmstripFragment::class.java, "InitialMediaKey", null, 56)
        @JvmField
        val initialMediaProperty: PropertyKey<MediaKey?> = initialMediaKey

        /**
         * Drawable of the initial media taken from the opening grid.
         */
        @JvmField
        val initialMediaContent: PropertyKey<Drawable?> = PropertyKey(FilmstripFragment::class.java, "InitialMediaContent", null, 56)

        @JvmField
        val isHdrMediaContent: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "IsHdrMediaContent", false, 56)
        @JvmField
        val isHdrMediaContentProperty: PropertyKey<Boolean> = isHdrMediaContent

        @JvmField
        val isScrollingMediaViewPager: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "IsScrollingMediaViewPager", false, 48)
        @JvmField
        val isUserScrollingMediaViewPager: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "IsUserScrollingMediaViewPager", false, 56)

        @JvmField
        val isVideoPlaying: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "IsVideoPlaying", false, 56)
        @JvmField
        val isVideoPlayingProperty: PropertyKey<Boolean> = isVideoPlaying

        /**
         * Bounds of the current media on screen, used by the grid when the filmstrip closes.
         */
        @JvmField
        val mediaDisplayBounds: PropertyKey<Rect?> = PropertyKey(FilmstripFragment::class.java, "MediaDisplayBounds", null, 48)

        @JvmField
        val menuItemsEnabledProperty: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "AreMenuItemsEnabled", true, 48)
        @JvmField
        val menuItemsBlockedProperty: PropertyKey<Boolean> = PropertyKey(FilmstripFragment::class.java, "AreMenuItemsBlocked", false, 48)

        /**
         * Cancellation sources returned by finished loads, reused for later ones.
         */
        @JvmField
        val loadEntryPool: ArrayDeque<Any> = ArrayDeque()

        /**
         * Shared by every instance; a DecelerateInterpolator holds only its factor, so one object
         * serves all animations.
         */
        @JvmField
        val smoothScrollInterpolator = DecelerateInterpolator()
        @JvmField
        val gentleDecelerateInterpolator = DecelerateInterpolator(1.5f)
        @JvmField
        val strongDecelerateInterpolator = DecelerateInterpolator(2.5f)

        /**
         * Holder of the pager of [fragment] that the predicate picks, if it is of [holderClass].
         */
        @JvmStatic
        fun <T : BindingHolder> getViewHolderOrNull(
            fragment: FilmstripFragment,
            predicate: (BindingHolder) -> Boolean,
            holderClass: Class<T>
        ): T? = fragment.getViewHolderOrNull(predicate, holderClass)

        /**
         * Detaches the adapter of a media pager and closes it.
         */
        @JvmStatic
        fun closeViewPager(viewPager: ViewPager2) {
            // The adapter is read before the pager drops it; an adapter that is not a
            // HolderListAdapter is only detached, not closed.
            val adapter = viewPager.adapter
            viewPager.adapter = null
            (adapter as? HolderListAdapter)?.close()
        }

        /**
         * Moves the pager to the view model's current position after the layout pass.
         */
        @JvmStatic
        fun runAutoScrollTask(fragment: FilmstripFragment) {
            // While this task is scheduled, onMediaViewPagerPageSelected ignores page selections.
            fragment.mediaPositionTask.postIfAbsent(0L)
        }
    }
    //endregion


    //region -- FIELDS --
    @JvmField var mediaViewPager: ViewPager2? = null
    @JvmField var mediaTransitionView: MediaTransitionView? = null
    @JvmField var backgroundView: View? = null
    @JvmField var videoPlayedMediaKey: MediaKey? = null
    @JvmField var invalidMediaToast: Toast? = null
    @JvmField var isInvalidMediaToastShown = false
    @JvmField var isMediaLoading = false
    @JvmField var pendingSwitchMedia: MediaKey? = null
    /** Activation held on the view model while the current media is being deleted or restored. */
    @JvmField var deleteMediaHandle: ActivationHandle? = null
    @JvmField var restoreMediaHandle: ActivationHandle? = null
    @JvmField var mediaScrollState = 0
    @JvmField var mediaScrollDirection = 0
    @JvmField var lastMediaViewPagerScrollDirection = 0
    private var pageChangeListener: PageChangeListener? = null
    @JvmField val mediaLoadTasks = LongSparseArray<Any>()
    @JvmField val thumbnailLoadTasks = LongSparseArray<Any>()

    /**
     * Each task wraps FilmstripActions with its own kind; kind 3 is also run directly by
     * stopScrollingMedia, 0 by playVideo and 7 by startTransition.
     */
    @JvmField val invalidMediaToastTask = ScheduledRunnable(this, FilmstripActions(this, 10))
    @JvmField val mediaRenderedTask = ScheduledRunnable(this, FilmstripActions(this, 8))
    @JvmField val mediaContentTask = ScheduledRunnable(this, FilmstripActions(this, 6))
    /**
     * Nullable vars, and every use goes through ?., so setting one to null turns its scheduling
     * and cancelling into no-ops.
     */
    @JvmField var pendingMediaContentTask: ScheduledRunnable? = ScheduledRunnable(this, FilmstripActions(this, 9))
    @JvmField var mediaScrollTimeoutTask: ScheduledRunnable? = ScheduledRunnable(this, FilmstripActions(this, 3))
    @JvmField val mediaPositionTask = ScheduledRunnable(this, FilmstripActions(this, 1))
    @JvmField val userScrollingTimeoutTask = ScheduledRunnable(this, FilmstripActions(this, 5))
    @JvmField val controlsHidingTask = ScheduledRunnable(this, FilmstripActions(this, 4))
    @JvmField val videoAutoPlayTask = ScheduledRunnable(this, FilmstripActions(this, 11))
    //endregion


    //region -- PROPERTIES --
    /**
     * Title of the screen: the name of the current media.
     */
    open val title: String
        get() = (getPropertyValue(currentMediaInfo) as MediaInfo2?)?.title ?: ""

    /**
     * Id given to the root view of the filmstrip.
     */
    open val layoutResId: Int = View.NO_ID

    /**
     * The pager, under the name the grid uses.
     */
    val viewPager: ViewPager2?
        get() = mediaViewPager
    //endregion


    //region -- VIEW MODEL --
    fun getFilmstripViewModel(): FilmstripViewModel? = viewModel as FilmstripViewModel?

    /**
     * Binds the filmstrip view model; subclasses bind their own keys around it.
     */
    override fun bindViewModel(viewModel: FilmstripViewModel) {
        // Delegates to the open bindFilmstripViewModel, so subclasses override that method rather
        // than this one.
        bindFilmstripViewModel(viewModel)
    }

    fun setupFilmstripViewModel(viewModel: FilmstripViewModel) = bindFilmstripViewModel(viewModel)

    /**
     * Takes the view model and observes what the filmstrip shows of it.
     */
    open fun bindFilmstripViewModel(viewModel: FilmstripViewModel) {
        // This must stay super.bindViewModel; calling bindViewModel would come back to this
        // class's override and loop.
        super.bindViewModel(viewModel)
        observeViewModel(viewModel)
        // hand the initial media to the view model, or adopt the one it already has
        val initialKey = getPropertyValue(initialMediaKey) as MediaKey?
        if (initialKey != null) viewModel.setPropertyValue(FilmstripViewModel.initialMediaKey, initialKey)
        else setPropertyValue(initialMediaKey, viewModel.getProperty(FilmstripViewModel.initialMediaKey))
        // These keys then follow the view model, so currentMediaInfo and mediaCount here are
        // read-only mirrors.
        Fragment.bindProperty(this, viewModel, FilmstripViewModel.currentMediaInfo, currentMediaInfo)
        Fragment.bindProperty(this, viewModel, FilmstripViewModel.mediaCount, mediaCount)
        // The observer is closed with the fragment through addCloseable; the new value is cast to
        // Int, so the view model's position must never be null.
        addCloseable(viewModel.getPropertyObserver(FilmstripViewModel.currentMediaPosition) { _: Any?, _: Any?, _: Any?, newValue: Any? ->
            onCurrentPositionChanged(viewModel.getProperty(FilmstripViewModel.displayMediaList), newValue as Int)
        })
    }
    //endregion


    //region -- VIEW --
    open fun getMediaViewPagerId(): Int = R.id.media_list_container

    /**
     * Child order is drawing order: background at the bottom, the pager over it, and the
     * transition view on top, hidden until a transition runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val context = requireContext()
        val root = FrameLayout(context)
        root.id = layoutResId
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val background = View(context)
        background.setBackgroundColor(context.getColor(R.color.filmstrip_background))
        root.addView(background, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val pager = ViewPager2(context)
        pager.id = getMediaViewPagerId()
        root.addView(pager, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val transitionView = MediaTransitionView(context, context.resources.getLayout(R.layout.media_item_view_holder_photo_book))
        transitionView.visibility = View.GONE
        root.addView(transitionView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        backgroundView = background
        mediaTransitionView = transitionView
        // The pager is not stored here; onViewCreated finds it by getMediaViewPagerId(), so a
        // subclass layout must give it that id.
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies the current values now, because setValue changed no views while they did not
        // exist.
        backgroundView?.alpha = getPropertyValue(backgroundAlpha) as Float
        backgroundView?.visibility = if (getPropertyValue(isBackgroundVisible) as Boolean) View.VISIBLE else View.INVISIBLE
        // Another layout may lack the field; the transition view is then looked for among the
        // root's direct children only.
        if (mediaTransitionView == null) mediaTransitionView = (view as? ViewGroup)?.let { findTransitionView(it) }
        val pager = view.findViewById<ViewPager2>(getMediaViewPagerId())
        mediaViewPager = pager
        val viewModel = getFilmstripViewModel()
        // Without a view model the pager is left with no adapter.
        if (pager != null && viewModel != null) {
            // Keeps one neighbour page on each side laid out besides the current one.
            pager.offscreenPageLimit = 1
            setupMediaViewPager(viewModel.getProperty(FilmstripViewModel.displayMediaList), pager)
        }
    }

    private fun findTransitionView(root: ViewGroup): MediaTransitionView? {
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            if (child is MediaTransitionView) return child
        }
        return null
    }

    override fun onDestroyView() {
        mediaTransitionView?.cancelTransition()
        // The page listener is removed before the adapter is closed, so no page callback reaches a
        // closing adapter.
        mediaViewPager?.let { pager ->
            pageChangeListener?.let { pager.unregisterOnPageChangeCallback(it) }
            closeViewPager(pager)
        }
        pageChangeListener = null
        mediaViewPager = null
        mediaTransitionView = null
        backgroundView = null
        // Every scheduled task is cancelled, so none runs against the views just released.
        invalidMediaToastTask.cancel()
        mediaRenderedTask.cancel()
        mediaContentTask.cancel()
        pendingMediaContentTask?.cancel()
        mediaScrollTimeoutTask?.cancel()
        mediaPositionTask.cancel()
        userScrollingTimeoutTask.cancel()
        controlsHidingTask.cancel()
        videoAutoPlayTask.cancel()
        invalidMediaToast?.cancel()
        invalidMediaToast = null
        super.onDestroyView()
    }

    override fun onDetach() {
        // stop the loads still running
        cancelLoads(mediaLoadTasks)
        cancelLoads(thumbnailLoadTasks)
        // Handles are cleared after closing, so a later detach doesn't close them twice.
        deleteMediaHandle?.close()
        deleteMediaHandle = null
        restoreMediaHandle?.close()
        restoreMediaHandle = null
        super.onDetach()
    }

    private fun cancelLoads(tasks: LongSparseArray<Any>) {
        // Entries that are not a CancellationSource are only dropped by clear(), never cancelled.
        for (i in 0 until tasks.size()) (tasks.valueAt(i) as? CancellationSource)?.cancel()
        tasks.clear()
    }

    /**
     * Puts the media list into the pager, on the view model's current position.
     */
    open fun setupMediaViewPager(mediaList: ChangeAwareList<*>, viewPager: ViewPager2) {
        // Each call builds a fresh adapter over the given list.
        viewPager.adapter = FilmstripAdapter(this, mediaList)
        // one page listener per pager, also when the list is replaced
        pageChangeListener?.let { viewPager.unregisterOnPageChangeCallback(it) }
        val listener = PageChangeListener(this, viewPager, 1)
        viewPager.registerOnPageChangeCallback(listener)
        pageChangeListener = listener
        // The position is -1 with no view model, and negative positions leave the pager where it
        // is; false jumps without animating past the pages between.
        val position = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaPosition) ?: -1
        if (position >= 0) viewPager.setCurrentItem(position, false)
        // Swipe paging reflects the state at setup; later changes must set isUserInputEnabled
        // again, as showMediaContent does.
        viewPager.isUserInputEnabled = isUserInputEnabled()
    }
    //endregion


    //region -- VIEW HOLDERS --
    private fun pagerAdapter(): HolderListAdapter? = mediaViewPager?.adapter as? HolderListAdapter

    /**
     * Bound holder of the pager that the predicate picks, if it is of [holderClass].
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : BindingHolder> getViewHolderOrNull(predicate: (BindingHolder) -> Boolean, holderClass: Class<T>): T? {
        // Null when there is no adapter, no holder matches, or the match is of another class.
        val holder = pagerAdapter()?.findHolder(predicate) ?: return null
        return if (holderClass.isInstance(holder)) holder as T else null
    }

    /**
     * Runs the action on every bound holder of the pager.
     */
    fun performOnViewHolders(action: Function1<*, *>) {
        pagerAdapter()?.forEachHolder(action)
    }

    fun isCurrentMedia(media: Any?): Boolean {
        val current = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaInfo) ?: return false
        val key = (media as? MediaInfo2)?.key ?: return false
        // Compared by key, not by object, so a reloaded MediaInfo2 of the same media still counts
        // as current.
        return key == current.key
    }

    fun isCurrentHolder(holder: RecyclerView.ViewHolder): Boolean =
        holder is BindingHolder && isCurrentMedia(holder.element)

    /**
     * Stable id of a pager item.
     */
    fun getMediaId(item: Any?): Long = (item as? MediaInfo2)?.key?.hashCode()?.toLong() ?: RecyclerView.NO_ID

    /**
     * Called for every holder the pager adapter binds.
     */
    open fun onBindViewHolder(holder: BindingHolder, item: Any?, rebinding: Boolean) {
        // Holders and items of other types are left alone.
        val mediaHolder = holder as? FilmstripMediaInfoItemViewHolder ?: return
        val media = item as? MediaInfo2 ?: return
        // The same holder action kind 0 that showMediaContent applies to every page.
        FilmstripHolderAction(this, 0).invoke(mediaHolder)
        showInitialContent(mediaHolder, media)
        if (isCurrentMedia(media)) {
            // Rendering of the current media starts over on each bind. A first bind arms a 3 s
            // fallback, which setValue cancels once isMediaContentRendered turns true.
            putPropertyValue(isMediaContentRendered, false)
            if (!rebinding) pendingMediaContentTask?.schedule(3000L)
        }
    }

    /**
     * The initial media shows the drawable it was opened from until its own decode arrives.
     */
    private fun showInitialContent(holder: FilmstripMediaInfoItemViewHolder, media: MediaInfo2) {
        // Does nothing unless a drawable was handed over, and then applies only to the page of
        // initialMediaKey.
        val content = getPropertyValue(initialMediaContent) as Drawable? ?: return
        if (media.key == getPropertyValue(initialMediaKey)) holder.setInitialContent(content)
    }

    /**
     * Hands over, before the fragment is added, the drawable of the cell the filmstrip is opened
     * from and the thumbnail cache of the screen that opens it: the drawable stands for the
     * initial media until its decode arrives, the cache serves thumbnails not decoded here yet.
     */
    /**
     * Thumbnails already decoded for the media shown, without decoding on the caller's thread.
     */
    @JvmField val mediaSourceProvider: ThumbnailFactory = ThumbnailFactory { mediaInfo, size, generation ->
        peekThumbnail(mediaInfo, size, generation)
    }

    /**
     * A decoded thumbnail of the media, if one is at hand: here the opener's cache.
     */
    open fun peekThumbnail(mediaInfo: MediaInfo2, size: ThumbnailSize, generation: Long): ThumbnailSource2? =
        (getPropertyValue(fallbackThumbnailCache) as ThumbnailFactory?)?.createThumbnail(mediaInfo, size, generation)

    /**
     * If set after the pages are bound, setValue pushes the drawable to a bound holder of the
     * initial media.
     */
    fun setInitialThumbnail(thumbnail: Drawable?, thumbnailCache: MediaThumbnailCache?) {
        setPropertyValue(initialMediaContent, thumbnail)
        setPropertyValue(fallbackThumbnailCache, thumbnailCache)
    }

    abstract fun setupMediaView(holder: FilmstripMediaInfoItemViewHolder, mediaInfo: MediaInfo2, mediaViewMode: MediaViewMode)

    abstract fun updateMediaViewLayout(
        holder: FilmstripMediaInfoItemViewHolder, mediaInfo: MediaInfo2,
        containerWidth: Int, containerHeight: Int, bottomControlContainerHeight: Int, statusBarInsetHeight: Int
    )
    //endregion


    //region -- STATE --
    open fun isMediaContentEnabled(): Boolean = getPropertyValue(IS_MEDIA_CONTENT_ENABLED) as Boolean

    /**
     * Paging by swipe is allowed while the content is shown and enabled and the details panel is
     * closed.
     */
    open fun isUserInputEnabled(): Boolean =
        isMediaContentEnabled() && getPropertyValue(isMediaContentVisible) as Boolean
                && getPropertyValue(mediaDetailsState) == MediaDetailsState.CLOSED

    /**
     * Whether the filmstrip is shown in front: started, with its content visible and not going
     * back.
     */
    fun isFilmstripDisplayed(): Boolean =
        getPropertyValue(Fragment.startedProperty) as Boolean
                && getPropertyValue(isMediaContentVisible) as Boolean
                && !(getPropertyValue(Fragment.backingToPreviousPageProperty) as Boolean)

    open fun supportsThumbnailBar(): Boolean = true

    fun setLastMediaViewPagerScrollDirection(direction: Int) {
        lastMediaViewPagerScrollDirection = direction
    }

    /**
     * Stops a running scroll of the pager; true if one was stopped.
     */
    fun stopScrollingMedia(): Boolean {
        // With no pager or an idle one there is nothing to stop.
        val pager = mediaViewPager ?: return false
        if (pager.scrollState == ViewPager2.SCROLL_STATE_IDLE) return false
        // Kind 3 is the same action that mediaScrollTimeoutTask runs.
        FilmstripActions(this, 3).run()
        return true
    }
    //endregion


    //region -- CONTROLS --
    /**
     * True while the controls' property is being set here; its observer's echo is then ignored.
     */
    protected var applyingControlsVisibility = false

    /**
     * A pending auto-hide is dropped first. The flag brackets the property change so its observer
     * can tell it from other changes, and finally clears it even if an observer throws.
     */
    open fun showControls(animate: Boolean = false) {
        controlsHidingTask.cancel()
        applyingControlsVisibility = true
        try {
            putPropertyValue(areControlsVisible, true)
        } finally {
            applyingControlsVisibility = false
        }
    }

    /**
     * Same as showControls with the opposite value; the pending auto-hide is dropped as well.
     */
    open fun hideControls(animate: Boolean = false) {
        controlsHidingTask.cancel()
        applyingControlsVisibility = true
        try {
            putPropertyValue(areControlsVisible, false)
        } finally {
            applyingControlsVisibility = false
        }
    }

    fun setControlsVisible(visible: Boolean) {
        if (visible) showControls(false) else hideControls(false)
    }

    fun showBackground() {
        // Visibility is set only when it changes, while alpha goes back to opaque on every call.
        if (!(getPropertyValue(isBackgroundVisible) as Boolean)) {
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "showBackground")
            setPropertyValue(isBackgroundVisible, true)
        }
        setPropertyValue(backgroundAlpha, 1.0f)
    }

    /**
     * Shows and enables the media content; the grid calls it when its opening transition ends.
     */
    fun showMediaContent(animate: Boolean = false) {
        // The early return means enabling, the page action and both tasks run once per
        // hide-and-show cycle.
        if (getPropertyValue(isMediaContentVisible) as Boolean) return
        Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "showMediaContent, animate: $animate")
        setPropertyValue(isMediaContentVisible, true)
        setPropertyValue(IS_MEDIA_CONTENT_ENABLED, true)
        applyToPages(FilmstripHolderAction(this, 0))
        // Visibility is part of isUserInputEnabled, so swipe paging is re-evaluated here.
        mediaViewPager?.isUserInputEnabled = isUserInputEnabled()
        // The content task is posted now; the pending-content task fires after 3 s unless
        // rendering finishes first.
        mediaContentTask.postIfAbsent(0L)
        pendingMediaContentTask?.schedule(3000L)
    }

    fun applyToPages(action: Function1<*, *>) = performOnViewHolders(action)
    //endregion


    //region -- MEDIA --
    open fun canPlayVideoAutomatically(): Boolean =
        isFilmstripDisplayed() && getPropertyValue(Fragment.resumedProperty) as Boolean

    fun playVideo() {
        FilmstripActions(this, 0).run()
    }

    /**
     * Starts the video of the current media after the delay, unless it was played already.
     */
    fun playVideoAutomatically(delayMillis: Long) {
        videoAutoPlayTask.schedule(delayMillis)
    }

    /**
     * Starts the animation (animated image, motion photo) of the current media when its content
     * is shown.
     */
    fun startAnimationAutomatically() {
        // Nothing starts without a current media, with the content hidden, or without a bound
        // holder showing a PhotoView.
        val current = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaInfo) ?: return
        if (!(getPropertyValue(isMediaContentVisible) as Boolean)) return
        val holder = getViewHolderOrNull({ it.element == current }, FilmstripMediaInfoItemViewHolder::class.java) ?: return
        val photo = (holder.mediaView.mediaPresenter as? PhotoView)?.photoDrawable ?: return
        if (photo.originalContent is AnimatablePhotoDrawable) photo.startAnimation()
        else if (current.mimeType == "image/gif" || current.mimeType == "image/webp") {
            // started once the animated original is decoded
            photo.pendingAnimationStart = true
            photo.invalidateSelf()
        }
    }

    /**
     * Pre-decodes thumbnails of the media around the position.
     */
    abstract fun onMediaListChanged(mediaList: ChangeAwareList<*>, position: Int)

    /**
     * Touch on the current media; true when the filmstrip takes it.
     */
    open fun onMediaTouch(media: Any, event: MotionEvent): Boolean {
        // a touch while the media is moving into place is taken, so it doesn't reach the pager
        val transitionView = mediaTransitionView
        // Also false when there is no transition view, so the touch goes on.
        return transitionView != null && transitionView.isTransitioning
    }

    /**
     * Taken only in FIT_INNER mode with the details panel closed.
     */
    open fun onMediaTouchEvent(holder: FilmstripMediaInfoItemViewHolder, mediaInfo: MediaInfo2, e2: MotionEvent): Boolean =
        holder.mediaView.viewMode == MediaViewMode.FIT_INNER && getPropertyValue(mediaDetailsState) == MediaDetailsState.CLOSED

    /**
     * Fling at an edge of the media; a downward fling from the top edge goes back.
     */
    open fun onFlingOnEdgeOfMedia(
        holder: FilmstripMediaInfoItemViewHolder, mediaInfo: MediaInfo2, velocityX: Float, velocityY: Float,
        edgeLeftTriggered: Boolean, edgeRightTriggered: Boolean, edgeTopTriggered: Boolean, edgeBottomTriggered: Boolean
    ): Boolean {
        if (!isCurrentMedia(mediaInfo)) return false
        // Needs a downward fling (positive velocityY) that is more vertical than horizontal. A
        // sideways fling that also hit the top edge falls through to the side check.
        if (edgeTopTriggered && velocityY > 0 && Math.abs(velocityY) > Math.abs(velocityX)) {
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onFlingOnEdgeOfMedia, back to previous page")
            return Fragment.requestBackToPreviousPage(this)
        }
        // a zoomed media flung past its side edge moves the pager to the neighbour on that side
        val pager = mediaViewPager ?: return false
        val count = pager.adapter?.itemCount ?: 0
        // In RTL the items run right to left, so the sign of the step flips.
        val rtl = pager.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val step = when {
            // Flinging right (velocityX > 0) at the left edge goes to the previous item in LTR and
            // the next in RTL.
            edgeLeftTriggered && velocityX > 0 -> if (rtl) 1 else -1
            edgeRightTriggered && velocityX < 0 -> if (rtl) -1 else 1
            else -> return false
        }
        val target = pager.currentItem + step
        // Past either end there is no neighbour, and the fling is not taken.
        if (target !in 0 until count) return false
        // The direction is recorded before the move, so code reacting to the page change can read
        // it.
        setLastMediaViewPagerScrollDirection(step)
        pager.setCurrentItem(target, true)
        return true
    }

    fun onItemSwipe(
        holder: FilmstripMediaInfoItemViewHolder, mediaInfo: MediaInfo2, velocityX: Float, velocityY: Float,
        edgeLeftTriggered: Boolean, edgeRightTriggered: Boolean, edgeTopTriggered: Boolean, edgeBottomTriggered: Boolean
    ): Boolean = onFlingOnEdgeOfMedia(holder, mediaInfo, velocityX, velocityY, edgeLeftTriggered, edgeRightTriggered, edgeTopTriggered, edgeBottomTriggered)

    /**
     * Initial media was found by the view model at the position.
     */
    open fun onInitialMediaFound(mediaKey: MediaKey, position: Int) {
        Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onInitialMediaFound, media: $mediaKey, position: $position")
        val pager = mediaViewPager ?: return
        // Jumps without animation; nothing happens if the pager is already there.
        if (pager.currentItem != position) pager.setCurrentItem(position, false)
    }

    /**
     * Switches the pager to the position (posted when awaited media was added to the list).
     */
    fun switchToMedia(position: Int) {
        val pager = mediaViewPager ?: return
        val count = pager.adapter?.itemCount ?: 0
        // Positions outside the adapter's range are ignored.
        if (position in 0 until count) pager.setCurrentItem(position, false)
    }

    /**
     * Current position of the view model changed.
     */
    open fun onCurrentPositionChanged(mediaList: ChangeAwareList<*>, position: Int) {
        val pager = mediaViewPager ?: return
        // A negative position means none. The move is posted instead of applied now, and page
        // selections are ignored until it runs.
        if (position >= 0 && pager.currentItem != position) mediaPositionTask.postIfAbsent(0L)
    }

    /**
     * The pager moved from the old position to the new one.
     */
    open fun onMediaPageChanged(mediaList: ChangeAwareList<*>, newPos: Int, oldPos: Int) {
        // Resets the per-page state: pending autoplay, the toast flag, the render flag and the HDR
        // flag.
        videoAutoPlayTask.cancel()
        isInvalidMediaToastShown = false
        putPropertyValue(isMediaContentRendered, false)
        putPropertyValue(isHdrMediaContent, false)
        mediaRenderedTask.cancel()
    }

    fun onMediaViewPagerPageSelected(viewPager: ViewPager2, position: Int) {
        // the pager is yet to move to the view model's position (media added before it): its page is stale
        if (mediaPositionTask.isScheduled()) return
        val viewModel = getFilmstripViewModel() ?: return
        val list = viewModel.getProperty(FilmstripViewModel.displayMediaList)
        val oldPosition = viewModel.getProperty(FilmstripViewModel.currentMediaPosition)
        // Written only when it differs, so the position observer doesn't fire for nothing;
        // onMediaPageChanged runs either way.
        if (oldPosition != position) viewModel.setPropertyValue(FilmstripViewModel.currentMediaPosition, position)
        onMediaPageChanged(list, position, oldPosition)
    }

    open fun onMediaViewPagerPageScrollStateChanged(viewPager: ViewPager2, state: Int) {
        // Dragging and settling both count as scrolling.
        val scrolling = state != ViewPager2.SCROLL_STATE_IDLE
        putPropertyValue(isScrollingMediaViewPager, scrolling)
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            userScrollingTimeoutTask.cancel()
            // A new drag cancels the pending user-scrolling timeout, which is rescheduled 300 ms
            // after every return to idle.
            putPropertyValue(isUserScrollingMediaViewPager, true)
        } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
            mediaScrollTimeoutTask?.cancel()
            userScrollingTimeoutTask.schedule(300L)
            // Every return to idle reschedules autoplay 300 ms later.
            videoAutoPlayTask.schedule(300L)
        }
    }

    /**
     * Hides the pager content before the opening transition of the current media.
     */
    fun prepareTransition() {
        // Touches are blocked first; startTransition lifts the block.
        putPropertyValue(touchBlockingKey, true)
        // setValue hides the pager on this change, and the next line hides it directly too,
        // whether or not the value changed.
        setPropertyValue(isMediaContentVisible, false)
        mediaViewPager?.visibility = View.INVISIBLE
    }

    /**
     * Shows the background, the controls and the pager content when the opening transition is
     * done (as the grid's fallback without a transition does).
     */
    fun startTransition() {
        putPropertyValue(touchBlockingKey, false)
        showBackground()
        showControls()
        // Made visible directly, because showMediaContent returns early when the content property
        // is already true.
        mediaViewPager?.visibility = View.VISIBLE
        showMediaContent(true)
        FilmstripActions(this, 7).run()
    }
    //endregion


    //region -- PROPERTIES AND BACK --
    /**
     * Applies a change of a property of this fragment to the views.
     */
    override fun setValue(property: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        // Base handling runs first, then this fragment's views follow.
        super.setValue(property, oldValue, newValue)
        when (property) {
            // Without its background the filmstrip shows the screen under it (the grid's media transition).
            isBackgroundVisible -> { backgroundView?.visibility = if (newValue == true) View.VISIBLE else View.INVISIBLE; putPropertyValue(Fragment.translucentProperty, newValue != true) }
            // A value that is not a Float falls back to opaque.
            backgroundAlpha -> backgroundView?.alpha = (newValue as? Float) ?: 1.0f
            isMediaContentVisible -> mediaViewPager?.visibility = if (newValue == true) View.VISIBLE else View.INVISIBLE
            // Once the media is rendered, the 3 s pending-content fallback is no longer needed.
            isMediaContentRendered -> if (newValue == true) pendingMediaContentTask?.cancel()
            // Only a bound holder of the initial media gets the drawable now; pages bound later
            // pick it up in onBindViewHolder.
            initialMediaContent -> {
                val media = getPropertyValue(initialMediaKey) as MediaKey?
                val holder = if (newValue != null && media != null) getViewHolderOrNull({ (it.element as? MediaInfo2)?.key == media }, FilmstripMediaInfoItemViewHolder::class.java) else null
                if (holder != null) showInitialContent(holder, holder.element as MediaInfo2)
            }
            // Playback with the controls shown hides them after 3 s; showControls and hideControls
            // cancel that.
            isVideoPlaying -> if (newValue == true && getPropertyValue(areControlsVisible) as Boolean) controlsHidingTask.schedule(3000L)
        }
    }

    override fun onAuthenticationCompleted(succeeded: Boolean) {
        super.onAuthenticationCompleted(succeeded)
        onAuthStateChanged(succeeded)
    }

    /**
     * Failed authentication pauses the media and hides the controls.
     */
    open fun onAuthStateChanged(authenticated: Boolean) {
        // A successful authentication changes nothing here.
        if (!authenticated) {
            videoAutoPlayTask.cancel()
            hideControls(false)
        }
    }

    override fun onBackPressed(): Boolean = onBackPressed(BackPressEvent.BACK_PRESSED)

    /**
     * An open details panel is closed first; otherwise the filmstrip goes back.
     */
    fun onBackPressed(event: BackPressEvent): Boolean {
        // With the details panel open, closing it takes the back press. If its holder is not
        // bound, the back press goes to the previous page instead.
        if (getPropertyValue(mediaDetailsState) != MediaDetailsState.CLOSED) {
            val current = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaInfo)
            val holder = current?.let { media -> getViewHolderOrNull({ it.element == media }, FilmstripMediaInfoItemViewHolder::class.java) }
            if (holder != null) {
                holder.closeMediaDetails(1.0f, true)
                return true
            }
        }
        return backToPreviousPage(event)
    }
    //endregion
}
