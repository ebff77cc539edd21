/*
 * Shows face groups as a grid in a RecyclerView under a collapsible toolbar container, with a
 * selection mode in which two or more groups can be merged after a confirmation dialog.
 * onViewCreated stores the toolbars, the container and the list in fields, and onDestroyView
 * closes the adapter and clears those fields. Scroll state lives in the companion property keys;
 * when scrolling stops outside selection mode, the toolbar is snapped collapsed or expanded, and a
 * shared runnable realigns and remeasures the list offset. The merge listener picks one parent
 * group and merges every other selected group into it, setting the view model's merging flag only
 * while merges are still pending. Dialogs that outlive a recreation are found again by tag in
 * onCreate.
 */
package com.taltato.gallery.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import app.collection.ChangeAwareList
import app.collection.formatLogTag
import app.task.Task.Companion.whenAll
import app.property.PropertyKey
import app.entry.callbacks.MediaActionDispatcher
import app.entry.callbacks.SwitchLambda
import navigation.BackPressEvent as NavigationReason
import app.core.verifyAccess
import com.taltato.gallery.fragment.FaceGroupThumbnailViewHolder as BurstMember
import com.taltato.gallery.fragment.FragmentActionHandler as FaceGroupPropertyCallback
import app.media2.FaceGroupItem
import app.media2.MediaSet
import app.media2.MediaSetKey
import app.protobuf.ToolbarAnimator
import app.protobuf.ViewScrollHelper
import app.task.CancellationSource
import app.task.ScheduledRunnable
import app.task.Task
import app.util.MathUtil
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.lifecycle.FaceGroupMediaSetGridViewModel
import com.taltato.gallery.lifecycle.MediaSetListViewModel
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.view.Toolbar
import com.taltato.gallery.view.ToolbarContainer
import java.io.Closeable
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max

/**
 * Generic over the view model type, but it always hands FaceGroupMediaSetGridViewModel's class to
 * the base, so members here can use that type's properties and methods on any TViewModel.
 */
abstract class FaceGroupMediaSetGridFragment<TViewModel : FaceGroupMediaSetGridViewModel>() : SelectableMediaSetListFragment<TViewModel>(FaceGroupMediaSetGridViewModel::class.java) {


    // Fields.
    var isMediaSetListScrolling = false
    var mergeCancelTask: ScheduledRunnable? = null
    /** The merge menu item (Java parts read it as the fragment's menu item). */
    @JvmField
    var menuItem: MenuItem? = null
    /**
     * Alias over menuItem: reads and writes through either name share one backing field, so
     * clearing one clears both.
     */
    var mergeMenuItem: MenuItem? get() = menuItem; set(value) { menuItem = value }
    var mergeTask: ScheduledRunnable? = null
    @JvmField
    var mergingConfirmationDialog: FaceGroupsMergingConfirmationDialogFragment? = null
    @JvmField
    var mergingProgressDialog: FaceGroupsMergingProgressDialogFragment? = null
    /** The navigation toolbar: the content shown outside selection mode. */
    @JvmField
    var contentView: Toolbar? = null
    /**
     * Alias over contentView; onViewCreated assigns it through this name.
     */
    var navigationToolbar: Toolbar? get() = contentView; set(value) { contentView = value }
    /** The selection toolbar with the merge menu and the selected count. */
    @JvmField
    var toolbar: Toolbar? = null
    /**
     * Alias over toolbar; onViewCreated inflates the menu into it and searches that menu for the
     * merge item.
     */
    var primaryToolbar: Toolbar? get() = toolbar; set(value) { toolbar = value }
    @JvmField
    var recyclerView: RecyclerView? = null
    @JvmField
    val scrollRestoreTask: ScheduledRunnable = ScheduledRunnable(FaceGroupUpdateRunnable(this, 3))
    var scrollTask: ScheduledRunnable? = null
    /**
     * Kind 4: posted once the view is created and again whenever safe layout insets change;
     * postIfAbsent keeps at most one pending.
     */
    val layoutUpdateTask: ScheduledRunnable = ScheduledRunnable(FaceGroupUpdateRunnable(this, 4))
    /**
     * Kind 5: run through tryPostNow each time the selection is cleared or selection mode toggles.
     */
    val selectionTask: ScheduledRunnable = ScheduledRunnable(FaceGroupUpdateRunnable(this, 5))
    @JvmField
    var toolbarContainer: ToolbarContainer? = null


