/*
 * Shows a vertical list of media sets to choose from, under a toolbar with a navigation button and
 * an optional create item. bindViewModel ties the exclusion set and list-change updates to the
 * view model. onViewCreated builds the toolbar and the list and records the list's inflated
 * padding. updateListPadding then pads the list from that recorded padding, the toolbar
 * container's bottom and the system insets. Creating a directory album selects it at once through
 * the mediaSetSelected event, and the first visible position and the title survive state saving.
 */
package com.taltato.gallery.fragment

import app.util.MediaSetRequests
import app.event.AppPrefs
import navigation.BackPressEvent
import app.media2.MediaSetKey
import app.media2.PooledRequest
import android.graphics.Insets
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.property.PropertyKey
import com.taltato.gallery.R
import com.taltato.gallery.lifecycle.MediaSetListViewModel
import com.taltato.gallery.lifecycle.MediaSetSelectionViewModel
import com.taltato.gallery.media.MediaSetType
import com.taltato.gallery.view.Toolbar
import app.task.ScheduledRunnable
import app.collection.ChangeAwareList
import app.collection.TaskUtils.galleryTag as toLogTag
import app.collection.ObservableList
import com.taltato.gallery.lifecycle.MediaSetViewModel
import kotlin.math.max

class MediaSetSelectionFragment :
    MediaSetListFragment<MediaSetSelectionViewModel>(MediaSetSelectionViewModel::class.java) {

    /**
     * Both back press and the toolbar's navigation button go to backToPreviousPage; the event
     * passed tells the two apart.
     */
    override fun onBackPressed(): Boolean =
        backToPreviousPage(BackPressEvent.BACK_PRESSED)

    override fun onMediaSetCreationConfirmed(type: MediaSetType, name: String) {
        super.onMediaSetCreationConfirmed(type, name)
        // Only directories get a key, and only while a view model is bound. Any other type, a null
        // view model or a null key from the factory ends in the error log below.
        val key = when (type) {
            MediaSetType.DIRECTORY ->
                viewModel?.let { MediaSetViewModel.createDirectoryMediaSetKeyOrNull(it, name) }
            else -> null
        }
        if (key == null) {
            Log.println(Log.ERROR, toLogTag(getLogName()), "onMediaSetCreationConfirmed, unable to create key of media set '$name' with type $type")
            return
        }
        Log.println(Log.WARN, toLogTag(getLogName()), "onMediaSetCreationConfirmed, media set: $key")
        val request = MediaSetRequests.obtainMediaSetRequest(key)
        // The request is refreshed in finally, so the refresh happens even when a handler of the
        // event throws.
        try {
            dispatchEvent(mediaSetSelected, request)
        } finally {
            request.refresh()
        }
    }

    /**
     * Kept so onPropertyChanged can show or hide the create item after the toolbar is built. It is
     * null when the menu has no such item or the view is gone.
     */
    var creationMenuItem: MenuItem? = null
    /**
     * The list's padding as inflated, recorded before any padding update. Each update starts again
     * from it, so repeated updates never add the insets twice.
     */
    var contentInsets: Insets = Insets.NONE
    var deferredSelection: ScheduledRunnable? = null
    @JvmField var isSelectionRestored = false
    @JvmField var mediaSetListView: RecyclerView? = null
    var toolbar: Toolbar? = null
    var toolbarContainerView: View? = null

    /** Posted when a scroll of the list comes to rest; ends the user-scrolling state. */
    @JvmField var scrollIdleTask: ScheduledRunnable? = null

    /** Set once the user has dragged the list. */
    @JvmField var userScrolled = false

    /**
     * Runs the toolbar's menu items: the only one, "create", asks for the name of a new album
     * (answered in [onMediaSetCreationConfirmed]).
     */
    fun handleMenuItemClick(itemId: Int): Boolean {
        if (itemId != R.id.menu_create)
            return false
        createMediaSet()
        return true
    }

    /** [updateListPadding] under the name the toolbar container's layout listener calls. */
    fun updateMediaSetListPadding() = updateListPadding()

    override fun bindViewModel(viewModel: MediaSetSelectionViewModel) {
        super.bindViewModel(viewModel)

        val mediaSetList = viewModel.getPropertyValue(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY) as ChangeAwareList<*>
        // Each change of the list refreshes the list status; the subscription is kept through
        // addCloseable.
        addCloseable(mediaSetList.dispatchEvent(ChangeAwareList.CHANGED) { _, _ ->
            updateMediaSetListStatus()
        })
        val excludedKeys = getPropertyValue(MEDIA_SET_KEYS_TO_EXCLUDE)
        // A non-empty set already on the fragment is pushed to the view model. Otherwise the
        // fragment takes the view model's set, so both hold the same value before they are bound.
        if (excludedKeys.isNotEmpty()) {
            viewModel.setPropertyValue(MediaSetSelectionViewModel.MEDIA_SET_KEYS_TO_EXCLUDE, excludedKeys)
        } else {
            setPropertyValue(MEDIA_SET_KEYS_TO_EXCLUDE, viewModel.getPropertyValue(MediaSetSelectionViewModel.MEDIA_SET_KEYS_TO_EXCLUDE))
        }
        bindProperty(viewModel, MediaSetSelectionViewModel.MEDIA_SET_KEYS_TO_EXCLUDE, MEDIA_SET_KEYS_TO_EXCLUDE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(2131558507, container, false)

    /**
     * Clears every view reference before super runs, so later property changes find null and skip
     * the toolbar and menu.
     */
    override fun onDestroyView() {
        creationMenuItem = null
        mediaSetListView = null
        toolbar = null
        toolbarContainerView = null
        super.onDestroyView()
    }

    override fun onPropertyChanged(property: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        super.onPropertyChanged(property, oldValue, newValue)

        // check property
        when (property) {
            isMediaSetCreationAllowed -> {
                creationMenuItem?.isVisible = newValue as Boolean
            }
            titleResourceId -> {
                toolbar?.apply {
                    // A title id of 0 means no title, shown as null.
                    title = (newValue as Int).let { id ->
                        if (id != 0) getString(id) else null
                    }
                }
            }
        }
    }

    override fun onRestoreDialogState(savedState: Bundle?) {
        super.onRestoreDialogState(savedState)
        if (savedState == null)
            return
        // A missing key reads as 0, which clears the title.
        val titleResId = savedState.getInt(STATE_TITLE_RES_ID)
        setPropertyValue(titleResourceId, titleResId)
    }

    override fun onSaveDialogState(state: Bundle) {
        super.onSaveDialogState(state)
        // Saved only when the list exists and uses a LinearLayoutManager. An empty list yields
        // RecyclerView.NO_POSITION (-1), which onViewCreated ignores.
        val position = (mediaSetListView?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
        position?.let { state.putInt(STATE_FIRST_VISIBLE_POSITION, it) }
        state.putInt(STATE_TITLE_RES_ID, getPropertyValue(titleResourceId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = requireViewModel()

        // setup frame layout
        val frameLayout = view.requireViewById<View>(R.id.toolbar_container)
        frameLayout.addOnLayoutChangeListener(MediaFragmentLayoutChangeListener(this, 3))

        // setup toolbar
        val toolbar = frameLayout.requireViewById<Toolbar>(R.id.toolbar)
        toolbar.inflateMenu(2131689486)
        val menu = toolbar.menu
        // The let runs even when the item is missing, so creationMenuItem becomes null instead of
        // keeping an old item.
        menu.findItem(R.id.menu_create)?.apply {
            isVisible = getPropertyValue(isMediaSetCreationAllowed)
        }.let {
            creationMenuItem = it
        }
        toolbar.setOnMenuItemClickListener { handleMenuItemClick(it.itemId) }
        toolbar.setNavigationOnClickListener {
            backToPreviousPage(BackPressEvent.TOOLBAR_NAVIGATION)
        }
        toolbar.title = getPropertyValue(titleResourceId).let { id ->
            if (id != 0) getString(id) else null
        }
        this.toolbar = toolbar
        toolbarContainerView = frameLayout

        // setup recycler view
        val recyclerView = view.requireViewById<RecyclerView>(R.id.media_set_list)
        // Captured before any padding change, so updateListPadding can always start from the
        // layout's own values.
        contentInsets = Insets.of(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            recyclerView.paddingBottom
        )
        recyclerView.adapter = MediaListAdapter(this, viewModel.getPropertyValue(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY) as ObservableList<*>)
        // With no item animator, list changes appear without animation.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.addOnScrollListener(FragmentScrollListener(2, this))
        updateListPadding()
        if (savedInstanceState != null) {
            // -1 stands for no saved position, including a position saved as NO_POSITION.
            val firstVisiblePosition = savedInstanceState.getInt(STATE_FIRST_VISIBLE_POSITION, -1)
            if (firstVisiblePosition >= 0) {
                recyclerView.scrollToPosition(firstVisiblePosition)
            }
        }
        mediaSetListView = recyclerView
    }

    /**
     * Recomputes the list padding from contentInsets, the toolbar container's bottom and the
     * insets. It does nothing until mediaSetListView is set.
     */
    fun updateListPadding() {
        mediaSetListView?.let { listView ->
            val safeInsets = getPropertyValue(safeLayoutInsetsProperty)
            val oldPaddingTop = listView.paddingTop
            // extra horizontal padding to keep content away from the navigation bar or cutouts
            val horizontalPadding = if (getPropertyValue(fullSizeNavigationBarProperty) && !getPropertyValue(horizontalNavigationBarProperty)) {
                val leftNavBarSize = safeInsets.left
                if (leftNavBarSize > 0)
                    max(leftNavBarSize, getPropertyValue(navigationBarSizeProperty))
                else {
                    val rightNavBarSize = safeInsets.right
                    if (rightNavBarSize > 0)
                        max(rightNavBarSize, getPropertyValue(navigationBarSizeProperty))
                    else
                        getPropertyValue(navigationBarSizeProperty)
                }
            } else
                max(safeInsets.left, safeInsets.right)
            // The list content starts below the toolbar container. A container bottom of 150 and a
            // recorded top padding of 16 give 166; with no container, its bottom counts as 0.
            val paddingTop = (toolbarContainerView?.bottom ?: 0) + contentInsets.top
            listView.setPadding(contentInsets.left + horizontalPadding, paddingTop, contentInsets.right + horizontalPadding, contentInsets.bottom)
            // When the user is not scrolling, the list scrolls by the change in top padding: an
            // old top of 100 and a new top of 166 give -66.
            if (!getPropertyValue(isUserScrollingMediaSetListView))
                listView.scrollBy(0, oldPaddingTop - paddingTop)
        }
    }

    /**
     * Property keys and the event of this fragment, plus the bundle keys for its saved state.
     */
    companion object {
        /** Keys of media sets to exclude. */
        @JvmField
        val MEDIA_SET_KEYS_TO_EXCLUDE = PropertyKey(MediaSetSelectionFragment::class.java, "MediaSetKeysToExclude", emptySet<MediaSetKey>(), 56)
        /** Raised when a media set is selected. */
        @JvmField
        val mediaSetSelected = AppPrefs(MediaSetSelectionFragment::class.java, "MediaSetSelected")

        /** Whether creation of media set is allowed or not. */
        @JvmField
        val isMediaSetCreationAllowed = PropertyKey(MediaSetSelectionFragment::class.java, "IsMediaSetCreationAllowed", true, 56)
        /** True to indicate that user is scrolling the media set list view. */
        @JvmField
        val isUserScrollingMediaSetListView = PropertyKey(MediaSetSelectionFragment::class.java, "IsUserScrollingMediaSetListView", false, 48)
        /** Resource ID of title to show. */
        @JvmField
        val titleResourceId = PropertyKey(MediaSetSelectionFragment::class.java, "TitleResourceId", 0, 56)

        /** The same keys under the names the activity, the handlers and the dispatchers read. */
        @JvmField
        val mediaSetKeysToExclude = MEDIA_SET_KEYS_TO_EXCLUDE
        @JvmField
        val selectionProperty = MEDIA_SET_KEYS_TO_EXCLUDE
        @JvmField
        val userScrollingProperty = isUserScrollingMediaSetListView


        /**
         * Bundle keys written by onSaveDialogState and read by onViewCreated and
         * onRestoreDialogState.
         */
        private const val STATE_FIRST_VISIBLE_POSITION = "first_visible_position"
        private const val STATE_TITLE_RES_ID = "title_res_id"
    }
}
