/*
 * Shows a media grid inside the entry activity, with a selection toolbar at the top and a footer
 * action bar at the bottom; both appear only in selection mode and while fast scrolling is off.
 * Changes to properties of the base grid, the view model and the host activity all come through
 * onPropertyChanged or observers registered in bindViewModel and onAttach. They lead to
 * updateToolbar, updateFooterMenu and updateBottomOffset, which set bar visibility, menu state and
 * the list's minimum top. View references live from onViewCreated to onDestroyView. The entry
 * session lives from filmstrip opening until the filmstrip closes or the fragment is destroyed.
 */
package com.taltato.gallery.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Insets
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.R
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.activity.EntryActivity
import com.taltato.gallery.lifecycle.ActivatableViewModel
import com.taltato.gallery.lifecycle.EntryMediaGridViewModel
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.lifecycle.MediaViewModel
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel
import com.taltato.gallery.view.FooterBar
import com.taltato.gallery.view.FooterBarContainer
import com.taltato.gallery.view.Toolbar
import com.taltato.gallery.view.ToolbarContainer
import app.util.FilmstripIntents
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.property.PropertyKey
import app.task.ScheduledRunnable
import app.entry.callbacks.MediaActionDispatcher as ContainerStateListener
import com.taltato.gallery.fragment.SwitchedFunction as ComponentFactory
import com.taltato.gallery.fragment.EntryMediaGridRunnable as EntryGridRunnable
import com.taltato.gallery.fragment.EmptyTouchListener as ConsumingTouchListener
import com.taltato.gallery.fragment.LayoutChangeListener as EntryGridLayoutChangeListener
import com.taltato.gallery.fragment.MenuItemClickListener2 as ToolbarMenuItemClickListener
import com.taltato.gallery.fragment.MenuItemClickListener as FooterMenuItemClickListener
import app.entry.callbacks.ViewMode
import app.core.EntryMediaSession
import app.core.LazyComponent
import app.core.PermissionFlagsSource
import app.gallery.filter.SelectionMode
import app.gallery.filter.ViewMode2
import app.collection.ListChange
import app.collection.TaskUtils as LogTags
import app.collection.LogConfig as Logger
import app.collection.MediaList
import app.gallery.ui.TouchableViewHolder

/**
 * The view-model class passed to the base grid fixes the type that bindViewModel receives here.
 */
