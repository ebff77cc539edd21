package com.taltato.gallery.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.collection.PlainList
import app.collection.TaskUtils
import app.core.verifyAccess
import app.entry.callbacks.ViewMode
import app.event.AppPrefs
import app.gallery.filter.SelectionMode
import app.gallery.filter.ViewMode2
import app.gallery.ui.BindingHolder
import app.media2.FaceGroupItem
import app.media2.FaceManager
import app.media2.MediaInfo2
import app.media2.MediaSet
import app.media2.MediaSetKey
import app.media2.PooledMediaSet
import app.media2.SortKey
import app.media2.SortOrder
import app.property.PropertyKey
import app.task.ScheduledRunnable
import app.util.AppInstanceHelper
import app.util.FilmstripIntents
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.R
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.activity.EntryActivity
import app.protobuf.ToolbarAnimator
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel
import com.taltato.gallery.lifecycle.MediaViewModel
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel
import com.taltato.gallery.media.BeldatecFaceManager
import com.taltato.gallery.view.FooterBar
import com.taltato.gallery.view.FooterBarContainer
import com.taltato.gallery.view.Toolbar
import com.taltato.gallery.view.ToolbarContainer
import navigation.BackPressEvent

/**
 * Grid of the media of one media set: an album, a system set (camera, favourites, videos, trash,
 * hidden, ...), a face group or a scene group, opened over the entry screen or, as
 * [MediaSelectionFragment], to pick media. The set is named by [MEDIA_SET_KEY] before the fragment
 * is added; the view-model finds it and the fragment mirrors it as [MEDIA_SET]. The grid's header
 * shows the set's cover, title and counts; the toolbar acts on the set (add media, face group cover
 * and name, empty the trash, sort order), and in selection mode a selection toolbar and the footer
 * bar act on the selected media.
 */
