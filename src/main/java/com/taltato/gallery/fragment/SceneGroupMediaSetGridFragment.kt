/*
 * Shows scene-group media sets in a grid under a collapsible toolbar, and keeps the list content
 * lined up with the toolbar as it collapses and expands. onViewCreated wires up the toolbar
 * container, whose expand and collapse callbacks run updateToolbarScroll, and defers list setup
 * until the window insets are known. When scrolling stops, onPropertyChanged decides whether the
 * toolbar snaps collapsed or expanded. updateToolbarScroll then scrolls the list to meet the
 * toolbar's bottom and posts the scroll-offset runnable. Whether the user has scrolled the list
 * survives state saving.
 */
package com.taltato.gallery.fragment

import app.util.MathUtil
import app.protobuf.ToolbarAnimator
import app.protobuf.ViewScrollHelper
import navigation.BackPressEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.property.PropertyKey
import com.taltato.gallery.R
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.lifecycle.MediaSetListViewModel
import com.taltato.gallery.lifecycle.SceneGroupMediaSetGridViewModel
import com.taltato.gallery.view.Toolbar
import com.taltato.gallery.view.ToolbarContainer
import app.task.ScheduledRunnable
import app.collection.ChangeAwareList
import java.io.Closeable

// The fragment's own scroll runnable kinds (2 updates the list's scroll offset, 3 re-pads the list).
private typealias SceneGroupRunnable = SceneGroupScrollRunnable

// Posting and running of the scheduled tasks under the names this fragment uses.
private fun ScheduledRunnable.postRunAfterDelay(delayMs: Long) = postIfAbsent(delayMs)
private fun ScheduledRunnable.runNowIfScheduled() = runIfScheduled()

