/*
 * Sets up a face-group grid in three steps, all run by one function object whose kind picks the
 * step. The default step (any kind other than 0 or 1) sets the list's side margins from the safe
 * insets. It then starts a task that runs kind 0 and chains kind 1 after it. Kind 0 finishes its
 * task context once the list has a width, waiting for a layout if it has none yet. Kind 1 then
 * builds the grid from that width and attaches the adapter and listeners.
 */
package com.taltato.gallery.fragment

import com.taltato.gallery.fragment.FaceGroupSpanLookup as SpanSizeLookup
import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taltato.gallery.lifecycle.MediaSetListViewModel
import app.media2.FaceGroupItem as FaceGroupMediaSetInfo
import com.taltato.gallery.view.SpannedGridLayoutManager
import app.task.Task
import app.task.TaskContext
import app.collection.ChangeAwareList
import app.task.Task.Companion.callAsync
import app.collection.TaskUtils.galleryTag as toLogTag
import com.taltato.gallery.fragment.RecyclerLayoutListener as LayoutWaitListener
import com.taltato.gallery.fragment.FragmentScrollListener as MediaSetListScrollListener
import androidx.recyclerview.widget.DefaultItemAnimator as GalleryItemAnimator
class FaceGroupListSetupCallback(
    val view: RecyclerView,
    val fragment: FaceGroupMediaSetGridFragment<*>,
    val kind: Int
) : (Any?) -> Any {

    /**
     * Builds the kind 1 step, which configures the grid once the list has been measured.
     */
    constructor(fragment: FaceGroupMediaSetGridFragment<*>, view: RecyclerView) : this(view, fragment, 1)

    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val taskContext = p1 as TaskContext
                val taskView = this.view

                // A positive width means a layout has already happened, so the task completes at
                // once and the grid step can follow.
                if (taskView.width > 0) {
                    taskContext.complete()
                    return Unit
                }

                Log.println(Log.WARN, toLogTag(fragment.getLogName()), "onViewCreated, wait for first layout of media set list view")
                // Otherwise the view and the task context go to a layout listener, and the task is
                // not completed here.
                taskView.addOnLayoutChangeListener(LayoutWaitListener(taskView, taskContext, 0))
                return Unit
            }
            1 -> {
                val gridFragment = this.fragment
                val recyclerView = this.view

                Log.println(Log.DEBUG, toLogTag(gridFragment.getLogName()), "onMediaSetListViewReady, size: ${recyclerView.width}x${recyclerView.height}")

                // Span count is the inner width divided by a dimension's pixel size, rounded down
                // and never below 1. A width of 1080 with 24 px padding on each side and a 300 px
                // dimension gives 1032 / 300 = 3. A dimension wider than 1032 gives 0, which is
                // raised to 1.
                val availableWidth = recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
                val spanCount = kotlin.math.max(1, availableWidth / gridFragment.getResources().getDimensionPixelSize(2131165371))

                val layoutManager = SpannedGridLayoutManager(spanCount)
                val spanSizeLookup = SpanSizeLookup()
                spanSizeLookup.fragment = gridFragment
                layoutManager.setSpanSizeLookup(spanSizeLookup)
                recyclerView.layoutManager = layoutManager
                val mediaSetList = gridFragment.requireViewModel().getPropertyValue(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY) as ChangeAwareList<FaceGroupMediaSetInfo>
                recyclerView.adapter = FaceGroupMediaSetAdapter(gridFragment, mediaSetList)
                recyclerView.itemAnimator = GalleryItemAnimator()
                recyclerView.addOnScrollListener(MediaSetListScrollListener(1, gridFragment))

                // Runs last, after the layout manager, adapter, animator and scroll listener are
                // all attached.
                gridFragment.scheduleLayoutReady()
                return Unit
            }
            else -> {
                val recyclerView = this.view
                val gridFragment = this.fragment

                val layoutParams = recyclerView.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    val insets = gridFragment.getPropertyValue(Fragment.safeLayoutInsetsProperty)
                    // Both margins take the larger side inset, so side insets of 0 and 48 give 48
                    // on each side.
                    val horizontalMargin = kotlin.math.max(insets.left, insets.right)
                    layoutParams.leftMargin = horizontalMargin
                    layoutParams.rightMargin = horizontalMargin
                    recyclerView.requestLayout()
                }

                // Kind 0 runs asynchronously and kind 1 runs only as its continuation, so the grid
                // is built only after the list has a width.
                Task.callAsync(FaceGroupListSetupCallback(recyclerView, gridFragment, 0)).addContinuation(FaceGroupListSetupCallback(gridFragment, recyclerView))
                return Unit
            }
        }
    }
}