    /**
     * Whether the list top lines up with the toolbar bottom when the toolbar starts to expand;
     * the list is then realigned with it (MediaActionDispatcher kind 6 sets it).
     */
    @JvmField
    var isSnapEnabled = false
    /**
     * Alias over isSnapEnabled; adjustScrollPosition reads it only when the toolbar is expanded.
     */
    var isBottomAligned: Boolean get() = isSnapEnabled; set(value) { isSnapEnabled = value }

    /**
     * Get or set whether the media-set list view is scrolled by user or not.
     */
    var isUserScrolled: Boolean get() = isSelectionRestored; set(value) { isSelectionRestored = value }

    /**
     * True once the user scrolled the list, so added face groups do not scroll it back to the
     * top; an emptied list clears it (the list-change handler and its follow-up read it).
     */
    @JvmField
    var isSelectionRestored = false

    /** Posted when a scroll settles or ends: clears the drag flag (FaceGroupUpdateRunnable 1). */
    @JvmField
    var scrollUpdateTask: ScheduledRunnable? = null

    /** Posted when the list goes idle after a user scroll: clears the scrolling flag (kind 2). */
    @JvmField
    var scrollEndTask: ScheduledRunnable? = null

    /** Direction of the last user scroll: 1 down, -1 up. */
    @JvmField
    var scrollDirection = 0

    /** Measures the list's scroll offset into [scrollYProperty]; run on every scroll. */
    @JvmField
    val scrollAnimationTask: ScheduledRunnable = scrollRestoreTask

    /** The same measurement, posted at once after the list padding changed. */
    @JvmField
    val scheduledRunnable: ScheduledRunnable = scrollRestoreTask

    /** Binding the first face group makes the scroll offset measurable: the adapter posts this then. */
    @JvmField
    val firstItemBoundTask: ScheduledRunnable = scrollRestoreTask

    /** Set by the adapter's first bind, so it schedules the layout-ready step only once. */
    @JvmField
    var isLayoutReadyScheduled = false

    fun getRecyclerView(): RecyclerView? = recyclerView

    /** Applies the toolbars for the current selection mode once the toolbar settled. */
    fun updateToolbar() = updateToolbars()

    /**
     * Get or set pending toolbar position for scroll by user.
     */
    var toolbarPosition = 0


    /**
     * Realigns the list so its first content row sits at the toolbar's lower edge, or at the
     * status bar if that is lower. It does nothing while a scroll is in progress or before the
     * views exist.
     */
    fun adjustScrollPosition() {
        if (getPropertyValue(isScrollingProperty))
            return
        val recyclerView = this.recyclerView ?: return
        val toolbarContainer = this.toolbarContainer ?: return
        val fixedScrollAreaHeight = toolbarContainer.bottom + toolbarContainer.translationY
        // The target line is never above the status bar: with toolbar bottom 200 and translationY
        // -50 the edge is 150, and a 60 px status bar leaves it at 150.
        val referredScrollAreaHeight = max(fixedScrollAreaHeight, getPropertyValue(Fragment.statusBarSizeProperty).toFloat())
        val task = scrollRestoreTask
        // Any pending measurement is dropped and reposted after the scrollBy below, so the stored
        // offset reflects the new position.
        task.cancel()
        // Distance from the list top to its content. scrollYProperty starts as NaN, so before the
        // first measurement every comparison below is false and nothing scrolls.
        val paddingTop = recyclerView.paddingTop - getPropertyValue(scrollYProperty)
        if (toolbarContainer.isCollapsed) {
            // Collapsed case, with padding 300 and scrollY 120 giving 180 against 150: 180 >=
            // 149.5, so the list scrolls by round(30) = 30. The 0.5 tolerance absorbs float
            // rounding.
            if (paddingTop >= referredScrollAreaHeight - 0.5f) {
                recyclerView.scrollBy(0, MathUtil.round(paddingTop - referredScrollAreaHeight))
                task.postIfAbsent(0L)
            }
        } else if (toolbarContainer.isExpanded) {
            // Expanded case, only when isBottomAligned is set. Content at or above the line (e.g.
            // 140 vs 150) gives scrollBy(-10), moving the content down onto it.
            if (this.isBottomAligned && paddingTop <= referredScrollAreaHeight + 0.5f) {
                recyclerView.scrollBy(0, MathUtil.round(paddingTop - referredScrollAreaHeight))
                task.postIfAbsent(0L)
            }
        }
    }

