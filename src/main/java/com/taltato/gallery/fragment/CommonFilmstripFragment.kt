/*
 * Adds the filmstrip's controls on top of the base filmstrip view. These are a toolbar, a footer
 * bar, a horizontal thumbnail bar and an overlay container for child filmstrips, and each is built
 * in onCreateView, looked up by id in onViewCreated and released in onDestroyView. View model
 * properties are observed through closeables registered in bindFilmstripViewModel, so menu state
 * and mute state follow the current media. A change of the current position re-centers the
 * thumbnail bar and reposts the scheduled title, menu and footer tasks. A user scroll of the bar
 * in turn publishes its center position through thumbnailBarCenterPosition. Actions that remove
 * the current media first page the pager to a neighbour and run once its scroll state returns to
 * idle.
 */
package com.taltato.gallery.fragment

import android.animation.ValueAnimator
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.util.LongSparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.collection.ChangeAwareList
import app.collection.TaskUtils
import app.core.LazyComponent
import app.core.MutableRef
import app.gallery.filter.MediaTaskRunner
import app.gallery.filter.TaskResultHandler
import app.gallery.ui.BlurredBackdropView
import app.gallery.ui.DragController
import app.gallery.ui.FilmstripMediaInfoItemViewHolder
import app.gallery.ui.FilmstripViewHolder
import app.gallery.ui.MediaViewMode
import app.gallery.ui.PhotoView
import app.media2.DecodedBitmap
import app.media2.MediaContainer
import app.media2.MediaTaskFunction
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.media2.MediaSetState
import app.media2.ThumbnailFactory
import app.media2.MediaKeyIds
import app.media2.ThumbnailSize
import app.media2.ThumbnailSource2
import app.task.CancellationSource
import app.task.ScheduledRunnable
import app.task.Task
import app.task.TaskState
import app.util.MediaFocusChecker
import com.taltato.gallery.R
import com.taltato.gallery.lifecycle.CommonFilmstripViewModel
import com.taltato.gallery.lifecycle.FilmstripViewModel
import com.taltato.gallery.view.FooterBar
import com.taltato.gallery.view.FooterBarContainer
import com.taltato.gallery.view.ToolbarContainer
import kotlin.jvm.internal.Ref
import java.util.ArrayDeque

/**
 * Filmstrip with controls: the toolbar (title from place and date of the current media), the
 * thumbnail bar, the footer bar, and the actions on the current media (share, delete, set as,
 * favourite, copy or move into a media set, the grouped-media filmstrip).
 */