class EntryMediaGridFragment :
    MediaGridFragment<EntryMediaGridViewModel>(
        EntryMediaGridViewModel::class.java,
    ) {
    /**
     * One slot per ViewMode2 value, indexed by ordinal, holding the list view's own padding as
     * captured in setupMediaListView. applyPaddingForViewMode adds the bar sizes to these saved
     * values, so repeated calls do not stack onto padding that was already changed. A slot stays
     * null until that mode's list is set up, and a null slot counts as zero.
     */
    val insetsByViewMode = arrayOfNulls<Insets>(ViewMode2.COUNT)
    /**
     * Resolved lazily; permissionFlagsSource below exposes its value untyped.
     */
    val activityProvider =
        LazyComponent(PermissionFlagsSource::class.java, false, ComponentFactory(1, this))
    /** The permission flags component, under the name the runnables read. */
    val permissionFlagsSource: Any?
        get() = activityProvider.value
    /**
     * Elapsed-realtime time of the first creation, kept across recreation through CREATION_TIME in
     * the saved state.
     */
    var creationTime: Long = 0L
    /**
     * Reused by updateBottomOffset for getLocationInWindow, so each call avoids a new array; index
     * 1 holds the container's y in the window.
     */
    val locationBuffer = IntArray(2)
    /**
     * The view-mode onMediaListChanged and setupMediaListView both drive this timer. The first
     * trigger schedules it, and a trigger that arrives while it is still pending runs it at once.
     */
    @JvmField
    val mediaLoadTimer = ScheduledRunnable(EntryGridRunnable(this, 1))

    /**
     * Created only while null, so at most one session is held. It is created with true when
     * filmstrip opening ends and with false when a filmstrip is attached. It is closed and cleared
     * when the filmstrip closes and in onDestroy.
     */
    var entrySession: EntryMediaSession? = null
    /**
     * Set in onViewCreated and cleared in onDestroyView, so it is null outside the view's
     * lifetime; every use goes through ?. or is guarded.
     */
    var toolbarContainer: ToolbarContainer? = null
    var footerBarContainer: FooterBarContainer? = null
    var toolbar: Toolbar? = null
    var hintTextView: TextView? = null

    /**
     * Footer menu items looked up in onViewCreated. Each is null if the menu has no item with that
     * id, or after onDestroyView.
     */
    var moveMenuItem: MenuItem? = null
    var copyMenuItem: MenuItem? = null
    var renameMenuItem: MenuItem? = null
    var addToAlbumMenuItem: MenuItem? = null
    var hideMenuItem: MenuItem? = null
    var trashMenuItem: MenuItem? = null
    var restoreMenuItem: MenuItem? = null

    @JvmField
    var pendingScrollRestore = false

    /**
     * Set when the activity header started to expand or collapse while the grid could not follow
     * it (not resumed, or a filmstrip opening); the offset is brought up to date once it can.
     */
    @JvmField
    var sheetChangeDeferred = false
    /**
     * Set to true when fast scrolling ends. While it is true, updateBottomOffset skips scrolling
     * the selection into view and isScrollLocked reports true.
     */
    var chromeHidden = false

    override fun onPropertyChanged(
        property: PropertyKey<*>,
        oldValue: Any?,
        newValue: Any?,
    ) {
        super.onPropertyChanged(property, oldValue, newValue)
        // Each branch handles one base-class or activity property; other properties get only the
        // super handling.
        when (property) {
            MediaGridFragment.IS_TRANSITIONING -> {
                if (newValue as Boolean) {
                    // Posted to the handler rather than run inline, so it runs after this change
                    // has finished being dispatched.
                    handler.post(EntryGridRunnable(this, 0))
                }
            }

            // Runs for both start and end of fast scrolling, with animation. Start collapses both
            // bars in selection mode, and end expands them again.
            MediaGridFragment.FAST_SCROLLING_STATE -> {
                updateToolbar(true)
                updateFooterMenu(true)
                if (!(newValue as Boolean)) {
                    chromeHidden = true
                    handler.post(EntryGridRunnable(this, 2))
                }
            }

            // This branch runs on both values. Ending the opening replays a header change deferred
            // while shouldDeferSheetChange was true, and a missing session is then created with
            // true.
            MediaGridFragment.IS_OPENING_FILMSTRIP -> {
                if (!(newValue as Boolean)) applyDeferredSheetChange()
                if (entrySession == null) {
                    entrySession = (requireActivity() as? EntryActivity)?.getOrCreateEntrySession(true)
                }
            }

            Fragment.statusBarSizeProperty -> {
                // A new status bar size moves the lower bound of the computed top, so the offset
                // is recomputed without animation.
                updateBottomOffset(false)
            }

            Fragment.resumedProperty -> {
                // Resuming lets a header change that was deferred while paused take effect.
                if (newValue as Boolean) applyDeferredSheetChange()
            }
        }
    }

    override fun onSelectionCountChanged(id: Int) {
        // Only the toolbar title depends on the count, so the footer is left alone.
        updateToolbar(false)
    }

    override fun onSelectionModeChanged(mode: SelectionMode) {
        super.onSelectionModeChanged(mode)
        updateToolbar(false)
        updateFooterMenu(false)
    }

    override fun onFilmstripClosing(fragment: FilmstripFragment) {
        super.onFilmstripClosing(fragment)
        entrySession?.close()
        entrySession = null
    }

    /**
     * When the host is an EntryActivity showing any view mode other than ENTRY_MEDIA_GRID, the
     * click is logged and reported as not handled. Other hosts always pass through to the base
     * grid.
     */
    override fun onMediaClick(
        viewMode: ViewMode2,
        holder: TouchableViewHolder,
        mediaInfo: MediaInfo2,
    ): Boolean {
        val entryActivity = activity as? EntryActivity
        if (entryActivity != null &&
            entryActivity.getValue(EntryActivity.viewModeProperty) != ViewMode.ENTRY_MEDIA_GRID
        ) {
            Log.println(
                Log.WARN,
                LogTags.galleryTag(logTag),
                "onMediaClick, current view mode is ${entryActivity.getValue(EntryActivity.viewModeProperty)}",
            )
            return false
        }
        return super.onMediaClick(viewMode, holder, mediaInfo)
    }

    override fun onMediaListChanged(
        viewMode: ViewMode2,
        list: MediaList,
        change: ListChange,
    ) {
        super.onMediaListChanged(viewMode, list, change)
        // Changes to lists of other view modes are ignored. For the current mode, a pending timer
        // runs now, and otherwise it is scheduled.
        if (viewMode == getValue(MediaGridFragment.currentViewMode)) {
            val r = mediaLoadTimer
            if (r.isScheduled()) {
                r.runImmediately()
            } else {
                r.schedule()
            }
        }
    }

    override fun setupMediaListContainer(
        container: ViewGroup,
        state: Bundle?,
    ) {
        super.setupMediaListContainer(container, state)
        // updateBottomOffset returns early until mediaListContainer exists, so the offset is
        // computed again once the container is set up.
        updateBottomOffset(false)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the intent path in bindThumbnail starts the filmstrip with filmstripRequestCode. A
        // returned "media_key" scrolls the grid to that media, and a result without one is only
        // logged.
        if (requestCode == filmstripRequestCode) {
            val key = data?.getParcelableExtra("media_key", MediaKey::class.java)
            if (key != null) {
                val tag = logTag
                if (Logger.verbose) {
                    Log.println(
                        Log.VERBOSE,
                        LogTags.galleryTag(tag),
                        "onActivityResult, media returned from filmstrip: $key",
                    )
                }
                MediaGridFragment.scrollToMediaKey(this, key)
                return
            }
            Log.println(
                Log.WARN,
                LogTags.galleryTag(logTag),
                "onActivityResult, no media returned from filmstrip",
            )
        }
    }

    override fun bindViewModel(viewModel: EntryMediaGridViewModel) {
        super.bindViewModel(viewModel)
        // Each subscription is passed to addCloseable, so it ends together with the fragment's
        // other closeables; each property gets its own callback id.
        observeViewModel(viewModel)
        addCloseable(
            viewModel.observeProperty(
                SelectableMediaListViewModel.canCopySelectedMediaKey,
                EntryGridCallback(this, 1),
            ),
        )
        addCloseable(
            viewModel.observeProperty(
                SelectableMediaListViewModel.canDeleteSelectedMediaKey,
                EntryGridCallback(this, 2),
            ),
        )
        addCloseable(
            viewModel.observeProperty(
                SelectableMediaListViewModel.canMoveSelectedMediaKey,
                EntryGridCallback(this, 3),
            ),
        )
        addCloseable(
            viewModel.observeProperty(
                SelectableMediaListViewModel.canAttachSelectedMediaKey,
                EntryGridCallback(this, 4),
            ),
        )
        addCloseable(
            viewModel.observeProperty(
                SelectableMediaListViewModel.canShareSelectedMediaKey,
                EntryGridCallback(this, 5),
            ),
        )
        addCloseable(
            viewModel.observeProperty(
                SelectableMediaListViewModel.canToggleHiddenOnSelectedMediaKey,
                EntryGridCallback(this, 6),
            ),
        )
        // First-sync completion is observed only while it is still pending. updateFooterMenu shows
        // the add-to-album item only after that sync has completed.
        if (!(viewModel.getValue(MediaViewModel.isFirstMediaSynchronizationCompletedProperty) as Boolean)) {
            addCloseable(
                viewModel.observeProperty(
                    MediaViewModel.isFirstMediaSynchronizationCompletedProperty,
                    EntryGridCallback(this, 7),
                ),
            )
        }
    }

    override fun onAttach(context: FragmentActivity) {
        super.onAttach(context)
        // The header's bottom and state feed the top offset. updateBottomOffset is called right
        // away, but it returns early while mediaListContainer is unset.
        if (context is BaseActivity) {
            addCloseable(
                context.observeProperty(BaseActivity.headerBottomProperty, EntryGridCallback(this, 9)),
            )
            addCloseable(
                context.observeProperty(
                    BaseActivity.headerStateProperty,
                    EntryGridCallback(this, 10),
                ),
            )
            updateBottomOffset(false)
        }
        if (context is EntryActivity) {
            // View-mode changes of the entry activity go to callback id 0.
            addCloseable(context.observeProperty(EntryActivity.viewModeProperty, EntryGridCallback(this, 0)))
        }
    }

    override fun onMediaLongClick(
        viewMode: ViewMode2,
        holder: TouchableViewHolder,
        mediaInfo: MediaInfo2,
    ): Boolean {
        // This is the same guard as onMediaClick. Long presses are ignored unless the entry
        // activity shows ENTRY_MEDIA_GRID.
        val entryActivity = activity as? EntryActivity
        if (entryActivity != null &&
            entryActivity.getValue(EntryActivity.viewModeProperty) != ViewMode.ENTRY_MEDIA_GRID
        ) {
            Log.println(
                Log.WARN,
                LogTags.galleryTag(logTag),
                "onMediaLongClick, current view mode is ${entryActivity.getValue(EntryActivity.viewModeProperty)}",
            )
            return false
        }
        return super.onMediaLongClick(viewMode, holder, mediaInfo)
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // A null state and a missing key both fall back to the current elapsed realtime; a saved
        // value of 5000 is restored as 5000.
        creationTime =
            state?.getLong(CREATION_TIME, SystemClock.elapsedRealtime())
                ?: SystemClock.elapsedRealtime()
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View = inflater.inflate(R.layout.layout_entry_media_grid, container, false)

    override fun onDestroy() {
        // The session is closed before the base teardown runs.
        entrySession?.close()
        entrySession = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Drops every view and menu reference, so the fragment holds none of the destroyed view
        // hierarchy.
        moveMenuItem = null
        copyMenuItem = null
        renameMenuItem = null
        addToAlbumMenuItem = null
        footerBarContainer = null
        toolbar = null
        toolbarContainer = null
        hideMenuItem = null
        hintTextView = null
        trashMenuItem = null
        restoreMenuItem = null
        super.onDestroyView()
    }

    override fun setupMediaListView(
        viewMode: ViewMode2,
        list: MediaList,
        listView: RecyclerView,
    ) {
        super.setupMediaListView(viewMode, list, listView)
        // The padding is saved before applyPaddingForViewMode changes it, so the saved values are
        // the list's own padding.
        insetsByViewMode[viewMode.ordinal] =
            Insets.of(
                listView.paddingLeft,
                listView.paddingTop,
                listView.paddingRight,
                listView.paddingBottom,
            )
        // With clipping off, items draw into the padding area while the list can still scroll them
        // clear of it.
        listView.clipToPadding = false
        applyPaddingForViewMode(viewMode, listView)
        // An empty list of the current mode triggers the timer in the same way as a list change
        // does.
        if (list.items.isEmpty() && viewMode == getValue(MediaGridFragment.currentViewMode)) {
            val r = mediaLoadTimer
            if (r.isScheduled()) {
                r.runImmediately()
            } else {
                r.schedule()
            }
        }
    }

    /**
     * Left and right keep the list view's current padding; only top and bottom are derived.
     */
    fun applyPaddingForViewMode(
        viewMode: ViewMode2,
        listView: RecyclerView,
    ) {
        // Example: saved top 8 with the toolbar container bottom at 120 gives top padding 128.
        // bottom is the saved bottom plus the view's height, minus the footer container's top.
        // footerBarContainer must already be set, or the !! throws.
        val setInsets = insetsByViewMode[viewMode.ordinal]
        val top = (setInsets?.top ?: 0) + (toolbarContainer?.bottom ?: 0)
        // Example: saved bottom 16, view height 2000 and footer container top 1850 give a bottom
        // padding of 166.
        val bottom = (setInsets?.bottom ?: 0) + (view?.height ?: 0) - footerBarContainer!!.top
        setMediaListPadding(viewMode, listView.paddingLeft, top, listView.paddingRight, bottom)
    }

    // Keeps the list below the toolbar, or below the status bar and the activity header.
    fun updateBottomOffset(animate: Boolean) {
        // Without a BaseActivity host or a media list container, MIN_TOP_KEY is left unchanged.
        val act = activity as? BaseActivity ?: return
        val container = mediaListContainer ?: return

        locationBuffer.apply {
            container.getLocationInWindow(this)
            // If the toolbar is expanded, its bottom is used. Otherwise the result is max(status
            // bar, header bottom, y) - y. Example: status bar 60, header bottom 300 and y 100 give
            // 200. With y 400 the result is 0, so this branch never goes negative.
            val top =
                if (toolbarContainer?.isExpanded() == true) {
                    toolbarContainer!!.bottom
                } else {
                    getValue(Fragment.statusBarSizeProperty)
                        .coerceAtLeast(
                            act.getValue(BaseActivity.headerBottomProperty).coerceAtLeast(this[1]),
                        ) - this[1]
                }

            // The top is stored before the guards, so it stays current even when no scroll
            // follows.
            setValue(MediaGridFragment.MIN_TOP_KEY, top)
            // Only a resumed grid scrolls. Opening a filmstrip, selection mode, suppressed
            // scrolling, an open filmstrip or chromeHidden each skip the scroll.
            if (getValue(Fragment.resumedProperty)) {
                if (getValue(MediaGridFragment.IS_OPENING_FILMSTRIP)) return
                if (getValue(SelectableMediaListFragment.selectionMode) != SelectionMode.NONE) return
                if (getValue(MediaGridFragment.IS_SCROLL_SUPPRESSED)) return
                if (isFilmstripOpen()) return
                if (chromeHidden) return

                // Animated updates ask for a snapping scroll; others pass no flags.
                scrollSelectedIntoView(
                    if (animate) MediaGridFragment.FLAG_SCROLL_SNAP else 0L,
                )
            }
        }
    }

    /**
     * A header state change is deferred while the grid is not resumed or a filmstrip is opening.
     */
    fun shouldDeferSheetChange(): Boolean =
        !getValue(Fragment.resumedProperty) || getValue(MediaGridFragment.IS_OPENING_FILMSTRIP)

    /**
     * The selected media may be scrolled back into view with the header only outside selection
     * mode and while no filmstrip is shown.
     */
    fun canRestoreScroll(): Boolean =
        getValue(SelectableMediaListFragment.selectionMode) == SelectionMode.NONE && !isFilmstripOpen()

    /**
     * Scrolling is locked while it is suppressed or a fast-scroll settle is pending.
     */
    fun isScrollLocked(): Boolean = getValue(MediaGridFragment.IS_SCROLL_SUPPRESSED) || chromeHidden

    fun isFilmstripShown(): Boolean = isFilmstripOpen()

    /**
     * Brings the offset up to date after a header change that was deferred.
     */
    fun applyDeferredSheetChange() {
        // Nothing happens unless a change was deferred and the grid can now follow it. The flag is
        // cleared first, so each deferral is replayed once.
        if (!sheetChangeDeferred || shouldDeferSheetChange()) return
        sheetChangeDeferred = false
        updateBottomOffset(false)
    }

    fun updateFooterMenu(animate: Boolean) {
        // Returns without changes until a view model of this type is bound.
        val viewModel = viewModel as? EntryMediaGridViewModel ?: return
        // In selection mode, each action item becomes visible and is enabled from one of the view
        // model's capability flags. Add-to-album is shown only once the first media sync has
        // completed.
        if (viewModel.getValue(SelectableMediaListViewModel.selectionModeKey) != SelectionMode.NONE) {
            val canDeleteSelection =
                viewModel.getValue(SelectableMediaListViewModel.canDeleteSelectedMediaKey)
            moveMenuItem?.apply {
                isEnabled = canDeleteSelection
                isVisible = true
            }
            copyMenuItem?.apply {
                isEnabled = canDeleteSelection
                isVisible = true
            }
            renameMenuItem?.apply {
                isEnabled = viewModel.getValue(SelectableMediaListViewModel.canMoveSelectedMediaKey)
                isVisible = true
            }
            addToAlbumMenuItem?.apply {
                isEnabled =
                    viewModel.getValue(SelectableMediaListViewModel.canToggleHiddenOnSelectedMediaKey)
                isVisible = viewModel.hasMediaSynchronizationCompleted()
            }
            hideMenuItem?.apply {
                isEnabled = viewModel.getValue(SelectableMediaListViewModel.canAttachSelectedMediaKey)
                isVisible = true
            }
            trashMenuItem?.apply {
                isEnabled = viewModel.getValue(SelectableMediaListViewModel.canCopySelectedMediaKey)
                isVisible = true
            }
            restoreMenuItem?.apply {
                isEnabled = viewModel.getValue(SelectableMediaListViewModel.canShareSelectedMediaKey)
                isVisible = true
            }
            // Fast scrolling keeps the footer collapsed even in selection mode.
            if (getValue(MediaGridFragment.FAST_SCROLLING_STATE)) {
                footerBarContainer?.collapse(animate)
            } else {
                footerBarContainer?.expand(animate)
            }
        } else {
            // Outside selection mode every tracked item is hidden and the footer collapses.
            moveMenuItem?.isVisible = false
            copyMenuItem?.isVisible = false
            renameMenuItem?.isVisible = false
            addToAlbumMenuItem?.isVisible = false
            hideMenuItem?.isVisible = false
            footerBarContainer?.collapse(animate)
            trashMenuItem?.isVisible = false
            restoreMenuItem?.isVisible = false
        }
    }

    fun updateToolbar(animate: Boolean) {
        // Only ActivatableViewModel is needed here, so this works with any bound view model of
        // that type.
        val viewModel = viewModel as? ActivatableViewModel ?: return
        if (viewModel.getValue(SelectableMediaListViewModel.selectionModeKey) != SelectionMode.NONE) {
            // The title is built from the selected count with a format resource.
            toolbar?.title =
                getString(
                    R.string.menu_selection_title,
                    viewModel.getValue(SelectableMediaListViewModel.selectedMediaCountKey),
                )
            // Fast scrolling collapses the toolbar even in selection mode, matching the footer.
            if (getValue(MediaGridFragment.FAST_SCROLLING_STATE)) {
                toolbarContainer?.collapse(animate)
            } else {
                toolbarContainer?.expand(animate)
            }
        } else {
            toolbarContainer?.collapse(animate)
        }
    }

    /**
     * The host must be an EntryActivity, because the cast is unchecked.
     */
    override fun createFilmstripFragment(): FilmstripFragment =
        (requireActivity() as EntryActivity).getOrCreateFragment(ViewMode.MEDIA_SET_FILMSTRIP) as FilmstripFragment

    /**
     * The media list changed: the empty hint follows.
     */
    override fun onMediaListChanged() {
        // Unlike the overload taking a view mode, this path neither checks the current view mode
        // nor runs a pending timer early.
        mediaLoadTimer.postIfAbsent()
    }

    override fun getFilmstripFragment(): FilmstripFragment? {
        // Returns null when the host is not an EntryActivity.
        val activity = this.activity as? EntryActivity
        return activity?.let {
            it.getOrCreateFragment(ViewMode.MEDIA_SET_FILMSTRIP) as FilmstripFragment?
        }
    }

    override fun attachFilmstrip(filmstrip: FilmstripFragment) {
        super.attachFilmstrip(filmstrip)
        if (entrySession == null) {
            // Created with false here, whereas the filmstrip-opening branch of onPropertyChanged
            // uses true.
            entrySession = (requireActivity() as? EntryActivity)?.getOrCreateEntrySession(false)
        }
    }

    override fun bindThumbnail(
        mediaInfo: MediaInfo2,
        hero: Drawable?,
    ): Boolean {
        // Returns false, with an error log, when there is no activity or no bound view model; both
        // later paths return true.
        val activity =
            this.activity ?: run {
                Log.println(Log.ERROR, LogTags.galleryTag(logTag), "openFilmstrip, activity not found")
                return false
            }
        val viewModel =
            viewModel ?: run {
                Log.println(
                    Log.ERROR,
                    LogTags.galleryTag(logTag),
                    "openFilmstrip, view-model is not bound yet",
                )
                return false
            }

        // An EntryActivity host opens the filmstrip in place with the set, its sort key and
        // direction, the tapped key, the hero drawable and the thumbnail cache. Other hosts start
        // an intent carrying only the set and the key, and onActivityResult handles the result.
        if (activity is EntryActivity) {
            activity.openMediaSetFilmstrip(
                viewModel.getValue(EntryMediaGridViewModel.MEDIA_SET_KEY),
                viewModel.getValue(MediaGridViewModel.mediaSortKeyKey),
                viewModel.getValue(MediaGridViewModel.mediaSortDirectionKey),
                mediaInfo.key,
                hero,
                viewModel.thumbnailCache,
            )
        } else {
            Log.println(
                Log.WARN,
                LogTags.galleryTag(logTag),
                "openFilmstrip, use activity, media: ${mediaInfo.key}",
            )
            activity.startActivityFromFragment(
                this,
                FilmstripIntents.createFilmstripIntent(
                    requireContext(),
                    viewModel.getValue(EntryMediaGridViewModel.MEDIA_SET_KEY),
                    mediaInfo.key,
                ),
                filmstripRequestCode,
            )
        }

        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that onCreate can restore it after recreation.
        outState.putLong(CREATION_TIME, creationTime)
    }

    fun closeMediaSetGrid() {
        // Does nothing unless the host is an EntryActivity.
        val fragment = (activity as? EntryActivity)
        fragment?.closeSceneGroupMediaSetGrid(false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(
        view: View,
        state: Bundle?,
    ) {
        hintTextView =
            view.requireViewById<TextView>(R.id.entry_media_grid_empty_hint).apply {
                // The empty hint gets its own touch listener before the base view setup runs.
                setOnTouchListener(ConsumingTouchListener(0))
            }
        super.onViewCreated(view, state)

        val container =
            view.requireViewById<ToolbarContainer>(R.id.entry_media_grid_toolbar_container).apply {
                // Layout changes of the toolbar container go to listener id 0, and those of the
                // footer container to id 1.
                addOnLayoutChangeListener(EntryGridLayoutChangeListener(this@EntryMediaGridFragment, 0))
                setStateChangedListener(ContainerStateListener(5, this@EntryMediaGridFragment, this))
            }
        toolbar =
            container.requireViewById<Toolbar>(R.id.entry_media_grid_toolbar).apply {
                inflateMenu(R.menu.menu_selection_toolbar)
                setOnMenuItemClickListener(ToolbarMenuItemClickListener(3, this@EntryMediaGridFragment))
            }
        toolbarContainer = container
        // Runs only after toolbarContainer is assigned, because updateToolbar reads it.
        updateToolbar(false)

        val footerContainer =
            view.requireViewById<FooterBarContainer>(R.id.entry_media_grid_footer_container).apply {
                addOnLayoutChangeListener(EntryGridLayoutChangeListener(this@EntryMediaGridFragment, 1))
            }
        footerContainer.requireViewById<FooterBar>(R.id.entry_media_grid_footer).apply {
            inflateMenu(R.menu.menu_footer_bar)
            menu?.let {
                moveMenuItem = it.findItem(R.id.footer_menu_move)
                copyMenuItem = it.findItem(R.id.footer_menu_copy)
                renameMenuItem = it.findItem(R.id.footer_menu_rename)
                addToAlbumMenuItem = it.findItem(R.id.footer_menu_add_to_album)
                // The hand-gesture and share items are hidden here, and updateFooterMenu never
                // touches them, so they stay hidden.
                it.findItem(R.id.footer_menu_hand_gesture)?.let { item -> item.isVisible = false }
                hideMenuItem = it.findItem(R.id.footer_menu_hide)
                it.findItem(R.id.footer_menu_share)?.let { item -> item.isVisible = false }
                trashMenuItem = it.findItem(R.id.footer_menu_trash)
                restoreMenuItem = it.findItem(R.id.footer_menu_restore)
            }
            setMenuItemClickListener(FooterMenuItemClickListener(this@EntryMediaGridFragment, 3))
        }
        footerBarContainer = footerContainer
        // Runs after footerBarContainer is assigned, so the footer's collapse or expand takes
        // effect; the offset is then computed with both bars in place.
        updateFooterMenu(false)

        updateBottomOffset(false)
    }

    companion object {
        @JvmField
        val filmstripRequestCode =
            GalleryApplication.requestCodeCounter.getAndIncrement()
        /**
         * Bundle key for creationTime.
         */
        private const val CREATION_TIME = "creation_time"
    }
}