    /**
     * Lazily creates scrollTask with FaceGroupUpdateRunnable kind 0 on first use, then posts it
     * unless it is already pending. It is called on every selection clear and selection-mode
     * change.
     */
    fun cancelPendingSelection() {
        verifyAccess()
        if (scrollTask == null)
            scrollTask = ScheduledRunnable(this, FaceGroupUpdateRunnable(this, 0))
        scrollTask!!.postIfAbsent(-1L)
    }


    /**
     * Depth-first over the menu, from the last item to the first, descending into each submenu.
     * The matching item visited last wins; view is only passed along.
     */
    fun findMergeMenuItem(view: View, menu: Menu) {
        for (i in menu.size() - 1 downTo 0) {
            val menuItem = menu.getItem(i)
            if (menuItem.itemId == 2131362160) {
                this.mergeMenuItem = menuItem
            }
            val subMenu: SubMenu = menuItem.subMenu ?: continue
            findMergeMenuItem(view, subMenu)
        }
    }

    /**
     * Besides reporting whether the list exists, it stops any fling or scroll in progress, so
     * reading this property has an effect.
     */
    override val isContentReady: Boolean get() {
        verifyAccess()
        val recyclerView = this.recyclerView
        if (recyclerView != null) {
            recyclerView.stopScroll()
            return true
        } else {
            return false
        }
    }

    /**
     * Paused only when the base is paused and either the list is scrolling or the view model's
     * media set list exists and is empty. A missing view model counts as not paused.
     */
    override var isPaused: Boolean get() {
        if (!super.isPaused)
            return false
        if (this.isMediaSetListScrolling)
            return true
        val viewModel = this.viewModel ?: return false
        val mediaSetList = viewModel.getProperty(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY)
        if (mediaSetList != null && mediaSetList.isEmpty())
            return true
        return false
    }
        set(value) {
            super.isPaused = value
        }

    /**
     * Always true, whatever the selection state.
     */
    override fun isSelectionActive(): Boolean {
        return true
    }

    /**
     * Both subscriptions go to addCloseable. The merging-flag callback is FragmentActionHandler
     * kind 0, and list changes go to dispatcher kind 7 bound to the list instance read here.
     */
    override fun onAttachViewModel(viewModel: TViewModel) {
        super.onAttachViewModel(viewModel)
        addCloseable(viewModel.addPropertyChangedCallback(FaceGroupMediaSetGridViewModel.isMergingMediaSetsProperty, FaceGroupPropertyCallback(this, 0)))
        val mediaSetList = viewModel.getProperty(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY)
        addCloseable(mediaSetList.subscribe(ChangeAwareList.changedEvent, MediaActionDispatcher(7, this, mediaSetList)))
    }

