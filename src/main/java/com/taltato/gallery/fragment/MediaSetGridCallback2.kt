/*
 * Callbacks for the media set grid, picked by kind. Kind 0 resolves a task with a container view
 * once that view has a size. Kind 1 watches the read-media permission. The other kinds turn a
 * tapped view holder into a media set click.
 */
package com.taltato.gallery.fragment

import app.core.PermissionFlagsSource
import app.media2.MediaSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.task.Task
import app.task.TaskContext
import app.task.Task.Companion.currentResult
import app.collection.TaskUtils.galleryTag as toLogTag
import app.gallery.ui.TouchableViewHolder

class MediaSetGridCallback2(
    val fragment: MediaSetGridFragment,
    val kind: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val taskContext = p1 as TaskContext

                // The container comes from the result of the task this step continues, not from
                // the argument.
                val v = Task.currentResult() as ViewGroup
                // A positive width or a positive height is enough to count as laid out.
                if (v.width > 0 || v.height > 0) {
                    taskContext.resolve(v)
                } else {
                    Log.println(Log.WARN, toLogTag(fragment.getLogName()), "onViewCreated, wait for first layout of container of media list views")
                    var listener: View.OnLayoutChangeListener? = null
                    // The listener removes itself before resolving, so it fires at most once; the
                    // var lets the lambda reach the listener it is stored in.
                    listener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                        v.removeOnLayoutChangeListener(listener)
                        taskContext.resolve(v)
                    }
                    v.addOnLayoutChangeListener(listener)
                }
                return Unit
            }
            1 -> {
                val canEnter = p1 as PermissionFlagsSource

                // The observation handle goes to addCloseable, so it is kept with the fragment's
                // closeables.
                fragment.addCloseable(canEnter.observeProperty(PermissionFlagsSource.IS_READ_MEDIA_GRANTED, MediaSetGridCallback(fragment, 1)))
                return Unit
            }
            2 -> {
                val holder = p1 as TouchableViewHolder

                // A holder without a media set gives false rather than a click.
                val mediaSet = holder.element as MediaSet?
                return if (mediaSet != null) fragment.handleMediaSetClick(mediaSet) else false
            }
            else -> {
                val holder = p1 as TouchableViewHolder

                val mediaSet = holder.element as MediaSet?
                return if (mediaSet != null) fragment.handleMediaSetClick(mediaSet) else false
            }
        }
    }
}