class SceneGroupMediaSetGridFragment :
    SelectableMediaSetListFragment<SceneGroupMediaSetGridViewModel>(SceneGroupMediaSetGridViewModel::class.java) {

    // The base class gets the back press first; only if it declines does the fragment leave the
    // page.
    override fun onBackPressed(): Boolean {
        if (super.onBackPressed())
            return true
        return backToPreviousPage(BackPressEvent.BACK_PRESSED)
    }

    override fun isToolbarCollapsible(): Boolean = true

    /** The log tag, under the name the grid's click callback reads. */
    fun getLogTagInternal(): String = logTag

    override fun bindViewModel(viewModel: SceneGroupMediaSetGridViewModel) {
        super.bindViewModel(viewModel)
        val mediaSetList = viewModel.getPropertyValue(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY) as ChangeAwareList<*>
        addCloseable(mediaSetList.dispatchEvent(ChangeAwareList.CHANGED) { _, _ ->
            updateMediaSetListStatus()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(2131558569, container, false)

    // An adapter that is Closeable is closed along with the view, before the reference is dropped.
    override fun onDestroyView() {
        isLoaded = false
        (mediaSetListView?.adapter as? Closeable)?.close()
        mediaSetListView = null
        toolbarContainer = null
        super.onDestroyView()
    }

    override fun isEmptyViewShown(): Boolean =
        paused && (isLoaded || (viewModel?.getPropertyValue(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY) as ChangeAwareList<*>?)?.isEmpty() == true)

    @JvmField var isLoaded = false
    var deferredTaskA: ScheduledRunnable? = null
    var deferredTaskB: ScheduledRunnable? = null
    @JvmField var isUserScrolled = false

    /** Posted while the list scrolls: end of a drag, and end of any scroll. */
    @JvmField var scrollUpdateTask: ScheduledRunnable? = null
    @JvmField var scrollEndTask: ScheduledRunnable? = null

    /** Direction of the last user scroll: 1 down the list, -1 up. */
    @JvmField var scrollDirection = 0

    override fun onPropertyChanged(property: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        super.onPropertyChanged(property, oldValue, newValue)

        when (property) {
            isScrollingMediaSetListView -> {
                if (newValue as Boolean)
                    return

                // Only the end of a scroll gets here. Both offsets are NaN when there is no list.
                // shouldSnapToggle uses them, with the offset gathered since the last stop, to
                // choose between collapse and expand. Either way, updateToolbarScroll runs in the
                // callback.
                toolbarContainer?.let { container ->
                    (activity as? BaseActivity)?.let { activity ->
                        val offsetFromTop = mediaSetListView?.let { ViewScrollHelper.offsetFromTop(it) } ?: Float.NaN
                        val offsetFromBottom = mediaSetListView?.let { ViewScrollHelper.offsetFromBottom(it) } ?: Float.NaN
                        if (ToolbarAnimator.shouldSnapToggle(activity, container, scrollOffset, offsetFromTop, offsetFromBottom))
                            toolbarContainer?.collapse(false) { _ -> updateToolbarScroll() }
                        else
                            toolbarContainer?.expand(false) { _ -> updateToolbarScroll() }
                    }
                }

                // Reset after each stop, so the next scroll's offset starts at 0.
                scrollOffset = 0
            }
            safeLayoutInsetsProperty -> {
                // New insets post the runnable that re-pads the list.
                scrollRestoreTask.postRunAfterDelay(-1L)
            }
        }
    }

    @JvmField val scrollAnimationTask = ScheduledRunnable(SceneGroupRunnable(this, 2))

    // Lets an expanded toolbar snap the list content to its bottom in updateToolbarScroll.
    @JvmField var isSnapEnabled = false
    @JvmField var mediaSetListView: RecyclerView? = null

    // Handed to shouldSnapToggle when a scroll stops, then reset to 0.
    var scrollOffset = 0

    @JvmField var toolbarContainer: ToolbarContainer? = null
    @JvmField val scrollRestoreTask = ScheduledRunnable(SceneGroupRunnable(this, 3))

    // Moves the list so its content top meets the toolbar's visible bottom. It is skipped while
    // scrolling, or before the list and container exist.
    fun updateToolbarScroll() {
        // do not update if scrolling is running
        if (getPropertyValue(isScrollingMediaSetListView))
            return

        val listView = mediaSetListView ?: return
        val container = toolbarContainer ?: return

        val bottomVisibleOffset = container.bottom + container.translationY
        val statusBarHeight = getPropertyValue(Fragment.statusBarSizeProperty).toFloat()
        // The position never goes above the status bar: a bottom of 200 with translationY -80
        // gives 120, and with a 60 px status bar it stays 120.
        val collapsiblePosition = kotlin.math.max(bottomVisibleOffset, statusBarHeight)
        val scrollAnimationTask = this.scrollAnimationTask
        // A pending scroll-offset run is executed now instead of staying queued, before
        // mediaSetListViewScrollY is read.
        scrollAnimationTask.runNowIfScheduled()

        // The content top on screen: a top padding of 200 and a scroll of 70 give 130. While the
        // scroll is still NaN, every comparison below is false and nothing scrolls.
        val totalScrollHeight = listView.paddingTop - getPropertyValue(mediaSetListViewScrollY)
        if (container.isCollapsed()) {
            // A collapsed toolbar pulls content below its bottom up to meet it: 130 against 120
            // scrolls by 10. The 0.5 margin lets a content top half a pixel short of the bottom
            // still count.
            if (totalScrollHeight >= collapsiblePosition - 0.5f) {
                listView.scrollBy(0, MathUtil.roundToInt(totalScrollHeight - collapsiblePosition))
                scrollAnimationTask.postRunAfterDelay(0L)
            }
        } else if (container.isExpanded() && isSnapEnabled && totalScrollHeight <= collapsiblePosition + 0.5f) {
            listView.scrollBy(0, MathUtil.roundToInt(totalScrollHeight - collapsiblePosition))
            scrollAnimationTask.postRunAfterDelay(0L)
        }
    }

    // Returns true only when there is a list to scroll smoothly to position 0.
    override fun scrollToTop(): Boolean {
        super.scrollToTop()
        val mediaSetListView = mediaSetListView
        if (mediaSetListView != null) {
            mediaSetListView.smoothScrollToPosition(0)
            return true
        }
        return false
    }

    override fun onRestoreDialogState(savedState: Bundle?) {
        super.onRestoreDialogState(savedState)
        // A missing bundle or a missing key restores false.
        isUserScrolled = savedState?.getBoolean(STATE_IS_USER_SCROLLED_MEDIA_SET_LIST_VIEW) ?: false
    }

    override fun onSaveDialogState(state: Bundle) {
        super.onSaveDialogState(state)
        // Only true is written, which matches the false default on restore.
        if (isUserScrolled)
            state.putBoolean(STATE_IS_USER_SCROLLED_MEDIA_SET_LIST_VIEW, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup toolbar container
        val container = view.requireViewById<ToolbarContainer>(R.id.toolbar_container)
        // Both state callbacks rerun updateToolbarScroll, so the list follows the toolbar after
        // either change.
        container.addOnLayoutChangeListener(MediaFragmentLayoutChangeListener(this, 4))
        container.setStateChangedListener(
            object : ToolbarContainer.StateChangedListener {
                override fun expand() {
                    updateToolbarScroll()
                }
                override fun collapse() {
                    updateToolbarScroll()
                }
            }
        )

        // setup toolbar
        val toolbar = container.requireViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            backToPreviousPage(BackPressEvent.TOOLBAR_NAVIGATION)
        }
        toolbarContainer = container

        // setup list
        val listView = view.requireViewById<RecyclerView>(R.id.media_set_list)
        // List setup waits for the window insets; the kind 1 setup runs as the continuation.
        waitForWindowInsetsAsync(this).addContinuation(SceneGroupMediaSetGridSetup(listView, this, 1))

        // Stored right away, before that setup runs, so updateToolbarScroll can already find the
        // list.
        mediaSetListView = listView
        // Posts the re-padding run for the new view.
        scrollRestoreTask.postRunAfterDelay(-1L)
    }

    companion object {
        @JvmField
        val isScrollingMediaSetListView = PropertyKey(SceneGroupMediaSetGridFragment::class.java, "IsScrollingMediaSetListView", false, 48)
        /** True to indicate that user is scrolling the media set list view. */
        @JvmField
        val isUserScrollingMediaSetListView = PropertyKey(SceneGroupMediaSetGridFragment::class.java, "IsUserScrollingMediaSetListView", false, 48)
        /**
         * NaN until a scroll offset is known; updateToolbarScroll leaves the list alone while it
         * is NaN.
         */
        @JvmField
        val mediaSetListViewScrollY = PropertyKey(SceneGroupMediaSetGridFragment::class.java, "MediaSetListViewScrollY", Float.NaN, 48)

        /** The keys under the names the scroll listener and runnables read. */
        @JvmField
        val userScrollingProperty = isScrollingMediaSetListView
        @JvmField
        val dragScrollingProperty = isUserScrollingMediaSetListView
        @JvmField
        val isUserScrollingMediaSetListViewFlag = isUserScrollingMediaSetListView
        /** How far the toolbar may slide down: as far as the list has scrolled its content. */
        @JvmField
        val toolbarScrollRangeProperty = mediaSetListViewScrollY
        @JvmField
        val groupProperty = mediaSetListViewScrollY
        /**
         * The list's scroll offset, read against the toolbar when it starts expanding: the list
         * content top (padding top minus this) at the toolbar's bottom enables snapping.
         */
        @JvmField
        val collapsingHeaderHeight = mediaSetListViewScrollY

        /**
         * Bundle key written by onSaveDialogState and read by onRestoreDialogState.
         */
        private const val STATE_IS_USER_SCROLLED_MEDIA_SET_LIST_VIEW = "is_user_scrolled_media_set_list_view"
    }
}