    /**
     * The base handler goes first. Then, in selection mode, back only leaves selection mode, and
     * navigation happens only otherwise or when no view model is attached.
     */
    override fun onBackPressed(): Boolean {
        if (super.onBackPressed())
            return true
        if (getPropertyValue(isSelectionMode)) {
            val viewModel = this.viewModel
            if (viewModel != null) {
                viewModel.exitSelectionMode()
                return true
            }
        }
        return backToPreviousPage(NavigationReason.BACK_PRESSED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key restores false.
        this.isUserScrolled = savedInstanceState?.getBoolean("is_user_scrolled_media_set_list_view", false) ?: false
        val activity = activity ?: return
        // Dialogs shown before a recreation are recovered by tag. The confirmation dialog gets a
        // new listener because the listener is an inner class bound to this fragment instance.
        val fragmentManager = activity.supportFragmentManager
        (fragmentManager.findFragmentByTag("face_groups_merging_confirmation_fragment_tag") as? FaceGroupsMergingConfirmationDialogFragment)?.also {
            Log.println(Log.WARN, formatLogTag(logTag), "onCreate, confirming face groups merging")
            this.mergingConfirmationDialog = it
            it.dismissCallback = FaceGroupsMergingConfirmationListener()
        }
        (fragmentManager.findFragmentByTag("face_groups_merging_progress_fragment_tag") as? FaceGroupsMergingProgressDialogFragment)?.also {
            Log.println(Log.WARN, formatLogTag(logTag), "onCreate, progressing face groups merging")
            this.mergingProgressDialog = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Inflates with attachToRoot false; the caller attaches the returned view.
        return inflater.inflate(2131558456, container, false)
    }

    override fun onDestroyView() {
        // An adapter that implements Closeable is closed before the list reference is dropped.
        recyclerView?.also {
           (recyclerView!!.adapter as? java.io.Closeable)?.close()
        }
        this.recyclerView = null
        this.mergeMenuItem = null
        this.primaryToolbar = null
        this.navigationToolbar = null
        this.toolbarContainer = null
        // Pending scroll runnables are cancelled so they cannot run against the cleared view
        // fields.
        scrollUpdateTask?.cancel()
        scrollEndTask?.cancel()
        super.onDestroyView()
    }

    /**
     * Acts only in selection mode. The holder is looked up through the adapter, and a group with
     * no bound holder, for example one scrolled off screen, only gets a warning.
     */
    override fun onMediaSelected(mediaSet: MediaSet, selected: Boolean) {
        if (getPropertyValue(isSelectionMode)) {
            val holder = this.recyclerView?.getAdapter() as? FaceGroupMediaSetAdapter
            val mediaSetHolder = holder?.findHolder(SwitchedFunction(4, mediaSet)) as? BurstMember
            if (mediaSetHolder != null) {
                mediaSetHolder.setSelected(selected)
                Log.println(Log.DEBUG, formatLogTag(logTag), "onMediaSetSelectionChanged, ${mediaSet.key} when selection is $selected")
            } else
                Log.println(Log.WARN, formatLogTag(logTag), "onMediaSetSelectionChanged, ${mediaSet.key} not found when selection is $selected")
        }
    }

    override fun onPropertyChanged(prop: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        super.onPropertyChanged(prop, oldValue, newValue)
        // Only the transition to not scrolling matters. Outside selection mode, ToolbarAnimator
        // decides from toolbarPosition and the list insets whether to collapse or expand, both
        // animated.
        if (prop == isScrollingProperty) {
            if (!(newValue as Boolean)) {
                if (!getPropertyValue(isSelectionMode)) {
                    val toolbarContainer = this.toolbarContainer
                    if (toolbarContainer != null) {
                        val baseActivity = activity as? BaseActivity
                        if (baseActivity != null) {
                            // NaN insets are passed when the list is gone, so the snap decision
                            // still runs without them.
                            var topInset = Float.NaN
                            var bottomInset = Float.NaN
                            val recyclerView = this.recyclerView
                            if (recyclerView != null) {
                                topInset = ViewScrollHelper.getTopInset(recyclerView)
                                bottomInset = ViewScrollHelper.getBottomInset(recyclerView)
                            }
                            if (ToolbarAnimator.shouldSnapToggle(baseActivity, toolbarContainer, toolbarPosition, topInset, bottomInset))
                                toolbarContainer.collapse(true, FaceGroupClickHandler(this, 0))
                            else
                                toolbarContainer.expand(true, FaceGroupClickHandler(this, 1))
                        }
                    }
                }
                // Reset.
                this.toolbarPosition = 0
            }
        } else if (prop == Fragment.safeLayoutInsetsProperty)
            layoutUpdateTask.postIfAbsent(-1L)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only true is written; false is recovered through the default in onCreate.
        if (this.isUserScrolled)
            outState.putBoolean("is_user_scrolled_media_set_list_view", true)
    }

    override fun onSelectionCleared() {
        cancelPendingSelection()
        // tryPostNow runs the selection refresh at once where possible, rather than queuing it
        // behind other posts.
        selectionTask.tryPostNow()
    }

    override fun onSelectionModeChanged(isInSelectionMode: Boolean) {
        updateToolbars()
        val adapter = this.recyclerView?.adapter as? FaceGroupMediaSetAdapter
        if (adapter != null) {
            if (isInSelectionMode)
                // Entering selection mode applies SwitchedFunction kind 3 with the view model to
                // each holder the adapter has.
                adapter.forEachHolder(SwitchedFunction(3, viewModel))
            else {
                // Clear selection state of bound holders and drop collected ones.
                val iterator = adapter.holderReferences.entries.iterator()
                while (iterator.hasNext()) {
                    val holder = iterator.next().value.get()
                    if (holder != null) {
                        (holder as BurstMember).setSelected(null)
                        continue
                    }
                    iterator.remove()
                }
            }
        }
        // Runs after the holders have been updated, in both directions.
        cancelPendingSelection()
        selectionTask.tryPostNow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbarContainer = view.requireViewById<ToolbarContainer>(2131362434).also {
            // Layout changes of the container go to MediaFragmentLayoutChangeListener kind 0; its
            // state changes go to dispatcher kind 6, which also controls isSnapEnabled.
            it.addOnLayoutChangeListener(MediaFragmentLayoutChangeListener(this, 0))
            it.setStateChangedListener(MediaActionDispatcher(6, this, it))
        }

        // The selection toolbar inflates its menu before the search, so the merge item exists when
        // findMergeMenuItem runs.
        primaryToolbar = toolbarContainer.requireViewById<Toolbar>(2131362330).also {
            it.inflateMenu(2131689476)
            it.setOnMenuItemClickListener(MenuItemClickListener2(0, this))
            val menu = it.getMenu()
            findMergeMenuItem(it, menu)
        }
        navigationToolbar = toolbarContainer.requireViewById<Toolbar>(2131362433).also {
            it.setNavigationOnClickListener(MediaFragmentClickListener(1, this))
        }

        this.toolbarContainer = toolbarContainer

        val recyclerView = view.requireViewById<RecyclerView>(2131362155)

        // List setup runs as a continuation only after the window insets arrive; until then the
        // list is stored but not configured.
        waitForWindowInsetsAsync(this).continueWith(FaceGroupListSetupCallback(recyclerView, this, 2))

        // The field is set right away, so code that runs before the insets continuation already
        // sees the list.
        this.recyclerView = recyclerView

        // Posted so the first layout update follows view creation even when the insets never
        // change.
        layoutUpdateTask.postIfAbsent(-1L)
    }

    @Keep
    inner class FaceGroupsMergingConfirmationListener : Function2<ConfirmationDialogFragment, Boolean, Unit> {

        // Methods.
        override fun invoke(dialog: ConfirmationDialogFragment, confirmed: Boolean) {
            // Only the dialog this fragment tracks is handled. The field is cleared first, so a
            // second callback for the same dialog does nothing.
            if (mergingConfirmationDialog == dialog) {
                mergingConfirmationDialog = null
                if (confirmed) {
                    Log.println(Log.WARN, formatLogTag(logTag), "onFaceGroupsMergingConfirmed, confirmed")
                    val viewModel: FaceGroupMediaSetGridViewModel = viewModel
                        ?: run {
                            Log.println(Log.ERROR, formatLogTag(logTag), "onFaceGroupsMergingConfirmed, no view-model")
                            return
                        }
                    // Checks access on the view model before reading its properties and starting
                    // merges.
                    viewModel.verifyAccess()
                    // Check state.
                    if (viewModel.getProperty(FaceGroupMediaSetGridViewModel.isMergingMediaSetsProperty)) {
                        Log.println(Log.WARN, formatLogTag(viewModel.logTag), "mergeSelectedMediaSets, there is another merging media sets")
                        return
                    }
                    // Get merge target.
                    val selectedItems = viewModel.selectedMediaSetKeys
                    // At least two selected groups are required; fewer returns without touching
                    // state or selection mode.
                    if (selectedItems.size < 2) {
                        Log.println(Log.WARN, formatLogTag(viewModel.logTag), "mergeSelectedMediaSets, the count of selected media sets is ${selectedItems.size}")
                        return
                    }
                    // Request merge.
                    val cancellationSource = CancellationSource()
                    val mergeTasks = ArrayList<Task<*>>()
                    val mediaManager = viewModel.mediaManager as MediaManagerImpl

                    // 1. LOCK onto the face group that has a name and the most faces (the "Parent")
                    val namedGroups = selectedItems.filter { key ->
                        (mediaManager.getMediaSetInfo(key) as? FaceGroupItem)?.name?.isNotEmpty() == true
                    }

                    // Named groups take priority over face count. With A (named, 5 faces), B
                    // (unnamed, 20) and C (named, 9), the pool is A and C and the parent is C.
                    // With no names, B would win. Ties keep the first maximum.
                    val targetPool = if (namedGroups.isNotEmpty()) namedGroups else selectedItems
                    val dominantTarget: MediaSetKey = targetPool.maxByOrNull { key ->
                        (mediaManager.getMediaSetInfo(key) as? FaceGroupItem)?.faceCount ?: 0
                    } ?: run {
                        Log.println(Log.WARN, formatLogTag(viewModel.logTag), "mergeSelectedMediaSets, can't find source face group #")
                        return
                    }

                    // The parent is resolved to its group id, the id each merge call targets.
                    val dominantGroupId = (mediaManager.getMediaSetInfo(dominantTarget) as? FaceGroupItem)?.groupId
                        ?: run {
                            Log.println(Log.WARN, formatLogTag(viewModel.logTag), "mergeSelectedMediaSets, can't find source face group #")
                            return
                        }

                    // 2. Absorb the rest into the Parent
                    for (selectedMediaSetKey in selectedItems) {
                        val mergingGroupId = (mediaManager.getMediaSetInfo(selectedMediaSetKey) as? FaceGroupItem)?.groupId
                            ?: run {
                                Log.println(Log.WARN, formatLogTag(viewModel.logTag), "mergeSelectedMediaSets, can't find face group # with $selectedMediaSetKey")
                                return
                            }

                        // Skip the parent itself
                        if (dominantGroupId == mergingGroupId) continue

                        // Merge the Child (mergingGroupId) into the Parent (dominantGroupId)
                        val source = viewModel.faceManager.mergeFaceGroups(mergingGroupId, dominantGroupId, cancellationSource)

                        // Merges that already failed or succeeded are only logged; just the
                        // pending ones are collected to wait on.
                        if (source.isFaulted)
                            Log.println(Log.ERROR, formatLogTag(viewModel.logTag), "mergeSelectedMediaSets, unable to merge face group #$mergingGroupId to #$dominantGroupId")
                        else if (source.isSucceeded)
                            Log.println(Log.WARN, formatLogTag(viewModel.logTag), "mergeSelectedMediaSets, merging face group #$mergingGroupId to #$dominantGroupId has been completed immediately")
                        else
                            mergeTasks.add(source)
                    }

                    // When nothing is pending, the merging flag is not set and selection mode is
                    // kept.
                    if (mergeTasks.isEmpty()) {
                        Log.println(Log.WARN, formatLogTag(viewModel.logTag), "mergeSelectedMediaSets, no media set to merge")
                        return
                    }
                    // Update state.
                    viewModel.setProperty(FaceGroupMediaSetGridViewModel.isMergingMediaSetsProperty, true)
                    // Wait for all merge tasks to complete.
                    Task.whenAll(mergeTasks).continueWith(SwitchLambda(1, viewModel))
                    // Exit selection mode.
                    viewModel.exitSelectionMode()
                } else
                    Log.println(Log.WARN, formatLogTag(logTag), "onFaceGroupsMergingConfirmed, cancelled")
            }
        }
    }

    companion object {

        init {
            val updatedVersion = app.property.ChainedPropertyRef(SelectableMediaSetListFragment.selectionLinks, FaceGroupMediaSetGridViewModel.mediaSetComparator)
        }


        /**
         * False by default; a change to false triggers the toolbar snap in onPropertyChanged.
         */
        val isScrollingProperty = PropertyKey(FaceGroupMediaSetGridFragment::class.java, "IsScrollingMediaSetListView", false)

        val isUserScrollingProperty = PropertyKey(FaceGroupMediaSetGridFragment::class.java, "IsUserScrollingMediaSetListView", false)

        /**
         * NaN until the list offset is first measured.
         */
        val scrollYProperty = PropertyKey(FaceGroupMediaSetGridFragment::class.java, "MediaSetListViewScrollY", Float.NaN)

        /** The keys under the names the scroll listener, the runnables and the dispatcher read. */
        @JvmField
        val userScrollingProperty = isScrollingProperty
        @JvmField
        val toolbarVisibleKey = isScrollingProperty
        @JvmField
        val dragScrollingProperty = isUserScrollingProperty
        @JvmField
        val menuEnabledKey = isUserScrollingProperty
        @JvmField
        val scrollOffsetKey = scrollYProperty
        @JvmField
        val collapsingHeaderHeight = scrollYProperty
        /** How far the toolbar may slide down: as far as the list has scrolled its content. */
        @JvmField
        val toolbarScrollRangeProperty = scrollYProperty
        @JvmField
        val groupProperty = scrollYProperty
        @JvmField
        val gridProperty = scrollYProperty
        /**
         * The base's selection-mode key, the one this class reads through
         * getPropertyValue(isSelectionMode).
         */
        @JvmField
        val isSelectionModeProperty = SelectableMediaSetListFragment.isSelectionMode
    }
}
