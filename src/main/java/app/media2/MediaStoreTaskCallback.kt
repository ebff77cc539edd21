/*
 * Packs the state of four different continuations into one function object: three untyped slots
 * and a long, read according to mode. Two constructors fix the mode and slot order, one for copy
 * logging (mode 1) and one for chaining media lookups (mode 2). The general constructor accepts
 * any mode. The slots must then hold the types that mode's branch casts to, or invoke fails with
 * ClassCastException. The argument to invoke is a TaskContext in modes 0 and 2 and a Task in the
 * others.
 */
package app.media2

import android.location.Address
import android.util.Log
import android.view.View
import android.widget.TextView
import app.collection.LogConfig
import app.collection.PlainList
import app.collection.TaskUtils
import app.gallery.ui.FilmstripPhotoBookItemViewHolder
import app.location.LocationAddresses
import app.task.CancellationToken
import app.task.ScheduledRunnable
import app.task.Task
import app.task.TaskContext
import app.protobuf.TaskExtensionsKt as TaskExtensions
import com.taltato.gallery.fragment.MediaFragment
import com.taltato.gallery.media.MediaStoreMediaSource
import kotlin.jvm.internal.Ref

/** Callback shared by several media store tasks; [mode] selects what [invoke] does. */
class MediaStoreTaskCallback : (Any?) -> Unit {
  /**
   * 0 queues a write-permission request, 1 logs a copy result, 2 chains a result task, and any
   * other value updates a filmstrip item's date or location.
   */
  val mode: Int

  val second: Any?

  val first: Any?

  val value: Long

  /**
   * Its meaning depends on mode: a registration holder, the new media ID, a path or a text view.
   */
  val third: Any?

  constructor(value: Long, source: MediaStoreMediaSource, mediaKeys: PlainList<*>, path: String) {
    mode = 2
    second = mediaKeys
    first = source
    this.value = value
    third = path
  }

  /**
   * The new media ID is passed by reference, so invoke reads whatever value the holder has when it
   * runs.
   */
  constructor(value: Long, sourcePath: String, targetPath: String, newMediaId: Ref.LongRef) {
    mode = 1
    this.value = value
    first = sourcePath
    second = targetPath
    third = newMediaId
  }

  constructor(first: Any?, second: Any?, third: Any?, value: Long, mode: Int) {
    this.mode = mode
    this.first = first
    this.second = second
    this.third = third
    this.value = value
  }

  override fun invoke(o: Any?) {
    when (mode) {
      0 -> {
        val source = first as MediaStoreMediaSource
        val cancellationToken = second as CancellationToken
        val registration = third as Ref.ObjectRef<Any?>
        val mediaId = value
        val taskControl = o as TaskContext
        // Reads the parent task's result as a Boolean; true completes the task at once, and the
        // request is not queued.
        if (TaskUtils.currentParentResult() as Boolean) {
          if (LogConfig.debugEnabled) {
            Log.println(
              Log.VERBOSE,
              TaskUtils.galleryTag("MediaStoreMediaSource"),
              "requestWriteMediaPermissionAsync, write permission of media $mediaId has been granted"
            )
          }
          taskControl.complete()
        } else if (cancellationToken.isCancelled) {
          taskControl.cancel()
        } else {
          // The cancel action is registered before the request is queued, and its registration is
          // stored in the shared holder.
          registration.element = cancellationToken.register(MediaSourceAction(source, mediaId, taskControl, 2))
          // pendingWriteRequests holds a bare TaskContext for one waiter and a list for more; e.g.
          // a third request for the same media is appended to the existing list without touching
          // pendingWriteMediaIds.
          val pending = source.pendingWriteRequests.get(mediaId)
          if (pending != null) {
            if (pending is TaskContext) {
              // A second request for the same media turns the single entry into a list
              val requests = PlainList<Any?>(0, 0)
              requests.add(pending)
              requests.add(taskControl)
              source.pendingWriteMediaIds.addLast(mediaId)
              source.pendingWriteRequests.put(mediaId, requests)
            } else if (pending is MutableList<*>) {
              (pending as MutableList<Any?>).add(taskControl)
            }
          } else {
            source.pendingWriteMediaIds.addLast(mediaId)
            source.pendingWriteRequests.put(mediaId, taskControl)
          }
          if (LogConfig.debugEnabled) {
            Log.println(
              Log.VERBOSE,
              TaskUtils.galleryTag("MediaStoreMediaSource"),
              "requestWriteMediaPermissionAsync, schedule requesting write permission for media $mediaId"
            )
          }
          // Scheduled only after the entry is stored, so the pending request is already in place
          // when the task starts.
          source.writeRequestTask.schedule(0L)
        }
      }
      1 -> {
        val mediaId = value
        val sourcePath = first as String
        val targetPath = second as String
        val newMediaId = third as Ref.LongRef
        val task = o as Task<*>
        // Checked in the order completed, failed, cancelled; a task in none of these states logs
        // nothing.
        if (task.isCompleted) {
          Log.println(
            Log.DEBUG,
            TaskUtils.galleryTag("MediaStoreMediaSource"),
            "copyMediaAsyncImpl, complete copying media $mediaId from '$sourcePath' to '$targetPath', new media: ${newMediaId.element}"
          )
        } else if (task.isFailed) {
          Log.println(
            Log.WARN,
            TaskUtils.galleryTag("MediaStoreMediaSource"),
            "copyMediaAsyncImpl, failed to copy media $mediaId from '$sourcePath' to '$targetPath': ${task.error?.message}"
          )
        } else if (task.cancellationToken?.isCancelled == true) {
          Log.println(
            Log.WARN,
            TaskUtils.galleryTag("MediaStoreMediaSource"),
            "copyMediaAsyncImpl, copying media $mediaId has been cancelled"
          )
        }
      }
      2 -> {
        val taskControl = o as TaskContext
        val mediaKeys = second as PlainList<*>
        // Waits for all lookups in mediaKeys, then continues on the source's executor with a
        // MediaTask3 and no cancellation; the continuation is passed to taskControl through bind.
        val task = TaskUtils.whenAll(mediaKeys)
        val source = first as MediaStoreMediaSource
        TaskExtensions.bind(
          taskControl,
          task.continueWith(
            MediaInfo2::class.java,
            source.executor,
            CancellationToken.NONE,
            MediaTask3(value, source, mediaKeys, third as String)
          )
        )
      }
      else -> {
        val task = o as Task<*>
        val viewHolder = first as FilmstripPhotoBookItemViewHolder
        // Skips the update when the holder now shows other media, so a late lookup cannot
        // overwrite a different item.
        if (viewHolder.mediaInfo == second as MediaInfo2) {
          viewHolder.isAddressLoaded = true
          val addresses = task.result as List<*>?
          if (addresses != null) {
            val address = addresses.firstOrNull() as Address?
            (third as TextView).text = if (address != null) LocationAddresses.format(address, 1) else null
          } else {
            viewHolder.dateTimeView?.text =
              viewHolder.fragment.formatMediaDate(value, MediaFragment.TIME_FORMAT_FLAG)
            viewHolder.dateTimeView?.visibility = View.VISIBLE
            viewHolder.locationView?.visibility = View.GONE
          }
        }
      }
    }
  }
}
