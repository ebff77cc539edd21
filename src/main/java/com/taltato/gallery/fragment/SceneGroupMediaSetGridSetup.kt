/*
 * Sets up a scene-group media-set grid in steps picked by mode. Mode 1 gives the list equal side
 * margins from the safe-layout insets, then starts a task for mode 2 and adds a mode-0
 * continuation. Mode 2 waits for the list to have a width. Mode 0 then derives the column count
 * and width from that width and attaches the layout manager, adapter, item animator and scroll
 * listener before calling scheduleLayoutReady. Every mode returns Unit.
 */
package com.taltato.gallery.fragment

import android.graphics.Insets
import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator as GalleryItemAnimator
import com.taltato.gallery.fragment.GridItemSizeLookup
import app.task.Task
import app.task.TaskContext
import com.taltato.gallery.R
import com.taltato.gallery.lifecycle.MediaSetListViewModel
import com.taltato.gallery.lifecycle.SceneGroupMediaSetGridViewModel
import app.media2.SceneGroupKey as SceneGroupMediaSetInfo
import app.collection.ObservableList
import app.collection.TaskUtils
import com.taltato.gallery.view.SpannedGridLayoutManager

// Waits for the list's first layout with a width (kind 1 completes the task context).
private typealias FirstLayoutListener = RecyclerLayoutListener

internal class SceneGroupMediaSetGridSetup(
    private val view: RecyclerView,
    private val fragment: SceneGroupMediaSetGridFragment,
    private val mode: Int
) : (Any?) -> Any? {

    /**
     * Builds the mode-0 grid step; it takes its arguments in the opposite order to the primary
     * constructor.
     */
    constructor(fragment: SceneGroupMediaSetGridFragment, view: RecyclerView) : this(view, fragment, 0)

    override fun invoke(argument: Any?): Any? {
        val fragment = this.fragment
        val view = this.view
        when (mode) {
            0 -> {
                argument as Task<*>
                Log.println(
                    Log.DEBUG,
                    TaskUtils.galleryTag(fragment.logTag),
                    "onMediaSetListViewReady, size: ${view.width}x${view.height}"
                )
                // The count is the content width divided by the item size, with a floor of 1: a
                // width of 1080, padding of 24 per side and an item size of 300 give 1032 / 300 =
                // 3 columns.
                val columnCount = Math.max(
                    1,
                    (view.width - view.paddingLeft - view.paddingRight) / fragment.resources.getDimensionPixelSize(
                        R.dimen.scene_group_item_size
                    )
                )
                // Integer division can leave a few pixels unused: 1000 px content in 3 columns
                // gives a width of 333 and 1 px left over.
                val columnWidth =
                    (view.width - view.paddingLeft - view.paddingRight) / columnCount
                val layoutManager = SpannedGridLayoutManager(columnCount)
                // The lookup receives the fragment, the view and the column width before it is
                // attached to the layout manager.
                val sizeLookup = GridItemSizeLookup(0)
                sizeLookup.fragment = fragment
                sizeLookup.view = view
                sizeLookup.columnWidth = columnWidth
                layoutManager.itemInfoLookup = sizeLookup
                view.layoutManager = layoutManager
                val viewModel = fragment.requireViewModel() as SceneGroupMediaSetGridViewModel
                val mediaSetList =
                    viewModel.getProperty(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY) as ObservableList<SceneGroupMediaSetInfo>
                val adapter = ExploreGridAdapter(fragment, columnWidth, mediaSetList)
                view.setAdapter(adapter)
                view.setItemAnimator(GalleryItemAnimator())
                // The adapter gets the same column width as the lookup, so items are sized to
                // match the spans.
                view.addOnScrollListener(FragmentScrollListener(3, fragment))
                fragment.scheduleLayoutReady()
            }
            1 -> {
                argument as Task<*>
                val layoutParams = view.getLayoutParams()
                // Margins are applied only when the params support them; the setup chain starts
                // either way.
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    val insets = fragment.getPropertyValue(
                        Fragment.safeLayoutInsetsProperty
                    ) as Insets
                    // The larger inset goes on both sides to keep the grid centred: insets of 0
                    // left and 48 right give a margin of 48 on each side.
                    val margin = Math.max(insets.left, insets.right)
                    layoutParams.leftMargin = margin
                    layoutParams.rightMargin = margin
                    view.requestLayout()
                }
                // Grid setup is added as a continuation of the width step, so columns are computed
                // only after that step has completed.
                Task.call(
                    SceneGroupMediaSetGridSetup(view, fragment, 2)
                ).addContinuation(SceneGroupMediaSetGridSetup(fragment, view))
            }
            else -> {
                val taskControl = argument as TaskContext
                // Continues right away once the list has a width, otherwise after its first layout.
                if (view.width > 0) {
                    taskControl.complete()
                } else {
                    Log.println(
                        Log.WARN,
                        TaskUtils.galleryTag(fragment.logTag),
                        "onViewCreated, wait for first layout of media set list view"
                    )
                    view.addOnLayoutChangeListener(FirstLayoutListener(view, taskControl, 1))
                }
            }
        }
        return Unit
    }
}