open class MediaSetMediaGridFragment :
    MediaGridFragment<MediaSetMediaGridViewModel>(MediaSetMediaGridViewModel::class.java) {

    companion object {
        /** Key of the media set to show; set before the fragment is added. */
        @JvmField
        val MEDIA_SET_KEY = PropertyKey<MediaSetKey?>(MediaSetMediaGridFragment::class.java, "MediaSetKey", null, 56)

        /** The media set shown, as the view-model found it; null until then. */
        @JvmField
        val MEDIA_SET = PropertyKey<MediaSet?>(MediaSetMediaGridFragment::class.java, "MediaSet", null, 48)

        /** Whether the toolbar leaves out the title (the grid's header shows it). */
        @JvmField
        val IS_TITLE_HIDDEN = PropertyKey(MediaSetMediaGridFragment::class.java, "IsTitleHidden", false, 48)

        /** Resource id of the selection toolbar's title; 0 shows the count of selected media. */
        @JvmField
        val SELECTION_TITLE_RES_ID = PropertyKey(MediaSetMediaGridFragment::class.java, "SelectionTitleResId", 0, 56)

        /** Whether media is being picked to become the face group's cover. */
        @JvmField
        val PROFILE_PICTURE_KEY = PropertyKey(MediaSetMediaGridFragment::class.java, "IsChangingFaceGroupCover", false, 48)

        /** Whether the toolbar keeps its state (while the grid changes its view mode). */
        @JvmField
        val IS_TOOLBAR_LOCKED = PropertyKey(MediaSetMediaGridFragment::class.java, "IsToolbarLocked", false, 48)

        /** Whether the toolbar stays expanded whatever the grid's scroll position. */
        @JvmField
        val IS_TOOLBAR_PINNED = PropertyKey(MediaSetMediaGridFragment::class.java, "IsToolbarPinned", false, 48)

        /** Scroll state of the grid saved with the fragment, applied once the grid is laid out. */
        @JvmField
        val pendingStateProperty = PropertyKey<Parcelable?>(MediaSetMediaGridFragment::class.java, "PendingListState", null, 48)

        /** The keys above under the names the activities, menus, holders and callbacks read. */
        @JvmField
        val mediaSetKeyProperty = MEDIA_SET_KEY
        /**
         * Each alias is the same key object, so reading or writing through any of them acts on
         * MEDIA_SET_KEY.
         */
        @JvmField
        val MEDIA_SET_NAME_KEY = MEDIA_SET_KEY
        @JvmField
        val MEDIA_SET_KEY_TO_SELECT_KEY = MEDIA_SET_KEY
        @JvmField
        val MEDIA_SET_ITEM_KEY = MEDIA_SET
        @JvmField
        val TITLE_RES_ID_KEY = SELECTION_TITLE_RES_ID

        /** Read by callbacks of this fragment only to name its class. */
        @JvmField
        val UNUSED_KEY = MEDIA_SET
        /**
         * These aliases are the very MEDIA_SET key, so they carry the shown set and nothing of
         * their own.
         */
        @JvmField
        val MENU_STATE_KEY = MEDIA_SET
        @JvmField
        val gridProperty = MEDIA_SET
        @JvmField
        val mediaGridProperty = MEDIA_SET
        @JvmField
        val mediaSetMediaGridKey = MEDIA_SET
        @JvmField
        val railPeekOffset = MEDIA_SET

        /**
         * Bundle key under which the grid's scroll state is saved with the fragment and read back
         * in onCreate.
         */
        private const val STATE_LIST = "media_set_media_grid_list_state"

        /** Where the toolbar container starts collapsing: its top edge in the fragment's view. */
        @JvmStatic
        fun getToolbarCollapseStart(fragment: MediaSetMediaGridFragment): Float =
            fragment.toolbarContainer?.top?.toFloat() ?: 0f

        /** Where it is fully collapsed: a toolbar's height further up. */
        @JvmStatic
        fun getToolbarCollapseEnd(fragment: MediaSetMediaGridFragment): Float =
            getToolbarCollapseStart(fragment) + fragment.toolbarHeight

        /**
         * Readies the animated expansion of a collapsed toolbar: places it at the collapsed end of its
         * range so the expansion starts from there. False when there is nothing to expand.
         */
        @JvmStatic
        fun prepareToolbarExpansion(activity: BaseActivity, container: ToolbarContainer, toolbarHeight: Int,
                                    collapseStart: Float, collapseEnd: Float): Boolean {
            // The end equals the start plus toolbarHeight, so with toolbarHeight 0 the range is
            // empty and nothing is prepared.
            if (!container.isCollapsed() || collapseEnd <= collapseStart)
                return false
            // The larger of the two values keeps the toolbar from moving further up than its own
            // height. With height 56 and an animator minimum of -80, translationY becomes -56.
            container.translationY = Math.max(ToolbarAnimator.getMinTranslationY(activity, container), -toolbarHeight.toFloat())
            return true
        }

        /** Each class load takes its own request code for the filmstrip started as an activity. */
        @JvmField
        val filmstripRequestCode = GalleryApplication.requestCodeCounter.getAndIncrement()
    }

    // Views.
    @JvmField var toolbarContainer: ToolbarContainer? = null
    @JvmField var toolbar: Toolbar? = null
    @JvmField var selectionToolbar: Toolbar? = null
    @JvmField var footerBarContainer: FooterBarContainer? = null
    @JvmField var emptyTextView: TextView? = null
    @JvmField var thumbnailBar: RecyclerView? = null
    @JvmField var coverMenuItem: MenuItem? = null
    @JvmField var renameMenuItem: MenuItem? = null
    @JvmField var selectionMenuItem: MenuItem? = null
    @JvmField var restoreMenuItem: MenuItem? = null
    @JvmField var moveMenuItem: MenuItem? = null

    /** The toolbar container's backgrounds: plain, while the title is hidden, and in selection. */
    @JvmField var defaultBackground: Drawable? = null
    @JvmField var selectionBackground: Drawable? = null
    @JvmField var selectedBackground: Drawable? = null
    @JvmField var toolbarHeight = 0
    @JvmField var toolbarVisibilityUpdated = false

    /** Whether the toolbar is shown; the container's state callbacks apply it again. */
    @JvmField var toolbarVisible = true
    @JvmField var isHeaderClosing = false
    @JvmField var isHeaderFocused = false

    /** Face groups show a second hint for an empty group that waits for the face analysis. */
    @JvmField var useAlternateEmptyText = false

    // Progress of excluding media from the scene group (primary) and of removing media from the
    // face group (secondary), shown 300 ms after the operation starts.
    @JvmField var primaryDialog: MediaOperationProgressDialogFragment? = null
    @JvmField var secondaryDialog: MediaOperationProgressDialogFragment? = null
    @JvmField var primaryDismissTask: ScheduledRunnable? = null
    @JvmField var secondaryDismissTask: ScheduledRunnable? = null
    @JvmField var faceGroupRenamingDialog: FaceGroupRenamingConfirmationDialogFragment? = null

    /** Set while the check whether the shown set still exists is posted. */
    @JvmField var pendingMediaSetCheck = false

    /** After a synchronization, leaves the grid when its media set is gone. */
    @JvmField
    val mediaSetCheckTask = ScheduledRunnable(this) {
        // Cleared first, so the flag only tells whether another check is still queued.
        pendingMediaSetCheck = false
        val vm = viewModel
        // A grid opened without a key stays. Only a key whose set the view-model no longer finds
        // leaves the page.
        if (vm != null && getPropertyValue(MEDIA_SET_KEY) != null
            && vm.getProperty(MediaSetMediaGridViewModel.MEDIA_SET_INFO) == null) {
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "checkMediaSet, media set ${getPropertyValue(MEDIA_SET_KEY)} not found")
            backToPreviousPage(BackPressEvent.UNSPECIFIED)
        }
    }

    private val toolbarUpdater = MediaSetMediaGridUpdater(this, 3)
    private val menuUpdater = MediaSetMediaGridUpdater(this, 1)
    private val emptyViewUpdater = MediaSetMediaGridUpdater(this, 2)

    /** Mode of the grid: 1 browses the set; the picker ([MediaSelectionFragment]) answers 0. */
    open fun getMode(): Int = 1

    /** The view-model, for callers in Java. */
    fun getViewModel(): MediaSetMediaGridViewModel? = viewModel

    /** The displayed media list of the current view mode. */
    fun getMediaList(): List<*>? = getCurrentMediaList()

    /** Whether the filmstrip opened from this grid is showing. */
    fun isFilmstripShowing(): Boolean = filmstripFragment != null

    /**
     * The picker has no toolbar container, so this is false there.
     */
    fun isCollapsing(): Boolean = toolbarContainer?.isCollapsed() == true

    /**
     * canScrollVertically(-1) is false when the list cannot scroll further up. Without a list view
     * this answers false.
     */
    fun isAtTop(): Boolean = getMediaListView()?.canScrollVertically(-1) == false

    /**
     * Without a list view, null differs from the idle state, so this answers true.
     */
    fun isScrolling(): Boolean = getMediaListView()?.scrollState != RecyclerView.SCROLL_STATE_IDLE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.layout_entry_media_grid, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The grid's views don't exist yet, so the state waits in pendingStateProperty until
        // updateLayoutState can apply it.
        savedInstanceState?.getParcelable(STATE_LIST, Parcelable::class.java)?.let {
            putPropertyValue(pendingStateProperty, it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The picker's layout has a plain toolbar and an empty view; the grid's own layout has the
        // toolbar container, the empty hint and the footer bar.
        emptyTextView = view.findViewById(R.id.entry_media_grid_empty_hint) ?: view.findViewById(R.id.empty_view)

        // Toolbar of the set, and the selection toolbar shown instead of it in selection mode.
        val container = view.findViewById<ToolbarContainer>(R.id.entry_media_grid_toolbar_container)
        val toolbar = view.findViewById<Toolbar>(R.id.entry_media_grid_toolbar) ?: view.findViewById(R.id.toolbar)
        if (toolbar != null) {
            setupToolbar(toolbar)
            // The toolbar height comes from its layout parameters and stays 0 when no toolbar is
            // found.
            toolbarHeight = toolbar.layoutParams.height
        }
        this.toolbar = toolbar
        if (container != null) {
            container.addOnLayoutChangeListener(MediaSetLayoutChangeListener(this, 1))
            defaultBackground = container.background
            // The selection toolbar is built in code and added to the same container, so it takes
            // the set toolbar's place. It stays hidden until selection mode.
            val selectionToolbar = Toolbar(requireContext(), resources.getLayout(R.layout.media_item_view_holder_photo_book))
            selectionToolbar.inflateMenu(R.menu.menu_media_set_media_grid_selection)
            selectionToolbar.setOnMenuItemClickListener(MenuItemClickListener3(this, 1))
            selectionToolbar.setNavigationOnClickListener(MediaSetMediaGridClickListener(this, 0))
            selectionToolbar.visibility = View.GONE
            container.addView(selectionToolbar)
            this.selectionToolbar = selectionToolbar
            // findItem answers null for an id the menu lacks, leaving the field null.
            selectionToolbar.menu?.let { menu ->
                restoreMenuItem = menu.findItem(R.id.footer_menu_share)
            }
            toolbarContainer = container
        } else {
            // The picker is always selecting: its plain toolbar (title, Done) is the one the
            // selection mode shows.
            selectionToolbar = toolbar
        }

        // Footer bar acting on the selected media.
        view.findViewById<FooterBarContainer>(R.id.entry_media_grid_footer_container)?.let { footerContainer ->
            footerContainer.addOnLayoutChangeListener(MediaSetLayoutChangeListener(this, 0))
            // requireViewById throws when the footer container holds no footer bar, while the
            // container itself is optional.
            footerContainer.requireViewById<FooterBar>(R.id.entry_media_grid_footer).apply {
                inflateMenu(R.menu.menu_media_set_media_grid_footer)
                menu?.let { menu ->
                    moveMenuItem = menu.findItem(R.id.menu_exclude_from_scene)
                    selectionMenuItem = menu.findItem(R.id.menu_remove_from_face_group)
                }
                // Inside apply, this is the FooterBar, so the fragment must be named explicitly.
                setMenuItemClickListener(MenuItemClickListener(this@MediaSetMediaGridFragment, 1))
            }
            footerBarContainer = footerContainer
        }
        // First display of the view matches the set and selection without animation.
        updateViewState(false)
    }

    /** Menus of the set's toolbar; the picker gives its own. */
    open fun setupToolbar(toolbar: Toolbar) {
        toolbar.inflateMenu(R.menu.menu_media_set_media_grid)
        toolbar.setOnMenuItemClickListener(MenuItemClickListener3(this, 0))
        toolbar.setNavigationOnClickListener(MediaSetMediaGridClickListener(this, 1))
        toolbar.menu?.let { menu ->
            coverMenuItem = menu.findItem(R.id.menu_change_profile_picture)
            renameMenuItem = menu.findItem(R.id.menu_rename_face_group)
        }
    }

    override fun onDestroyView() {
        // The fragment outlives its view, so every view and menu item reference is dropped before
        // the view goes away.
        toolbarContainer = null
        toolbar = null
        selectionToolbar = null
        footerBarContainer = null
        emptyTextView = null
        thumbnailBar = null
        coverMenuItem = null
        renameMenuItem = null
        selectionMenuItem = null
        restoreMenuItem = null
        moveMenuItem = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved without a list view or layout manager, so onCreate then finds no state
        // to restore.
        getMediaListView()?.layoutManager?.onSaveInstanceState()?.let { outState.putParcelable(STATE_LIST, it) }
    }

    override fun bindViewModel(viewModel: MediaSetMediaGridViewModel) {
        super.bindViewModel(viewModel)

        // A key given to the fragment wins; otherwise the fragment takes the view-model's.
        val mediaSetKey = getPropertyValue(MEDIA_SET_KEY)
        // The fragment's key is copied in before the bindings, so both sides start from the same
        // key.
        if (mediaSetKey != null)
            viewModel.setPropertyValue(MediaSetMediaGridViewModel.MEDIA_SET_KEY, mediaSetKey)
        else
            putPropertyValue(MEDIA_SET_KEY, viewModel.getProperty(MediaSetMediaGridViewModel.MEDIA_SET_KEY))
        bindProperty(this, viewModel, MediaSetMediaGridViewModel.MEDIA_SET_KEY, MEDIA_SET_KEY)
        bindProperty(this, viewModel, MediaSetMediaGridViewModel.MEDIA_SET_INFO, MEDIA_SET)

        // Menus and toolbars follow what the selection and the set allow.
        addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canDeleteSelectedMediaKey, MediaSetMediaGridLambda(this, 0)))
        addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canShareSelectedMediaKey, MediaSetMediaGridLambda(this, 12)))
        addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canRestoreSelectedMediaKey, MediaSetMediaGridLambda(this, 11)))
        addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canCopySelectedMediaKey, MediaSetMediaGridLambda(this, 13)))
        addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canMoveSelectedMediaKey, MediaSetMediaGridLambda(this, 15)))
        addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canToggleHiddenOnSelectedMediaKey, MediaSetMediaGridLambda(this, 17)))
        addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canAttachSelectedMediaKey, MediaSetMediaGridLambda(this, 18)))
        addCloseable(viewModel.observeProperty(MediaSetMediaGridViewModel.IS_TRASHED_MEDIA_SET, MediaSetMediaGridLambda(this, 14)))
        addCloseable(viewModel.observeProperty(MediaSetMediaGridViewModel.CAN_REMOVE_SELECTED_MEDIA_FROM_FACE_GROUP, MediaSetMediaGridLambda(this, 10)))
        addCloseable(viewModel.observeProperty(MediaSetMediaGridViewModel.CAN_EXCLUDE_SELECTED_MEDIA_FROM_SCENE_GROUP, MediaSetMediaGridLambda(this, 16)))

        // Progress of excluding media from the scene group and of removing it from the face group.
        addCloseable(viewModel.observeProperty(MediaViewModel.isExcludingMediaFromSceneGroupsProperty, MediaSetMediaGridLambda(this, 2)))
        addCloseable(viewModel.observeProperty(MediaViewModel.excludedMediaFromSceneGroupsCountProperty, MediaSetMediaGridLambda(this, 1)))
        addCloseable(viewModel.observeProperty(MediaViewModel.totalExcludingMediaFromSceneGroupsCountProperty, MediaSetMediaGridLambda(this, 8)))
        addCloseable(viewModel.observeProperty(MediaViewModel.isRemovingMediaFromFaceGroupProperty, MediaSetMediaGridLambda(this, 5)))
        addCloseable(viewModel.observeProperty(MediaViewModel.removedMediaFromFaceGroupCountProperty, MediaSetMediaGridLambda(this, 7)))
        addCloseable(viewModel.observeProperty(MediaViewModel.totalRemovingMediaFromFaceGroupCountProperty, MediaSetMediaGridLambda(this, 9)))

        // Once the media store is synchronized, a set that is gone closes the grid.
        addCloseable(viewModel.observeProperty(MediaViewModel.isFirstMediaSynchronizationCompletedProperty, MediaSetMediaGridLambda(this, 3)))
    }

    override fun onAttach(context: androidx.fragment.app.FragmentActivity) {
        super.onAttach(context)
        // Leaving the filmstrip opened from this grid detaches the grid from it.
        (context as? EntryActivity)?.let {
            // Registered on every attach, and closed like the view-model's observers.
            addCloseable(it.observeProperty(EntryActivity.viewModeProperty, MediaSetMediaGridLambda(this, 19)))
        }
    }

    override fun onPropertyChanged(property: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        super.onPropertyChanged(property, oldValue, newValue)
        when (property) {
            // Only these three properties refresh the views, always without animation. Any others
            // go to the base only.
            MEDIA_SET, IS_TITLE_HIDDEN, SELECTION_TITLE_RES_ID -> updateViewState(false)
        }
    }

    /**
     * The media picked for the face group's cover ([PROFILE_PICTURE_KEY], set by the menu) becomes
     * the set's cover media: kept under the set's cover preference, which the set reads back, and
     * chosen again by the set's cover pick. Any other pick goes on as the picker's.
     */
    override fun confirmMediaSelectionToMediaSet(mediaKeys: java.util.ArrayList<app.media2.MediaKey>?) {
        // The flag is cleared before anything else, so a pick that fails below still ends the
        // cover choice and the next pick goes to the picker. A null or empty list changes nothing,
        // and only the first picked media is used.
        if (!getPropertyValue(PROFILE_PICTURE_KEY)) return super.confirmMediaSelectionToMediaSet(mediaKeys)
        putPropertyValue(PROFILE_PICTURE_KEY, false)
        val key = mediaKeys?.firstOrNull() ?: return
        // Only a MediaManagerImpl exposes its sets here. Under any other manager, or when the set
        // is not among them, the pick is dropped without a cover change.
        val set = (viewModel?.getMediaManager() as? com.taltato.gallery.media.MediaManagerImpl)?.mediaSets?.get(getPropertyValue(MEDIA_SET_KEY)) ?: return
        (set.preferences.get() as android.content.SharedPreferences).edit().putString(set.coverPreferenceKey, key.mediaId).apply()
        // The preference write with apply() reaches storage later. Setting the key and
        // invalidating the set shows the new cover at once without waiting for it.
        set.coverMediaKey = key
        set.invalidate()
    }

    override fun onSelectionModeChanged(mode: SelectionMode) {
        super.onSelectionModeChanged(mode)
        // A selection mode change animates the toolbars and footer. The first display in
        // onViewCreated does not.
        updateViewState(true)
    }

    override fun onSelectionCountChanged(selectedMediaCount: Int) {
        super.onSelectionCountChanged(selectedMediaCount)
        // Only the toolbar depends on the count, since its title shows it when
        // SELECTION_TITLE_RES_ID is 0.
        toolbarUpdater.run()
    }

    /**
     * Brings toolbars, menus, empty hint and footer bar in line with the set and the selection.
     */
    fun updateViewState(animate: Boolean) {
        verifyAccess()
        menuUpdater.run()
        toolbarUpdater.run()
        emptyViewUpdater.run()
        updateFooterMenu()
        updateFooterOffset(animate)
    }

    /** The footer's items for the set: the trash restores or deletes for good, face and scene groups add their removal. */
    fun updateFooterMenu() {
        val set = viewModel?.getProperty(MediaSetMediaGridViewModel.MEDIA_SET_INFO)
        val trashed = viewModel?.getProperty(MediaSetMediaGridViewModel.IS_TRASHED_MEDIA_SET) == true
        // The picker's layout has no footer bar, so its menu is left untouched.
        val menu = footerBarContainer?.findViewById<FooterBar>(R.id.entry_media_grid_footer)?.menu ?: return
        // Share and hand gesture appear only in the trash, and every other general item only
        // outside it. The face and scene removal items follow the set's type, whether or not it is
        // trashed.
        for (i in 0 until menu.size()) menu.getItem(i).isVisible = when (menu.getItem(i).itemId) {
            R.id.footer_menu_hand_gesture, R.id.footer_menu_share -> trashed
            R.id.menu_remove_from_face_group -> set is FaceGroupItem
            R.id.menu_exclude_from_scene -> set is app.media2.SceneGroupKey
            else -> !trashed
        }
    }

    /**
     * Places the footer bar for the current selection mode: shown while selecting, slid away
     * otherwise (also after the header toolbar moved).
     */
    fun updateFooterOffset(animate: Boolean) {
        val footer = footerBarContainer ?: return
        if (getPropertyValue(SelectableMediaListFragment.selectionMode) != SelectionMode.NONE)
            FooterBarContainer.expand(footer, animate, 0)
        else
            FooterBarContainer.collapse(footer, animate, 0)
    }

    /** Shows the toolbar container, animated or at once. */
    fun updateToolbarVisibility(animate: Boolean) {
        toolbarContainer?.expand(animate, null)
    }

    /** Shows or hides the toolbar container at once. */
    fun setToolbarVisible(visible: Boolean) {
        // Stored even without a container, so the container's callbacks can apply it later.
        toolbarVisible = visible
        val container = toolbarContainer ?: return
        if (visible) container.expand(false, null) else container.collapse(false, null)
    }

    /** Lays the grid of [viewMode] out again below the toolbar and above the footer bar. */
    fun updateMediaListView(viewMode: ViewMode2) {
        val listView = getMediaListView(viewMode) ?: return
        updateMediaListViewPosition(viewMode, listView)
    }

    fun updateMediaListViewPosition(viewMode: ViewMode2, listView: RecyclerView) {
        // The toolbar's translation moves the grid's top with it. With bottom 200 and translationY
        // -56, the padding is 144, so a collapsed toolbar gives the grid its height back.
        val top = toolbarContainer?.let { it.bottom + Math.round(it.translationY) } ?: 0
        val footer = footerBarContainer
        // Bottom padding applies only while selecting. For example, with list height 1000 and
        // footer top 880, it is 120. Math.max stops a footer placed below the list from giving
        // negative padding.
        val bottom = if (footer != null && getPropertyValue(SelectableMediaListFragment.selectionMode) != SelectionMode.NONE)
            listView.height - footer.top else 0
        setMediaListPadding(viewMode, listView.paddingLeft, top, listView.paddingRight, Math.max(0, bottom))
    }

    /** Applies the pending scroll state once the grid's list views are laid out. */
    fun updateLayoutState(animate: Boolean) {
        // Either early return leaves the state pending, so a later call, such as the next list
        // change, tries it again.
        val state = getPropertyValue(pendingStateProperty) ?: return
        val listView = getMediaListView() ?: return
        listView.layoutManager?.onRestoreInstanceState(state)
        // Cleared once applied, so later list changes don't scroll the grid back to the saved
        // position.
        putPropertyValue(pendingStateProperty, null)
        if (animate) listView.invalidate()
    }

    /** The view mode changed its layout: every list of the grid is laid out again. */
    fun updateViewMode(viewMode: ViewMode2) {
        // Every view mode's list is padded again, but only the current one is asked for a new
        // layout.
        for (mode in ViewMode2.entries) updateMediaListView(mode)
        getMediaListView(viewMode)?.requestLayout()
    }

    /** Keeps the item under the list's centre in view after the list was laid out again. */
    fun updateRailFocus(recyclerView: RecyclerView) {
        val center = recyclerView.findChildViewUnder(recyclerView.width * 0.5f, recyclerView.height * 0.5f) ?: return
        val position = recyclerView.getChildAdapterPosition(center)
        // A child that is leaving the adapter has NO_POSITION and is not scrolled to.
        if (position != RecyclerView.NO_POSITION) recyclerView.scrollToPosition(position)
    }

    /** Grid of the set's media laid in one row under the toolbar, shown once the set has media. */
    fun createThumbnailBar() {
        // Without a list container there is no bar, and the show and init calls below do nothing.
        val container = mediaListContainer ?: return
        thumbnailBar = RecyclerView(requireContext()).also {
            it.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            it.visibility = View.GONE
            container.addView(it)
        }
    }

    fun showThumbnailBar() {
        thumbnailBar?.visibility = View.VISIBLE
    }

    fun initThumbnailBar() {
        val bar = thumbnailBar ?: return
        bar.addOnLayoutChangeListener(RecyclerLayoutListener(this, bar))
    }

    fun applyViewMode(viewMode: ViewMode2) = updateViewMode(viewMode)

    /** Header of the grid (view type 3): the set's cover, title and counts. */
    override fun createViewHolder(viewMode: ViewMode2, mediaListView: RecyclerView, viewType: Int): BindingHolder {
        // View type 3 is the header. Every other type goes to the base grid.
        if (viewType == 3)
            return MediaGridThumbnailAdapter(this, mediaListView, viewMode)
        return super.createViewHolder(viewMode, mediaListView, viewType)
    }

    override fun onMediaListChanged() {
        // The pending scroll state is retried on each list change until a list view is there to
        // take it.
        emptyViewUpdater.run()
        updateLayoutState(false)
    }

    /**
     * Opens the filmstrip of the set on the tapped media: in place over the entry screen, or as an
     * activity under any other host.
     */
    override fun bindThumbnail(media: MediaInfo2, drawable: Drawable?): Boolean {
        val activity = this.activity ?: run {
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "openFilmstrip, activity not found")
            return false
        }
        val viewModel = viewModel ?: run {
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "openFilmstrip, view-model is not bound yet")
            return false
        }
        // A grid without a set key opens no filmstrip and logs nothing.
        val mediaSetKey = getPropertyValue(MEDIA_SET_KEY) ?: return false
        if (activity is EntryActivity) {
            // The filmstrip gets the grid's sort key and order, so it pages through the media in
            // the order the grid shows them.
            return activity.openMediaSetFilmstrip(
                mediaSetKey,
                viewModel.getProperty(MediaGridViewModel.mediaSortKeyKey) as SortKey,
                viewModel.getProperty(MediaGridViewModel.mediaSortDirectionKey) as SortOrder,
                media.key,
                drawable,
                viewModel.thumbnailCache,
            )
        }
        // Hosts other than EntryActivity start the filmstrip as an activity, using the class's own
        // request code.
        activity.startActivityFromFragment(this, FilmstripIntents.createFilmstripIntent(requireContext(), mediaSetKey, media.key), filmstripRequestCode)
        return true
    }

    /**
     * This works only under EntryActivity, because the cast throws under any other host.
     * getFilmstripFragment below answers null there instead.
     */
    override fun createFilmstripFragment(): FilmstripFragment =
        (activity as EntryActivity).getOrCreateFragment(ViewMode.MEDIA_SET_FILMSTRIP) as FilmstripFragment

    override fun getFilmstripFragment(): FilmstripFragment? =
        (activity as? EntryActivity)?.getFragmentOrNull(ViewMode.MEDIA_SET_FILMSTRIP) as FilmstripFragment?

    /** Hands a result of this grid (the picked media) to whoever listens for [event]. */
    fun setResult(event: AppPrefs, mediaList: PooledMediaSet) {
        dispatchEvent(event, mediaList)
    }

    fun onBackPressed(event: BackPressEvent): Boolean {
        // The base handling gets the press first. The grid leaves its page only when the base
        // declines.
        if (super.onBackPressed())
            return true
        return backToPreviousPage(event)
    }

    /**
     * A plain back press is passed on as BACK_PRESSED.
     */
    override fun onBackPressed(): Boolean = onBackPressed(BackPressEvent.BACK_PRESSED)

    /** Result of naming a face group: the new name goes to the face store. */
    inner class FaceGroupRenamingConfirmationListener : (ConfirmationDialogFragment, Boolean) -> Unit {
        override fun invoke(dialogFragment: ConfirmationDialogFragment, confirmed: Boolean) {
            // Results from any dialog other than the one now shown are ignored. Clearing the field
            // first means a second result from the same dialog is ignored too.
            if (dialogFragment !== faceGroupRenamingDialog)
                return
            faceGroupRenamingDialog = null
            if (!confirmed) {
                Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onFaceGroupRenamingConfirmed, cancelled")
                return
            }
            val dialog = dialogFragment as FaceGroupRenamingConfirmationDialogFragment
            // A null text counts as empty, and surrounding blanks are dropped, so "  Family  " is
            // stored as "Family".
            val name = (dialog.text ?: "").toString().trim()
            val faceManager = AppInstanceHelper.getApplication().getComponent(FaceManager::class.java) as? BeldatecFaceManager
            // On failure the menus are not refreshed, so the old name stays in the toolbar.
            if (faceManager == null || !faceManager.setFaceGroupName(dialog.faceGroupId, name)) {
                Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "onFaceGroupRenamingConfirmed, unable to rename face group #${dialog.faceGroupId}")
                return
            }
            (getPropertyValue(MEDIA_SET) as? FaceGroupItem)?.let { menuUpdater.run() }
        }
    }
}