abstract class CommonFilmstripFragment<TViewModel : CommonFilmstripViewModel>(viewModelType: Class<*>) :
    FilmstripFragment(viewModelType) {

    //region -- CONSTANTS --
    companion object {
        /**
         * Cancellation sources of finished preview loads, reused for later ones.
         */
        @JvmField
        val previewEntryPool: ArrayDeque<CancellationSource> = ArrayDeque()

        /**
         * Position of the item at the center of the thumbnail bar.
         */
        @JvmField
        val thumbnailBarCenterPosition: app.property.PropertyKey<Int> =
            app.property.PropertyKey(CommonFilmstripFragment::class.java, "ThumbnailBarCenterPosition", -1, 48)
    }
    //endregion


    //region -- FIELDS --
    @JvmField var toolbar: Toolbar? = null
    @JvmField var toolbarContainer: ToolbarContainer? = null
    @JvmField var footerBar: FooterBar? = null
    @JvmField var footerBarContainer: FooterBarContainer? = null
    @JvmField var thumbnailBar: RecyclerView? = null
    @JvmField var thumbnailBarContainer: View? = null
    @JvmField var mediaOverlayView: View? = null
    @JvmField var detailsMenuItem: MenuItem? = null
    @JvmField var favoriteMenuItem: MenuItem? = null
    @JvmField var controlsEnabled = true
    @JvmField var thumbnailBarEnabled = false
    /**
     * One of the flags that isUserInputEnabled checks; while it is true, swiping the media pager
     * is disabled.
     */
    @JvmField var isScrollingDown = false
    @JvmField var thumbnailScrollOffset = 0.0f
    /**
     * Read from resources in onCreateView; it sets the bar's height and the side padding that
     * centers an item.
     */
    @JvmField var thumbnailBarHeightPx = 0.0f
    /**
     * The initial 1.0f holds only until onCreateView replaces it with the vertical margin plus the
     * bar height.
     */
    @JvmField var thumbnailSpacingPx = 1.0f
    /**
     * At most one centering animation at a time: adjustThumbnailBarCurrentItem cancels the old one
     * before starting another, and onCurrentPositionChanged skips re-centering while it is set.
     */
    @JvmField var thumbnailScrollAnimator: ValueAnimator? = null
    @JvmField var thumbnailBarIdleTask: ScheduledRunnable? = null
    /**
     * While true, the bar drives the current media instead of following it, and
     * adjustThumbnailBarCurrentItem returns early.
     */
    @JvmField var isUserScrollingThumbnailBar = false
    /**
     * The same instance is registered in onCreate as the observer of thumbnailBarCenterPosition.
     */
    @JvmField val thumbnailBarScrollCallback = FilmstripCallback(this, 2)
    /** Title of the toolbar for the current media. */
    @JvmField val pendingRestoreAction = MutableRef<Any?>(null)
    /** Subtitle of the toolbar for the current media. */
    @JvmField val pendingHiddenAction = MutableRef<Any?>(null)
    /**
     * Guards openGroupedMediaFilmstrip against a second open, and makes closeGroupedMediaFilmstrip
     * report false when nothing is open.
     */
    @JvmField var groupedFilmstripOpened = false
    @JvmField var groupedFilmstripFragment: GroupedMediaFilmstripFragment? = null
    @JvmField var photoBookMode = false
    @JvmField var photoBookFragment: PhotoBookFilmstripFragment? = null
    @JvmField var hasInitialMedia = true
    /**
     * Set when scrollToNeighborMediaAndPerformAction pages away; the next idle scroll state clears
     * it and runs neighborAction.
     */
    @JvmField var isScrollingToNeighbor = false
    @JvmField var isVideoMuted = false
    /**
     * Along with mediaTouchInProgress and isScrollingDown, this blocks pager input through
     * isUserInputEnabled.
     */
    @JvmField var multiTouchActive = false
    @JvmField var touchInProgress = false
    @JvmField var mediaTouchInProgress = false
    @JvmField var fastMediaSwitchingMode = false
    /**
     * Latest value asked of setFastMediaSwitchingMode; an idle pager state turns the mode off only
     * while this is true.
     */
    @JvmField var pendingFastMediaSwitchingMode = false
    @JvmField var fastMediaSwitchingTask: CancellationSource? = null
    /**
     * The pager's previous scroll state; it is compared with the new one before being overwritten,
     * which is how a drag that begins during settling is detected.
     */
    private var lastMediaScrollState = ViewPager2.SCROLL_STATE_IDLE
    /**
     * Every animator in this map is cancelled and the map is cleared in onDestroyView.
     */
    @JvmField var pendingAnimators: HashMap<Any, ValueAnimator> = HashMap()
    /**
     * Keyed by long; each value that is a CancellationSource is cancelled in onDetach.
     */
    @JvmField val previewLoadTasks = LongSparseArray<Any>()
    /**
     * Created in onViewCreated with the root view and the handler, and closed in onDestroyView;
     * its touchBlocked flag also disables pager input.
     */
    @JvmField var imageSegmentationHelper: FilmstripTouchController? = null
    /**
     * Held only between paging to the neighbour and the next idle scroll state, then cleared
     * before it is invoked.
     */
    @JvmField var neighborAction: Function0<*>? = null

    /**
     * Read through getMediaSetState, which casts the lazily resolved value.
     */
    @JvmField val mediaSetStateLazy = LazyComponent(MediaSetState::class.java, false, null)

    /**
     * Thumbnails already decoded for the media set, without decoding on the caller's thread.
     */
    override fun peekThumbnail(mediaInfo: MediaInfo2, size: ThumbnailSize, generation: Long): ThumbnailSource2? =
        MediaFocusChecker.peekThumbnail(getMediaSetState(), mediaInfo, size, generation, 4)

    /**
     * Thumbnails of the view model's cache, then of the thumbnail bar.
     */
    @JvmField var viewModelProvider: ThumbnailFactory? = null

    /**
     * Each task is bound to this fragment, and every one of them is cancelled in onDestroyView so
     * none runs against released views.
     */
    private val titleUpdateTask = ScheduledRunnable(this, FilmstripActionRunnable(this, 0))
    private val menuUpdateTask = ScheduledRunnable(this, FilmstripActionRunnable(this, 1))
    private val footerUpdateTask = ScheduledRunnable(this, FilmstripActionRunnable(this, 4))
    private val thumbnailBarFadeInTask = ScheduledRunnable(this, FilmstripActionRunnable(this, 8))
    private val thumbnailBarAdjustTask = ScheduledRunnable(this, FilmstripActionRunnable(this, 5))
    private val groupedOpenedTask = ScheduledRunnable(this, FilmstripActionRunnable(this, 6))
    private val animationStartTask = ScheduledRunnable(this, FilmstripActionRunnable(this, 10))
    private val fastSwitchingTask = ScheduledRunnable(this, FilmstripActions(this, 2))
    //endregion


    //region -- VIEW MODEL --
    @Suppress("UNCHECKED_CAST")
    val viewModel: TViewModel?
        get() = (this as ViewModelFragment<*>).viewModel as TViewModel?

    fun getMediaSetState(): MediaSetState = mediaSetStateLazy.value as MediaSetState

    /**
     * Entry point from the base class: it casts to TViewModel and forwards to the typed overload,
     * so subclasses override only that one.
     */
    override fun bindViewModel(viewModel: FilmstripViewModel) {
        @Suppress("UNCHECKED_CAST")
        bindViewModel(viewModel as TViewModel)
    }

    /**
     * Overridable hook; subclasses that override it must still reach bindFilmstripViewModel or the
     * observers below are never registered.
     */
    open fun bindViewModel(viewModel: TViewModel) {
        bindFilmstripViewModel(viewModel)
    }

    /**
     * The base binding runs first; the cast to CommonFilmstripViewModel throws if a different view
     * model type is bound.
     */
    override fun bindFilmstripViewModel(viewModel: FilmstripViewModel) {
        super.bindFilmstripViewModel(viewModel)
        val commonViewModel = viewModel as CommonFilmstripViewModel
        // Thumbnail lookups go to the view model's media cache from here on.
        viewModelProvider = ThumbnailLookup(commonViewModel.mediaCache, this)
        // Takes the current mute state once; later changes arrive through the IS_DEVICE_MUTED
        // observer below.
        isVideoMuted = commonViewModel.getProperty(CommonFilmstripViewModel.IS_DEVICE_MUTED) as Boolean
        // Every observer is wrapped in addCloseable, so all of them are released together with the
        // fragment instead of one by one.
        addCloseable(viewModel.getPropertyObserver(FilmstripViewModel.displayMediaList, FilmstripCallback(this, 12)))
        addCloseable(viewModel.getPropertyObserver(CommonFilmstripViewModel.CAN_PLAY_VIDEO, FilmstripCallback(this, 11)))
        addCloseable(viewModel.getPropertyObserver(FilmstripViewModel.canShareCurrentMedia, FilmstripCallback(this, 4)))
        addCloseable(viewModel.getPropertyObserver(FilmstripViewModel.canDeleteCurrentMedia, FilmstripCallback(this, 5)))
        addCloseable(viewModel.getPropertyObserver(FilmstripViewModel.canSetFavoriteOnCurrentMedia, FilmstripCallback(this, 7)))
        addCloseable(viewModel.getPropertyObserver(FilmstripViewModel.canCopyCurrentMedia, FilmstripCallback(this, 8)))
        addCloseable(viewModel.getPropertyObserver(FilmstripViewModel.canMoveCurrentMedia, FilmstripCallback(this, 9)))
        addCloseable(viewModel.getPropertyObserver(FilmstripViewModel.canAttachCurrentMedia, FilmstripCallback(this, 10)))
        addCloseable(viewModel.getPropertyObserver(FilmstripViewModel.canShowDetailsOnCurrentMedia, FilmstripCallback(this, 13)))
        addCloseable(viewModel.getPropertyObserver(CommonFilmstripViewModel.IS_DEVICE_MUTED, FilmstripStateObserver(this, commonViewModel, 0)))
        addCloseable(viewModel.getPropertyObserver(FilmstripViewModel.currentMediaAddresses, FilmstripStateObserver(this, commonViewModel, 1)))
        addCloseable(viewModel.subscribe(FilmstripViewModel.initialMediaFound, FilmstripTransitionCallback(this, 5)))
    }
    //endregion


    //region -- VIEW --
    open fun getPrimaryMenuResId(): Int = R.menu.menu_filmstrip_primary

    /**
     * The footer bar's menu, while getPrimaryMenuResId supplies the toolbar's; subclasses override
     * either one to change the items.
     */
    open fun getSecondaryMenuResId(): Int = R.menu.menu_filmstrip_secondary

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Showing and hiding the controls follows the areControlsVisible property.
        addCloseable(observeProperty(areControlsVisible, FilmstripCallback(this, 0)))
        addCloseable(observeProperty(thumbnailBarCenterPosition, thumbnailBarScrollCallback))
        // Two separate callbacks are subscribed to the same back-navigation event, and each is
        // released on its own closeable.
        addCloseable(subscribe(Fragment.requestBackingToPreviousPageEvent, FilmstripTransitionCallback(this, 1)))
        addCloseable(subscribe(Fragment.requestBackingToPreviousPageEvent, FilmstripTransitionCallback(this, 2)))
    }

    /**
     * Adds the layers to the base view in order; in a FrameLayout each later child draws above the
     * earlier ones, so the overlay lies under the toolbar, footer and thumbnail bar.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val root = super.onCreateView(inflater, container) as ViewGroup
        val context = root.context
        val resources = context.resources
        thumbnailBarHeightPx = resources.getDimension(R.dimen.filmstrip_thumbnail_height)
        // For example, a 56px bar with a 4px vertical margin gives a spacing of 60px.
        thumbnailSpacingPx = resources.getDimension(R.dimen.filmstrip_thumbnail_margin_vertical) + thumbnailBarHeightPx

        // overlay above the media, below the controls
        val overlay = FrameLayout(context)
        // onViewCreated finds the overlay by this id, and openGroupedMediaFilmstrip adds its child
        // fragment into it.
        overlay.id = R.id.overlay_container_of_filmstrip_activity
        root.addView(overlay, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // toolbar at the top
        val toolbarContainer = ToolbarContainer(context, resources.getLayout(R.layout.media_item_view_holder_photo_book))
        toolbarContainer.id = R.id.toolbar_container
        // The theme overlay applies only to the toolbar, through its wrapped context.
        val toolbar = Toolbar(android.view.ContextThemeWrapper(context, R.style.ThemeOverlay_Gallery_Filmstrip))
        toolbar.id = R.id.toolbar
        toolbarContainer.addView(toolbar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.toolbar_height)))
        // Pinned to the top of the root and only as tall as its content.
        root.addView(toolbarContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP))

        // footer bar at the bottom, thumbnail bar above it
        val footerBarContainer = FooterBarContainer(context, resources.getLayout(R.layout.media_item_view_holder_photo_book))
        footerBarContainer.id = R.id.footer_bar_container
        val footerBar = FooterBar(context, resources.getLayout(R.layout.media_item_view_holder_photo_book))
        footerBar.id = R.id.footer_bar
        footerBarContainer.addView(footerBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.footer_bar_height)))
        // Pinned to the bottom of the root.
        root.addView(footerBarContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))

        val thumbnailBarContainer = FrameLayout(context)
        thumbnailBarContainer.id = R.id.image_viewer_slider
        val thumbnailBar = RecyclerView(context)
        thumbnailBar.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The bar's height is thumbnailBarHeightPx truncated to whole pixels.
        thumbnailBarContainer.addView(thumbnailBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, thumbnailBarHeightPx.toInt()))
        val barParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        // A bottom margin equal to the footer height places the thumbnail bar just above the
        // footer bar.
        barParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.footer_bar_height)
        root.addView(thumbnailBarContainer, barParams)
        return root
    }

    /**
     * All views are looked up before super.onViewCreated, so the base class setup can already use
     * them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mediaOverlayView = view.findViewById(R.id.overlay_container_of_filmstrip_activity)
        toolbarContainer = view.findViewById(R.id.toolbar_container)
        toolbar = view.findViewById(R.id.toolbar)
        footerBarContainer = view.findViewById(R.id.footer_bar_container)
        footerBar = view.findViewById(R.id.footer_bar)
        thumbnailBarContainer = view.findViewById(R.id.image_viewer_slider)
        // The bar is the container's first child as built in onCreateView; if the container is
        // missing, the bar is null.
        thumbnailBar = (thumbnailBarContainer as? ViewGroup)?.getChildAt(0) as? RecyclerView
        // Decided once per view; it controls the adapter, the container's visibility and whether
        // showControls shows the bar.
        thumbnailBarEnabled = supportsThumbnailBar()
        super.onViewCreated(view, savedInstanceState)

        // menus
        toolbar?.let { toolbar ->
            toolbar.inflateMenu(getPrimaryMenuResId())
            registerMenuItems(toolbar, toolbar.menu)
            // Toolbar clicks and footer bar clicks each go through their own listener object.
            toolbar.setOnMenuItemClickListener(MenuItemClickListener2(2, this))
        }
        footerBar?.let { footerBar ->
            footerBar.inflateMenu(getSecondaryMenuResId())
            registerMenuItems(footerBar, footerBar.menu)
            footerBar.menuItemClickListener = MenuItemClickListener(this, 2)
            // Changes to the footer's overflow menu and to the container state are routed to
            // transition callbacks.
            footerBar.overflowMenuStateListener = FilmstripTransitionCallback(this, 3)
        }
        footerBarContainer?.stateChangedListener = FilmstripTransitionCallback(this, 4)

        // thumbnail bar
        val thumbnailBar = this.thumbnailBar
        val viewModel = getFilmstripViewModel()
        if (thumbnailBar != null) {
            // The scroll listener and the layout listener are attached even when the bar is
            // disabled; only the adapter depends on the flag.
            thumbnailBar.addOnScrollListener(FragmentScrollListener(0, this))
            thumbnailBar.addOnLayoutChangeListener(FilmstripLayoutListener(this, 0))
            if (viewModel != null && thumbnailBarEnabled)
                // The adapter is given the display media list as it stands when the view is
                // created.
                thumbnailBar.adapter = MediaListAdapter(this, viewModel.getProperty(FilmstripViewModel.displayMediaList))
        }
        // GONE, not INVISIBLE, so a disabled bar takes no room.
        thumbnailBarContainer?.visibility = if (thumbnailBarEnabled) View.VISIBLE else View.GONE
        // Built after the views so it can take the root view and the handler.
        imageSegmentationHelper = FilmstripTouchController(this, view, getHandler())

        // apply state
        if (getPropertyValue(areControlsVisible) as Boolean) showControls(false) else hideControls(false)
        // Puts the controls into the stored visibility without animating, then queues the title,
        // menu and footer updates.
        initThumbnailAnimator()
        initToolbarAnimator()
        initFooterAnimator()
    }

    /**
     * Passes each item of the menu in turn to registerMenuItem along with the bar that holds it.
     */
    private fun registerMenuItems(group: ViewGroup, menu: Menu) {
        for (i in 0 until menu.size()) registerMenuItem(group, menu.getItem(i))
    }

    /**
     * Stops animators and scheduled tasks before dropping view references, so no callback touches
     * a released view; detaching the adapter lets the bar let go of its holders, and super runs
     * last.
     */
    override fun onDestroyView() {
        thumbnailScrollAnimator?.cancel()
        thumbnailScrollAnimator = null
        thumbnailBarIdleTask?.cancel()
        for (animator in pendingAnimators.values) animator.cancel()
        pendingAnimators.clear()
        titleUpdateTask.cancel()
        menuUpdateTask.cancel()
        footerUpdateTask.cancel()
        thumbnailBarFadeInTask.cancel()
        thumbnailBarAdjustTask.cancel()
        groupedOpenedTask.cancel()
        animationStartTask.cancel()
        fastSwitchingTask.cancel()
        imageSegmentationHelper?.close()
        imageSegmentationHelper = null
        thumbnailBar?.adapter = null
        thumbnailBar = null
        thumbnailBarContainer = null
        toolbar = null
        toolbarContainer = null
        footerBar = null
        footerBarContainer = null
        mediaOverlayView = null
        detailsMenuItem = null
        favoriteMenuItem = null
        super.onDestroyView()
    }

    /**
     * Cancels the outstanding preview loads when the fragment leaves its host; values that are not
     * a CancellationSource are skipped.
     */
    override fun onDetach() {
        for (i in 0 until previewLoadTasks.size()) (previewLoadTasks.valueAt(i) as? CancellationSource)?.cancel()
        previewLoadTasks.clear()
        super.onDetach()
    }
    //endregion


    //region -- MENU --
    /**
     * Keeps the items whose state follows the current media.
     */
    open fun registerMenuItem(group: ViewGroup?, menuItem: MenuItem) {
        // Only the favourite item is captured here; subclasses override to keep further items.
        when (menuItem.itemId) {
            R.id.menu_item_favorite -> favoriteMenuItem = menuItem
        }
    }

    /**
     * Enables the items by what the view model allows on the current media.
     */
    open fun updateMenuItemsState() {
        val viewModel = getFilmstripViewModel()
        // With no current media, the item ends up unchecked; with no view model, it is disabled.
        favoriteMenuItem?.let { item ->
            val current = viewModel?.getProperty(FilmstripViewModel.currentMediaInfo)
            item.isEnabled = viewModel != null && viewModel.getProperty(FilmstripViewModel.canSetFavoriteOnCurrentMedia) as Boolean
            item.isChecked = current?.isFavorite == true
        }
        detailsMenuItem?.isEnabled = viewModel != null && viewModel.getProperty(FilmstripViewModel.canShowDetailsOnCurrentMedia) as Boolean
    }

    /**
     * Actions on the current media; true when the item was handled.
     */
    open fun handleMenuItemClick(item: MenuItem): Boolean {
        // Returns false when there is no view model or no current media, so the caller treats the
        // click as unhandled.
        val viewModel = viewModel ?: return false
        val current = viewModel.getProperty(FilmstripViewModel.currentMediaInfo) ?: return false
        val keys = listOf(current.key)
        // Each branch returns its action's result as the handled flag; any item id not listed
        // yields false.
        return when (item.itemId) {
            R.id.grid_menu -> Fragment.requestBackToPreviousPage(this)
            R.id.footer_menu_restore -> shareMedia(viewModel.createShareIntent(keys))
            R.id.footer_menu_trash -> attachMedia(viewModel.createAttachIntent(current.key))
            R.id.footer_menu_rename -> deleteMedia(keys, 0L)
            else -> false
        }
    }

    /**
     * Copies the current media into a media set picked by the user, other than the excluded ones.
     */
    fun copyCurrentMediaToMediaSet(excludingMediaSetKeys: List<*>, flags: Long): Boolean {
        // Acts on a one-element list holding the current key; returns false when there is no
        // current media.
        val current = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaInfo) ?: return false
        // The unchecked cast assumes the list holds media set keys.
        @Suppress("UNCHECKED_CAST")
        return confirmCopyingMediaToMediaSet(listOf(current.key), excludingMediaSetKeys as Iterable<app.media2.MediaSetKey>, flags)
    }

    /**
     * Moves the current media into a media set picked by the user, other than the excluded ones.
     */
    fun moveCurrentMediaToMediaSet(excludingMediaSetKeys: List<*>, flags: Long): Boolean {
        // Same shape as the copy method: a one-element key list, or false when there is no current
        // media.
        val current = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaInfo) ?: return false
        @Suppress("UNCHECKED_CAST")
        return confirmMovingMediaToMediaSet(listOf(current.key), excludingMediaSetKeys as Iterable<app.media2.MediaSetKey>, flags)
    }

    /**
     * Toggles the favourite flag of the current media. In the favourites set itself, removing the
     * flag removes the media, so the pager moves to a neighbour first.
     */
    fun toggleFavoriteOnCurrentMedia(isFavoritesMediaSet: Boolean) {
        val viewModel = viewModel ?: return
        val current = viewModel.getProperty(FilmstripViewModel.currentMediaInfo) ?: return
        // For example, a media that is not a favourite becomes one, and a favourite loses the
        // flag.
        val favorite = !current.isFavorite
        // The in-progress flag is set before either path starts the change.
        viewModel.setProperty(com.taltato.gallery.lifecycle.MediaViewModel.isSettingFavoriteOnMediaProperty, true)
        // Only unfavouriting inside the favourites set waits for the pager to leave the media;
        // every other case updates at once.
        if (isFavoritesMediaSet && !favorite)
            scrollToNeighborMediaAndPerformAction { viewModel.setFavoriteOnMedia(listOf(current.key), false) }
        else
            viewModel.setFavoriteOnMedia(listOf(current.key), favorite)
        // The check mark is updated at once, without waiting for the view model to finish.
        favoriteMenuItem?.isChecked = favorite
    }

    /**
     * Moves the pager to the next media (or the previous one at the end), then runs the action,
     * which removes the media that was current.
     */
    fun scrollToNeighborMediaAndPerformAction(action: Function0<*>) {
        val pager = mediaViewPager
        val count = pager?.adapter?.itemCount ?: 0
        // With no pager, or with one media or none, there is nothing to page to, so the action
        // runs immediately.
        if (pager == null || count <= 1) {
            action.invoke()
            return
        }
        val position = pager.currentItem
        // For example, position 2 of 5 goes to 3, while the last position, 4 of 5, goes back to 3.
        val neighbor = if (position + 1 < count) position + 1 else position - 1
        isScrollingToNeighbor = true
        neighborAction = action
        // The difference is +1 or -1 and records which way the pager is about to move.
        setLastMediaViewPagerScrollDirection(neighbor - position)
        // Smooth paging; the action waits for the pager to become idle.
        pager.setCurrentItem(neighbor, true)
    }

    override fun onMediaViewPagerPageScrollStateChanged(viewPager: ViewPager2, state: Int) {
        super.onMediaViewPagerPageScrollStateChanged(viewPager, state)
        // a new drag while the last switch still settles means the user flicks through the media
        if (state == ViewPager2.SCROLL_STATE_DRAGGING && lastMediaScrollState == ViewPager2.SCROLL_STATE_SETTLING)
            setFastMediaSwitchingMode(true)
        else if (state == ViewPager2.SCROLL_STATE_IDLE && pendingFastMediaSwitchingMode)
            setFastMediaSwitchingMode(false)
        lastMediaScrollState = state
        if (state == ViewPager2.SCROLL_STATE_IDLE && isScrollingToNeighbor) {
            // Flag and action are cleared before the call, so an action that triggers another
            // scroll cannot run twice.
            isScrollingToNeighbor = false
            val action = neighborAction
            neighborAction = null
            action?.invoke()
        }
    }

    override fun onMediaDeletionCompleted() {
        super.onMediaDeletionCompleted()
        // nothing left to show after the last media is gone
        if ((getFilmstripViewModel()?.getProperty(FilmstripViewModel.mediaCount) ?: 0) == 0)
            // Posted to the handler instead of run inline, so it happens after the current
            // deletion callback returns.
            getHandler().post(FilmstripActionRunnable(this, 11))
    }
    //endregion


    //region -- CONTROLS --
    fun isToolbarVisible(): Boolean = toolbarContainer?.isExpanded == true

    /**
     * Visible means View.VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    fun isFooterVisible(): Boolean = footerBarContainer?.visibility == View.VISIBLE

    /**
     * False whenever the bar is disabled, whatever the container's visibility.
     */
    fun isThumbnailBarVisible(): Boolean = thumbnailBarEnabled && thumbnailBarContainer?.visibility == View.VISIBLE

    override fun showControls(animate: Boolean) {
        // Does nothing while the base class is applying the controls' visibility.
        if (applyingControlsVisibility) return
        // The base state is updated first, even when controlsEnabled later stops the controls from
        // appearing.
        super.showControls(animate)
        if (!controlsEnabled) return
        toolbarContainer?.expand(animate, null)
        footerBarContainer?.let { FooterBarContainer.expand(it, animate, 1) }
        // A disabled thumbnail bar stays hidden.
        if (thumbnailBarEnabled) showView(thumbnailBarContainer, animate)
    }

    override fun hideControls(animate: Boolean) {
        if (applyingControlsVisibility) return
        // Unlike showControls, hiding ignores controlsEnabled and always hides the thumbnail bar
        // too.
        super.hideControls(animate)
        toolbarContainer?.collapse(animate, null)
        footerBarContainer?.let { FooterBarContainer.collapse(it, animate, 1) }
        hideView(thumbnailBarContainer, animate, SlideDirection.SLIDE_DOWN)
    }

    fun showView(view: View?, animate: Boolean) {
        view ?: return
        // Cancelling first stops a pending hide; a ViewPropertyAnimator end action runs only when
        // its animation ends normally.
        view.animate().cancel()
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            // Only a view that was hidden starts from transparent; a visible one fades from its
            // current alpha, for example from 0.4 when a hide was cut off halfway.
            if (animate) view.alpha = 0.0f
        }
        if (animate) view.animate().alpha(1.0f).translationY(0.0f).setDuration(resources.getInteger(R.integer.filmstrip_controls_fade_duration).toLong()).start()
        else {
            view.alpha = 1.0f
            view.translationY = 0.0f
        }
    }

    fun hideView(view: View?, animate: Boolean, direction: SlideDirection) {
        view ?: return
        view.animate().cancel()
        // Slides the view down by its own height, so it ends just below its resting place.
        val offset = when (direction) { SlideDirection.SLIDE_DOWN -> view.height.toFloat() }
        // Animates only from a visible view; otherwise the end state is set immediately.
        if (animate && view.visibility == View.VISIBLE)
            view.animate().alpha(0.0f).translationY(offset).setDuration(resources.getInteger(R.integer.filmstrip_controls_fade_duration).toLong())
                .withEndAction(FilmstripVisibilityRunnable(view, 0)).start()
        else {
            view.alpha = 0.0f
            view.translationY = offset
            // INVISIBLE keeps the view's layout size, unlike GONE.
            view.visibility = View.INVISIBLE
        }
    }

    /** Updates the toolbar title from the current media's place and date. */
    fun initThumbnailAnimator() {
        // The work runs from the scheduled task on a later pass, not inline.
        titleUpdateTask.postIfAbsent(0L)
    }

    /** Updates the menu items from what the current media allows. */
    fun initToolbarAnimator() {
        menuUpdateTask.postIfAbsent(0L)
    }

    /** Updates the footer bar's compact mode for the current media. */
    fun initFooterAnimator() {
        footerUpdateTask.postIfAbsent(0L)
    }

    /**
     * Switches the media views between full and thumbnail-only content while the user flicks
     * quickly through the media.
     */
    fun setFastMediaSwitchingMode(enabled: Boolean) {
        // The latest request is stored before the task is posted.
        pendingFastMediaSwitchingMode = enabled
        fastSwitchingTask.postIfAbsent(0L)
    }
    //endregion


    //region -- THUMBNAIL BAR --
    fun stopThumbnailBarScroll() {
        // Cancels the centering animation and also stops any fling in progress on the bar.
        thumbnailScrollAnimator?.cancel()
        thumbnailScrollAnimator = null
        thumbnailBar?.stopScroll()
    }

    fun updateThumbnailBarLayout() {
        val bar = thumbnailBar ?: return
        // half the bar on each side, so the first and last items can reach the center
        val padding = bar.width / 2 - (thumbnailBarHeightPx / 2).toInt()
        // A bar that has not been measured yet, with width 0, gives a negative value and is
        // skipped; an unchanged padding is not set again.
        if (padding >= 0 && bar.paddingLeft != padding) {
            // The bar draws its items inside the padding, so the edges stay filled while
            // scrolling.
            bar.clipToPadding = false
            bar.setPadding(padding, 0, padding, 0)
        }
        // Centering runs from the scheduled task once the padding is in place.
        thumbnailBarAdjustTask.postIfAbsent(0L)
    }

    fun onUserScrollingThumbnailBar(scrolling: Boolean) {
        isUserScrollingThumbnailBar = scrolling
        // When the user's scroll ends, the current media's thumbnail is brought back to the center
        // with animation.
        if (!scrolling) adjustThumbnailBarCurrentItem(true)
    }

    /**
     * While the user scrolls the bar, the item at its center becomes the current media.
     */
    fun onThumbnailBarScrolled(callback: FilmstripCallback) {
        // The selection mark is refreshed on every scroll, whoever started it.
        scrollThumbnailBarToCenter()
        if (!isUserScrollingThumbnailBar) return
        val bar = thumbnailBar ?: return
        // The child under the bar's midpoint is the item at its center; if that point falls in a
        // gap, nothing is published.
        val child = bar.findChildViewUnder(bar.width / 2.0f, bar.height / 2.0f) ?: return
        val position = bar.getChildAdapterPosition(child)
        // Publishing goes through thumbnailBarCenterPosition, whose observer is
        // thumbnailBarScrollCallback.
        if (position != RecyclerView.NO_POSITION) putPropertyValue(thumbnailBarCenterPosition, position)
    }

    /**
     * Marks the thumbnail of the current media as selected.
     */
    fun scrollThumbnailBarToCenter() {
        val bar = thumbnailBar ?: return
        val position = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaPosition) ?: return
        for (i in 0 until bar.childCount) {
            val child = bar.getChildAt(i)
            // Only children that are currently laid out are updated; the rest get their mark when
            // onBindThumbnail binds them.
            child.isSelected = bar.getChildAdapterPosition(child) == position
        }
    }

    fun scheduleThumbnailBarFadeIn() {
        // Delayed by one controls-fade duration.
        thumbnailBarFadeInTask.schedule(resources.getInteger(R.integer.filmstrip_controls_fade_duration).toLong())
    }

    /**
     * Brings the thumbnail of the current media to the center of the bar.
     */
    fun adjustThumbnailBarCurrentItem(animate: Boolean) {
        val bar = thumbnailBar ?: return
        // Returns while the user is scrolling, so the bar does not fight the finger.
        if (isUserScrollingThumbnailBar) return
        val position = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaPosition) ?: return
        // A negative position means there is no current media.
        if (position < 0) return
        // findViewByPosition returns null for positions that have no laid-out view.
        val itemView = bar.layoutManager?.findViewByPosition(position)
        if (itemView == null) {
            // not laid out yet: bring it in, then center it
            bar.scrollToPosition(position)
            // The centering is handed to a posted runnable, because scrollToPosition takes effect
            // only at the next layout.
            getHandler().post(FilmstripActionRunnable(this, 9))
            return
        }
        val center = bar.width / 2
        // Any earlier centering animation is dropped so two animations never run at once.
        thumbnailScrollAnimator?.cancel()
        thumbnailScrollAnimator = null
        if (animate) {
            // The item's current center in bar coordinates; for example, an item centered at 700
            // on a 1080px bar must cover 160px to reach 540.
            val from = (itemView.left + itemView.right) / 2
            // Runs from 0 to 1 over the controls-fade duration; the update listener receives the
            // start and target points and moves the bar.
            val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
            animator.duration = resources.getInteger(R.integer.filmstrip_controls_fade_duration).toLong()
            animator.interpolator = smoothScrollInterpolator
            animator.addUpdateListener(ThumbnailBarScrollListener(this, from, center, itemView, bar, position))
            animator.addListener(MultiAnimatorListener(0, this))
            thumbnailScrollAnimator = animator
            animator.start()
        } else {
            // Without animation, the same move is done at once by a runnable called directly.
            ThumbnailBarScrollRunnable(this, itemView, center, bar, position).run()
        }
    }

    /**
     * Binds a thumbnail of the bar: its tap selects the media.
     */
    open fun onBindThumbnail(holder: FilmstripViewHolder, mediaInfo: MediaInfo2, position: Int) {
        // Marks as selected only the holder at the current position.
        holder.itemView.isSelected = position == getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaPosition)
    }

    override fun onCurrentPositionChanged(mediaList: ChangeAwareList<*>, position: Int) {
        super.onCurrentPositionChanged(mediaList, position)
        scrollThumbnailBarToCenter()
        // An animation already running is left alone, so centering is not restarted on every
        // change.
        if (thumbnailScrollAnimator == null) adjustThumbnailBarCurrentItem(true)
        // Title, menu and footer updates are queued for each position change.
        initThumbnailAnimator()
        initToolbarAnimator()
        initFooterAnimator()
    }
    //endregion


    //region -- MEDIA --
    fun isFullScreenMediaSupported(): Boolean =
        getFilmstripViewModel()?.getProperty(FilmstripViewModel.canShowDetailsOnCurrentMedia) as Boolean? ?: false

    /**
     * Applies the action to the holders of the base filmstrip.
     */
    fun forEachViewHolder(action: Function1<*, *>) = performOnViewHolders(action)

    /**
     * Applies an action to the holders of the thumbnail bar.
     */
    fun dispatchAdapterAction(action: Function1<*, *>) {
        (thumbnailBar?.adapter as? app.gallery.ui.HolderListAdapter)?.forEachHolder(action)
    }

    /**
     * Applies an action to the thumbnails of the thumbnail bar.
     */
    fun performFilmstripAction(action: Function1<*, *>) {
        (thumbnailBar?.adapter as? app.gallery.ui.HolderListAdapter)?.forEachHolder(action)
    }

    override fun setupMediaView(holder: FilmstripMediaInfoItemViewHolder, mediaInfo: MediaInfo2, mediaViewMode: MediaViewMode) {
        // Details are enabled by the view model's permission for the current media.
        holder.setDetailsEnabled(isFullScreenMediaSupported())
        FilmstripHolderAction(this, 0).invoke(holder)
        // Any mode other than FIT_INNER on the current media hides the controls, which lets it
        // fill the screen.
        if (mediaViewMode != MediaViewMode.FIT_INNER && isCurrentMedia(mediaInfo)) hideControls(true)
        // Swiping is re-evaluated because the touch flags may have changed.
        mediaViewPager?.isUserInputEnabled = isUserInputEnabled()
    }

    override fun updateMediaViewLayout(
        holder: FilmstripMediaInfoItemViewHolder, mediaInfo: MediaInfo2,
        containerWidth: Int, containerHeight: Int, bottomControlContainerHeight: Int, statusBarInsetHeight: Int
    ) {
        // Only the current media reports bounds; neighbouring pages are ignored.
        if (isCurrentMedia(mediaInfo)) reportMediaDisplayBounds()
    }

    /**
     * Swiping is allowed only when the base class allows it and no touch, multi-touch, downward
     * scroll or touch block is in progress.
     */
    override fun isUserInputEnabled(): Boolean =
        super.isUserInputEnabled() && !mediaTouchInProgress && !multiTouchActive && !isScrollingDown
                && imageSegmentationHelper?.touchBlocked != true

    /**
     * The && short-circuits, so the base class never sees the touch when the thumbnail bar is not
     * supported.
     */
    override fun onMediaTouchEvent(holder: FilmstripMediaInfoItemViewHolder, mediaInfo: MediaInfo2, e2: MotionEvent): Boolean =
        supportsThumbnailBar() && super.onMediaTouchEvent(holder, mediaInfo, e2)

    /**
     * A long press on the current photo lifts its subject: the photo as shown is segmented around
     * the touch (MediaTaskRunner 1), the subject shown over the photo (TaskResultHandler 6), then
     * dragged, or offered to copy, share or save when the finger lifts (MediaTaskFunction 0).
     */
    override fun onMediaTouch(media: Any, event: MotionEvent): Boolean {
        // The base class gets the first chance; if it consumes the touch, no segmentation starts.
        if (super.onMediaTouch(media, event)) return true
        val controller = imageSegmentationHelper ?: return false
        // The holder whose element is the touched media.
        val holder = getViewHolderOrNull({ it.element == media }, FilmstripMediaInfoItemViewHolder::class.java) ?: return false
        val mediaView = holder.mediaView
        // Only a photo view with a drawable can be segmented; any other presenter returns false.
        val snapshot = (mediaView.mediaPresenter as? PhotoView)?.photoDrawable ?: return false
        val context = requireContext()
        // The overlay is rebuilt when it does not already belong to this holder's media view,
        // compared by identity.
        if (controller.bitmapHolder?.parent !== mediaView) {
            controller.previewView = BlurredBackdropView(context)
            controller.bitmapHolder = DragController(context).also { it.addView(controller.previewView) }
            mediaView.addOverlayView(controller.bitmapHolder!!)
        }
        val preview = controller.previewView!!
        val dragController = controller.bitmapHolder!!
        dragController.setDragEnabled(true) { }
        // The ripple gets screen coordinates, while segmentation gets coordinates local to the
        // media view.
        dragController.setRipplePoint(Point(event.rawX.toInt(), event.rawY.toInt()))
        val point = Point(event.x.toInt(), event.y.toInt())
        // A copy, so later changes to the view's bounds do not reach the running task.
        val rect = Rect(mediaView.mediaDisplayBounds)
        val cancellation = CancellationSource()
        // A new long press cancels the previous segmentation, so only one runs at a time.
        controller.secondaryTask?.cancel()
        controller.secondaryTask = cancellation
        // Touch blocking is turned on before the task chain starts.
        controller.setTouchBlocking(true)
        // The chain starts from a task that has already succeeded with the snapshot, so the first
        // step runs at once; every step shares one cancellation source and runs on the handler.
        Task(Drawable::class.java, null, TaskState.SUCCEEDED, snapshot, null)
            .continueWith(DecodedBitmap::class.java, getHandler(), cancellation, MediaTaskRunner(controller, context, holder, point, rect, 1))
            .continueWith(Unit::class.java, getHandler(), cancellation, TaskResultHandler(6, dragController, preview))
            .addCompletionCallback(MediaTaskFunction(controller, cancellation, preview, context, point, rect, dragController, 0))
        // Returns true once the chain has started, so the touch counts as consumed.
        return true
    }

    /**
     * Publishes where the current media is shown, for the grid's closing transition.
     */
    fun reportMediaDisplayBounds() {
        // Returns with nothing published when there is no current media or its holder is not
        // bound.
        val current = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaInfo) ?: return
        val holder = getViewHolderOrNull({ it.element == current }, FilmstripMediaInfoItemViewHolder::class.java) ?: return
        val bounds = Rect(holder.mediaView.mediaDisplayBounds)
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        // Converts from holder coordinates to window coordinates; for example, bounds (0, 200,
        // 1080, 1600) in a holder at (0, 96) become (0, 296, 1080, 1696).
        bounds.offset(location[0], location[1])
        putPropertyValue(mediaDisplayBounds, bounds)
    }

    fun updateAudioState() {
        val current = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaInfo) ?: return
        val holder = getViewHolderOrNull({ it.element == current }, FilmstripMediaInfoItemViewHolder::class.java) ?: return
        // Only the current media's view gets the mute state; the video menu item is refreshed
        // afterwards.
        holder.mediaView.setVideoMuted(isVideoMuted)
        updateVideoMenuItem()
    }

    fun setVideoMuted(muted: Boolean) {
        // Setting the same value again is a no-op.
        if (isVideoMuted == muted) return
        isVideoMuted = muted
        updateAudioState()
    }

    /**
     * The menu item of the video follows the playing state of the current media.
     */
    fun updateVideoMenuItem() {
        val item = detailsMenuItem ?: return
        val current = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaInfo)
        // The item is visible only when the current media is a video; with no current media, it is
        // hidden.
        item.isVisible = current?.isVideo == true
    }

    /**
     * Decodes thumbnails of the media around the position, nearest first, into the view model's
     * cache.
     */
    override fun onMediaListChanged(mediaList: ChangeAwareList<*>, position: Int) {
        val viewModel = getFilmstripViewModel() ?: return
        val size = mediaList.size
        // Order is position-1, position+1, position-2, position+2; for example, position 0 in a
        // list of 3 loads index 1 and then index 2.
        for (distance in 1..2) {
            for (index in intArrayOf(position - distance, position + distance)) {
                if (index < 0 || index >= size) continue
                val media = mediaList[index] as? MediaInfo2 ?: continue
                // Loads are keyed by the hash of the media key, widened to a long.
                val key = media.key.hashCode().toLong()
                // Skipped when a load for this key is already pending or the thumbnail is already
                // cached, so duplicates do not start.
                if (thumbnailLoadTasks.get(key) != null) continue
                if (MediaFocusChecker.isThumbnailCached(getMediaSetState(), media, ThumbnailSize.SMALL_SCREEN_INNER, 0L, 4)) continue
                val entry = Ref.ObjectRef<Any>()
                // Takes a pooled cancellation source, or makes a new one when the pool is empty.
                entry.element = loadEntryPool.pollFirst() as? CancellationSource ?: CancellationSource()
                thumbnailLoadTasks.put(key, entry.element)
                // The completion handler gets the key, the entry and the view model so it can
                // handle what remains of this load.
                MediaFocusChecker.loadMedia(getMediaSetState(), media, ThumbnailSize.SMALL_SCREEN_INNER,
                    entry.element as CancellationSource, MediaKeyIds.decodeKey, 4)
                    .addContinuation(FilmstripTaskCompletionHandler(media, false, this, entry, key, viewModel))
            }
        }
    }

    /**
     * Decodes the screen-size thumbnail of the media, so it shows as soon as its page binds.
     */
    fun loadThumbnail(media: MediaInfo2, isInitialMedia: Boolean, cancellationSource: CancellationSource): Task<*> {
        // Only the initial media is logged.
        if (isInitialMedia) Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "loadThumbnail, initial media: ${media.key}")
        return MediaFocusChecker.decodeThumbnail(getMediaSetState(), media, ThumbnailSize.SCREEN_INNER, cancellationSource, MediaKeyIds.decodeKey, 0)
    }
    //endregion


    //region -- GROUPED MEDIA --
    /**
     * Opens the members of the current grouped media in their own filmstrip above this one.
     */
    fun openGroupedMediaFilmstrip(animate: Boolean): Boolean {
        // A second open while one is showing returns false.
        if (groupedFilmstripOpened) return false
        // Only a current media that is a MediaContainer opens; anything else returns false.
        val current = getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaInfo) as? MediaContainer ?: return false
        // Without the overlay container there is nowhere to add the child fragment.
        if (view?.findViewById<View>(R.id.overlay_container_of_filmstrip_activity) == null) return false
        Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "openGroupedMediaFilmstrip, media: ${current.key}, animate: $animate")
        val fragment = GroupedMediaFilmstripFragment()
        fragment.setProperty(GroupedMediaFilmstripFragment.MEDIA_KEY_PROPERTY, current.key)
        // commitNow adds the fragment synchronously, so it exists before the fields below mark it
        // open.
        childFragmentManager.beginTransaction()
            .add(R.id.overlay_container_of_filmstrip_activity, fragment)
            .commitNow()
        groupedFilmstripFragment = fragment
        groupedFilmstripOpened = true
        // The opened-state handling runs from the scheduled task.
        groupedOpenedTask.postIfAbsent(0L)
        return true
    }

    /**
     * The grouped filmstrip covers this one: its controls and video rest.
     */
    fun onGroupedMediaFilmstripOpened() {
        // Controls are hidden without animation, video auto-play is cancelled and the media
        // content is marked as not visible.
        hideControls(false)
        videoAutoPlayTask.cancel()
        setPropertyValue(isMediaContentVisible, false)
    }

    fun closeGroupedMediaFilmstrip(): Boolean {
        val fragment = groupedFilmstripFragment
        // The reference is dropped even when nothing is open.
        groupedFilmstripFragment = null
        if (!groupedFilmstripOpened) return false
        groupedFilmstripOpened = false
        if (fragment != null && fragment.isAdded)
            // Removed only if it is still added; state loss is allowed so closing works after
            // state is saved.
            childFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        // Restores the content and the controls that the open hid.
        setPropertyValue(isMediaContentVisible, true)
        showControls(false)
        return true
    }

    fun closePhotoBookFilmstrip(): Boolean {
        // Returns false when not in photo book mode; otherwise it clears the mode, removes the
        // fragment if it is still added and returns true.
        if (!photoBookMode) return false
        val fragment = photoBookFragment
        photoBookFragment = null
        photoBookMode = false
        if (fragment != null && fragment.isAdded)
            childFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        return true
    }
    //endregion
}
