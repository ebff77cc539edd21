/*
 * Runs one of many unrelated actions from a single callback type, choosing the action by the
 * integer kind passed at construction. The target and argument are captured when the handler is
 * built, and the value given to invoke supplies the rest. Most kinds receive a finished Task and
 * update a view model, cache, fragment or log based on its outcome. Other kinds act as task bodies
 * that receive a TaskContext, which they settle by resolve, complete, succeed or fail, hand to
 * scheduleFirst, or park or pass on for later settlement. Every cast is unchecked, so pairing a
 * kind with the wrong target, argument or invoke value throws ClassCastException inside invoke.
 */
package app.gallery.filter

import app.collection.LogConfig
import app.collection.TaskUtils
import app.core.BaseComponent
import app.dispatch.GalleryActionRunnable
import app.entry.callbacks.ResultCodeHolder
import app.entry.callbacks.StateObserverCallback
import app.gallery.ui.BlurredBackdropView
import app.gallery.ui.DragController
import app.gallery.ui.FilmstripMediaInfoItemViewHolder
import app.gallery.ui.MediaDetailsState
import app.media2.ColorPlaceholder
import app.media2.DecodedBitmap
import app.media2.FaceCroppedThumbnail
import app.media2.FaceEvents
import app.media2.FaceGroupInfo
import app.media2.FaceGroupItem
import app.media2.FaceGroupSet
import app.media2.FaceManager
import app.media2.MediaContentCacheKey
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.media2.MediaKeyHolder
import app.media2.MediaKeyReplacement
import app.media2.MediaEvents as MediaManager
import app.media2.MediaSet
import app.media2.MediaSetKey
import app.media2.MediaSourceConstants
import app.media2.MediaStoreClient
import app.media2.MultiBitmapThumbnail
import app.media2.ScopedResource
import app.media2.SceneGroupKey
import app.media2.SnapshotPixelCopyListener
import app.media2.ThumbnailSource2
import app.media2.ThumbnailTask
import app.media2.VideoOutputView
import app.protobuf.LongSparseArrayUtil
import app.protobuf.TaskExtensionsKt
import app.task.CancellationToken
import app.task.Task
import app.task.TaskContext
import app.util.MediaOperations
import kotlin.Triple as ModelParts
import android.content.ContentProviderClient
import android.graphics.Bitmap
import android.location.Address
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Trace
import android.util.Log
import android.util.Size
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taltato.gallery.fragment.CameraFilmstripFragment
import com.taltato.gallery.fragment.ExploreFragment
import com.taltato.gallery.fragment.MediaFragmentTouchListener
import com.taltato.gallery.fragment.MediaGridFragment
import com.taltato.gallery.fragment.MediaSearchFragment
import com.taltato.gallery.fragment.MediaSetGridFragment
import com.taltato.gallery.fragment.OnLayoutChangeRemover
import com.taltato.gallery.fragment.SearchResultViewHolder as SuggestionViewHolder
import com.taltato.gallery.lifecycle.FilmstripViewModel
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.lifecycle.MediaSearchViewModel
import com.taltato.gallery.lifecycle.MediaSetFilmstripViewModel
import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel
import com.taltato.gallery.lifecycle.SingleMediaFilmstripViewModel
import com.taltato.gallery.media.MediaAnalysisManagerImpl
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.media.MediaStoreMediaSource
import com.taltato.gallery.media.BeldatecFaceManager
import com.taltato.gallery.media.ThumbnailManagerImpl
import com.taltato.gallery.provider.MediaContentProvider
import com.taltato.gallery.provider.MediaSearchProvider
import java.io.Closeable
import kotlin.enums.EnumEntries
import kotlin.jvm.internal.Ref

/**
 * The three fields are immutable and exposed as plain Java fields, so one instance can be invoked
 * many times with the same target and argument. Nothing checks kind at construction: any value
 * outside 0 to 28 takes the last branch, which expects a MediaSearchProvider target.
 */
class TaskResultHandler(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : (Any?) -> Any? {

    // The first argument is not used.
    constructor(ignored: Any?, target: Any?, argument: Any?, kind: Int) : this(kind, target, argument)

    /**
     * The meaning of arg depends on kind: a Task, a TaskContext, a FaceManager, a MediaInfo2, a
     * ContentProviderClient, a ViewHolder or a ThumbnailSource2. Kinds 7, 14 and 25 return their
     * own value. Every other branch falls through to return Unit.
     */
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            // Stores the fetched initial media first, so findInitialMedia runs only after the view
            // model holds the new value. The search range is 0 to the list size. When mediaList or
            // its items are null, the range is 0 to 0.
            0 -> {
                val task = arg as Task<*>
                val viewModel = target as FilmstripViewModel
                Log.println(Log.WARN, TaskUtils.galleryTag(viewModel.logTag),
                    "onPropertyChanged, complete getting information of initial media $argument")
                // The nullable cast accepts a null result and stores it as is.
                viewModel.initialMedia = task.getResult() as MediaInfo2?
                viewModel.findInitialMedia(
                    0,
                    viewModel.mediaList?.items?.size ?: 0)
            }
            1 -> {
                val task = arg as Task<*>
                // A null address list does nothing. Otherwise the same media and address list go
                // to every non-null display list, so two display lists mean two addLocationGroup
                // calls.
                val result = task.getResult() as List<Address>?
                result?.let { locations ->
                    val mediaInfo = argument as MediaInfo2
                    val viewModel = target as MediaGridViewModel
                    for (mediaList in viewModel.getDisplayMediaLists()) {
                        if (mediaList != null) {
                            MediaGridViewModel.addLocationGroup(mediaList, mediaInfo, locations)
                        }
                    }
                }
            }
            2 -> {
                val viewModel = target as MediaSetFilmstripViewModel
                val mediaSetKey = argument as MediaSetKey
                val task = arg as Task<*>
                // A cancelled task is ignored entirely: mediaSetInfoTask is not cleared and no
                // property changes.
                if (!task.getCancellationToken().isCancelled()) {
                    viewModel.mediaSetInfoTask = null
                    // On fault the error is only logged, and mediaSetInfoProperty keeps its
                    // previous value.
                    if (task.isFaulted()) {
                        Log.e(TaskUtils.galleryTag(viewModel.logTag),
                            "openMediaSet, unable to get information of media set $mediaSetKey")
                    } else {
                        Log.d(TaskUtils.galleryTag(viewModel.logTag),
                            "openMediaSet, information of media set $mediaSetKey got")
                        val mediaSet = task.getResult() as MediaSet?
                        viewModel.setProperty(MediaSetFilmstripViewModel.mediaSetInfoProperty, mediaSet)
                        var faceGroupInfo: FaceGroupInfo? = null
                        // The face group is looked up only for a FaceGroupItem. If the lookup
                        // misses, faceGroupInfo stays null, so the removal flag below becomes
                        // false.
                        if (mediaSet is FaceGroupItem) {
                            val faceManager = viewModel.faceGroupLoader.value as FaceManager
                            val result = faceManager.getFaceGroupById(mediaSet.groupId)
                            if (result != null) {
                                if (LogConfig.debugEnabled) {
                                    Log.v(TaskUtils.galleryTag(viewModel.logTag),
                                        "openMediaSet, face group #${mediaSet.groupId} found")
                                }
                                faceGroupInfo = result
                            } else {
                                Log.e(TaskUtils.galleryTag(viewModel.logTag),
                                    "openMediaSet, face group #${mediaSet.groupId} not found")
                            }
                        }
                        // The flag is true only when the result is a SceneGroupKey. A null result
                        // gives false.
                        viewModel.setProperty(
                            MediaSetFilmstripViewModel.canExcludeCurrentMediaFromSceneGroupProperty,
                            mediaSet is SceneGroupKey)
                        if (faceGroupInfo != null) {
                            val faceManager = viewModel.faceGroupLoader.value as FaceManager
                            // The removal flag takes the value of isFaceGroupHidden for the group
                            // that was found.
                            viewModel.setProperty(
                                MediaSetFilmstripViewModel.canRemoveCurrentMediaFromFaceGroupProperty,
                                faceManager.isFaceGroupHidden(faceGroupInfo.groupId))
                        } else {
                            viewModel.setProperty(
                                MediaSetFilmstripViewModel.canRemoveCurrentMediaFromFaceGroupProperty,
                                false)
                        }
                        // openMediaInfoList runs only if the stored property still equals this
                        // task's result after the setProperty calls above.
                        if (viewModel.getProperty(MediaSetFilmstripViewModel.mediaSetInfoProperty) == task.getResult()) {
                            viewModel.openMediaInfoList()
                        }
                    }
                }
            }
            3 -> {
                val viewModel = target as MediaSetMediaGridViewModel
                val mediaSetKey = argument as MediaSetKey
                val task = arg as Task<*>
                // Same flow as kind 2, except that a null result counts as a failure. The media
                // set is applied through onMediaSetInfoUpdated rather than set directly.
                if (!task.getCancellationToken().isCancelled()) {
                    viewModel.mediaSetInfoTask = null
                    val mediaSet = task.getResult() as MediaSet?
                    if (!task.isFaulted() && mediaSet != null) {
                        Log.d(TaskUtils.galleryTag(viewModel.logTag),
                            "openMediaSet, information of media set $mediaSetKey got")
                        viewModel.onMediaSetInfoUpdated(mediaSet)
                        if (viewModel.getProperty(MediaSetMediaGridViewModel.MEDIA_SET_INFO) == mediaSet) {
                            viewModel.openMediaInfoList()
                        }
                    } else {
                        Log.e(TaskUtils.galleryTag(viewModel.logTag),
                            "openMediaSet, unable to get information of media set $mediaSetKey")
                    }
                }
            }
            4 -> {
                val task = arg as Task<*>
                if (task.isSucceeded()) {
                    val mediaInfo = task.getResult() as MediaInfo2
                    val viewModel = target as SingleMediaFilmstripViewModel
                    // A result is applied only if its key equals the current PROP_MEDIA_KEY. On a
                    // mismatch, infoTask and the getting-info flag are both left as they are.
                    if (mediaInfo.getKey() == viewModel.getProperty(SingleMediaFilmstripViewModel.PROP_MEDIA_KEY)) {
                        viewModel.infoTask = null
                        viewModel.onMediaInfoGot(mediaInfo)
                        viewModel.setProperty(
                            SingleMediaFilmstripViewModel.PROP_IS_GETTING_MEDIA_INFO, false)
                    }
                } else if (task.isFaulted()) {
                    val viewModel = target as SingleMediaFilmstripViewModel
                    Log.e(TaskUtils.galleryTag(viewModel.logTag),
                        "onPropertyChanged, failed to get information of media $argument")
                    viewModel.setProperty(
                        SingleMediaFilmstripViewModel.PROP_IS_GETTING_MEDIA_INFO, false)
                }
            }
            5 -> {
                val faceManager = arg as FaceManager
                val faceGroupSet = target as FaceGroupSet
                val mediaManager = argument as MediaManager
                // Registers a StateObserverCallback for ARE_FACES_READY on the face manager. The
                // handle returned by addPropertyChangedCallback is passed to the face group set's
                // resources.track.
                faceGroupSet.resources.track(
                    (faceManager as BaseComponent).addPropertyChangedCallback(
                        FaceEvents.ARE_FACES_READY,
                        StateObserverCallback(2, mediaManager, faceGroupSet)))
            }
            6 -> {
                val taskContext = arg as TaskContext
                // Runs as a task body and reads the current result from TaskUtils. If that result
                // is not a DecodedBitmap, the branch logs and throws before complete is reached.
                val result = TaskUtils.currentResult()
                val decodedBitmap = result as? DecodedBitmap
                if (decodedBitmap == null) {
                    Log.w(TaskUtils.galleryTag("ImageSegmentation"), "process, can't find result")
                    throw RuntimeException("Cannot find result.")
                }
                val bitmap = decodedBitmap.bitmap
                // The size is the bitmap's own pixel size; a 1080x720 bitmap gives Size(1080,
                // 720). It is passed to the drag controller alongside the decoded position and
                // size.
                val size = Size(bitmap.width, bitmap.height)
                val dragController = target as DragController
                dragController.updateBounds(decodedBitmap.position, decodedBitmap.size, size)
                val backdropView = argument as BlurredBackdropView
                backdropView.performHapticFeedback(26)
                backdropView.setBitmap(bitmap)
                Log.d(TaskUtils.galleryTag("ImageSegmentation"), "process, result is updated")
                // The context completes only after the bounds, haptic feedback and backdrop bitmap
                // have all been updated.
                taskContext.complete()
            }
            7 -> {
                val mediaInfo = arg as MediaInfo2
                // One cache key is built from the media and shared by every queue.
                val mediaKey = MediaContentCacheKey(mediaInfo)
                val iterator = (target as EnumEntries<*>).iterator()
                // Iterates every entry of the enum in target and writes into the queue at that
                // entry's ordinal. mediaQueues therefore needs at least as many slots as the enum
                // has entries; three modes mean three puts with the same key.
                while (iterator.hasNext()) {
                    val mode = iterator.next() as app.media2.AnalysisMode
                    val queue = (argument as MediaAnalysisManagerImpl).mediaQueues[mode.ordinal]
                    queue.put(mediaInfo.getKey(), mediaKey)
                }
                // Returns true to the caller once every queue has been written.
                return true
            }
            8 -> {
                val task = arg as Task<*>
                // A non-null holder is cached under the key captured in argument. A null result
                // leaves the cache unchanged.
                val result = task.getResult() as MediaKeyHolder?
                result?.let { holder ->
                    (target as MediaManagerImpl).metadataCache.put(
                        argument as MediaContentCacheKey, holder)
                }
            }
            9 -> {
                val task = arg as Task<*>
                // Only a successful task with a non-null result raises mediaCopiedEvent. The event
                // pairs the source key from argument with the key of the newly returned media.
                if (task.isSucceeded()) {
                    val mediaInfo = task.getResult() as MediaInfo2?
                    mediaInfo?.let { info ->
                        val mediaManager = target as MediaManagerImpl
                        val event = MediaSourceConstants.mediaCopiedEvent
                        val replacement = info.getKey()
                        val sourceKey = argument as MediaKey
                        mediaManager.raiseEvent(event, MediaKeyReplacement(sourceKey, replacement))
                    }
                }
            }
            10 -> {
                val taskContext = arg as TaskContext
                // Runs as a task body. When cancellation is requested, the context is settled with
                // succeed rather than fail, and no lookup is done.
                val cancel = TaskExtensionsKt.isCancelRequested(taskContext)
                // This local shadows the target property for the rest of the branch.
                val target = target as MediaManagerImpl
                val mediaSetKey = argument as MediaSetKey
                if (cancel) {
                    Log.w(TaskUtils.galleryTag(target.logTag),
                        "getMediaSetInfoAsync, getting media set info of $mediaSetKey has been cancelled")
                    taskContext.succeed()
                } else {
                    val mediaSetInfo = target.getMediaSetInfo(mediaSetKey)
                    if (mediaSetInfo != null) {
                        val tag = target.logTag
                        if (LogConfig.debugEnabled) {
                            Log.v(TaskUtils.galleryTag(tag),
                                "getMediaSetInfoAsync, media set info of $mediaSetKey found")
                        }
                        // Media set info that is already available resolves the context at once.
                        taskContext.resolve(mediaSetInfo)
                    } else {
                        // When the info is missing, the context is not settled here. It is added
                        // to a per-key list in pendingAttachCallbacks, and the list is created for
                        // the first waiter on that key.
                        val callbacks = target.pendingAttachCallbacks
                        var list = callbacks[mediaSetKey]
                        if (list == null) {
                            list = ArrayList<TaskContext>()
                            callbacks[mediaSetKey] = list
                        }
                        list.add(taskContext)
                    }
                }
            }
            11 -> {
                val task = arg as Task<*>
                // Closes the Closeable in each ObjectRef at every completion, whatever the
                // outcome, and skips a ref whose element is null.
                val closeableA = (target as Ref.ObjectRef<*>).element as Closeable?
                closeableA?.close()
                val closeableB = (argument as Ref.ObjectRef<*>).element as Closeable?
                closeableB?.close()
            }
            12 -> {
                val path = target as String
                val mediaKey = argument as MediaKey
                val task = arg as Task<*>
                val tag = TaskUtils.galleryTag("MediaStoreMediaSource")
                // Only logs. Any task that is neither succeeded nor faulted is reported as
                // cancelled.
                when {
                    task.isSucceeded() ->
                        Log.d(tag, "setCoverMediaAsync, complete setting cover of media $path to $mediaKey")
                    task.isFaulted() ->
                        Log.e(tag, "setCoverMediaAsync, failed to set cover of media $path to $mediaKey: ${task.getError()?.message}")
                    else ->
                        Log.w(tag, "setCoverMediaAsync, setting cover of media $path to $mediaKey has been cancelled")
                }
            }
            13 -> {
                val task = arg as Task<*>
                val source = target as MediaStoreMediaSource
                // The pending-request flag is cleared before any waiter is settled.
                source.writeRequestPending = false
                val holder = task.getResult() as ResultCodeHolder?
                val pendingMap = source.waitingMediaTasksB
                val longList = argument as androidx.collection.MutableLongList
                // Waiters complete only when the holder is non-null and its code equals -1. A null
                // holder or any other code takes the failure path for every key in the list.
                if (holder != null && holder.code == -1) {
                    Log.w(TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "requestWriteMediaPermission, complete requesting write permission for ${longList.size} media")
                    val keys = longList
                    val count = longList.size
                    for (i in 0 until count) {
                        // A pending entry may be a single TaskContext or a List of them when
                        // several requests waited on the same key; both shapes are handled. The
                        // entry leaves the map, as its waiters are settled here.
                        val pendingObj = LongSparseArrayUtil.findValue(pendingMap, keys[i])
                        pendingMap.remove(keys[i])
                        if (pendingObj != null) {
                            if (pendingObj is TaskContext) {
                                pendingObj.complete()
                            } else if (pendingObj is List<*>) {
                                for (ctx in pendingObj) {
                                    (ctx as TaskContext).complete()
                                }
                            }
                        }
                    }
                } else {
                    Log.e(TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "requestWriteMediaPermission, failed to request write permission for ${longList.size} media")
                    val keys = longList
                    val count = longList.size
                    for (i in 0 until count) {
                        // One exception is built per key and shared by all waiters on that key.
                        // Three keys therefore produce three exceptions, each naming its own key.
                        val error = RuntimeException(
                            "Failed to request write permission for media ${keys[i]}.")
                        val pendingObj = LongSparseArrayUtil.findValue(pendingMap, keys[i])
                        pendingMap.remove(keys[i])
                        if (pendingObj != null) {
                            if (pendingObj is TaskContext) {
                                pendingObj.fail(error)
                            } else if (pendingObj is List<*>) {
                                for (ctx in pendingObj) {
                                    (ctx as TaskContext).fail(error)
                                }
                            }
                        }
                    }
                }
                // When mediaFileCacheLru still has entries, reportTimer is scheduled with 1000L.
                // Otherwise only a completion message is logged.
                if (!source.mediaFileCacheLru.isEmpty()) {
                    source.reportTimer.schedule(1000L)
                } else {
                    Log.w(TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "requestWriteMediaPermission, all write permissions request completed")
                }
            }
            14 -> {
                val mediaSource = argument as MediaStoreMediaSource
                val client = arg as ContentProviderClient
                // The proxy URI is passed only when the media manager reports proxy support;
                // otherwise the client gets null in that position.
                val proxyProvider = if (mediaSource.mediaManager.isMediaProxySupported()) {
                    MediaStoreMediaSource.PROXY_FILES_URI
                } else {
                    null
                }
                val proxyVolumeUri = MediaStoreMediaSource.MEDIA_PROXY_VOLUME_URI
                val volumeNameSupported = mediaSource.mediaManager.getVolumeNameSupported()
                val storeClient = MediaStoreClient(
                    client,
                    proxyProvider,
                    proxyVolumeUri,
                    volumeNameSupported)
                // Returns whatever the target function returns for the new client. This is the
                // only branch that passes through a value produced by another function.
                @Suppress("UNCHECKED_CAST")
                val listener = target as (MediaStoreClient) -> Any?
                return listener.invoke(storeClient)
            }
            15 -> {
                val taskContext = target as TaskContext
                val task = arg as Task<*>
                // Resolves the context in target with the MediaInfo2 captured at construction, not
                // with the task's result.
                taskContext.resolve(argument as MediaInfo2)
            }
            16 -> {
                val keyRef = target as kotlin.jvm.internal.Ref.LongRef
                val mediaType = argument as String
                val task = arg as Task<*>
                // Only logs. keyRef.element is read at completion time, so it shows the value
                // written by the time the task ends. If no condition matches, nothing is logged.
                if (task.isSucceeded()) {
                    Log.d(TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "createEmptyMediaAsyncImpl, complete creating media ${keyRef.element} on '$mediaType'")
                } else if (task.isFaulted()) {
                    Log.w(TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "createEmptyMediaAsyncImpl, failed to create media on '$mediaType': ${task.getError()?.message}")
                } else if (task.getCancellationToken().isCancelled()) {
                    Log.w(TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "createEmptyMediaAsyncImpl, creating media has been cancelled")
                }
            }
            // Only a non-null result is stored. The key comes from the first part of the triple
            // and the holder is the result cast to DecodedBitmap. The other two parts of the
            // triple are not read here.
            17 -> {
                val task = arg as Task<*>
                val result = task.getResult()
                if (result != null) {
                    val mediaKey = (argument as ModelParts<*, *, *>).first as MediaKey
                    val bitmapHolder = target as ScopedResource
                    bitmapHolder.actionMode = mediaKey
                    bitmapHolder.holder = result as DecodedBitmap
                }
            }
            18 -> {
                val task = arg as Task<*>
                val beldatecManager = target as BeldatecFaceManager
                // Passes the captured int set to recycleBuffer at every completion, whatever the
                // outcome.
                beldatecManager.recycleBuffer(argument as androidx.collection.MutableIntSet)
            }
            19 -> {
                val mediaInfo = argument as MediaInfo2
                val task = arg as Task<*>
                val counter = (target as ThumbnailManagerImpl).decodeCounter
                // Every completion decrements the decode counter and publishes the new value as a
                // trace counter, so 3 in flight becomes 2.
                Trace.setCounter("tm.decoding", counter.decrementAndGet().toLong())
                val thumbManager = target as ThumbnailManagerImpl
                // A follow-up runs only when getThumbnailVersion returns 0 and the result is
                // non-null. It is a background task on the thumbnail decoding executor, and its
                // completion is handled by a ThumbnailTask on the manager's dispatcher.
                if (thumbManager.getThumbnailVersion(mediaInfo) == 0) {
                    val thumbnails = task.getResult() as MultiBitmapThumbnail?
                    thumbnails?.let { multiThumb ->
                        val executor = thumbManager.thumbDecodingDispatcherExecutor
                        val retryTask = TaskUtils.callWithServiceDefault(
                            Int::class.javaObjectType,
                            executor,
                            BackgroundTask(16, multiThumb, thumbManager))
                        retryTask.addCompletedCallback(
                            thumbManager.dispatcher,
                            ThumbnailTask(thumbManager, mediaInfo, 1))
                    }
                }
            }
            20 -> {
                val videoOutputView = target as VideoOutputView
                val handler = argument as Handler
                // Runs as a task body. The context is handed to SnapshotPixelCopyListener, and
                // PixelCopy delivers the listener's callback on the given handler.
                val taskContext = arg as TaskContext
                Trace.beginSection("VideoView pixel copy")
                try {
                    // The crop rectangle is created once and kept on the view, so later snapshots
                    // reuse it.
                    var cropRect = videoOutputView.cropRect
                    if (cropRect == null) {
                        cropRect = Rect()
                        videoOutputView.cropRect = cropRect
                    }
                    val surfaceView = videoOutputView.view as SurfaceView
                    surfaceView.getWindowVisibleDisplayFrame(cropRect)
                    val rectWidth = cropRect.width()
                    val viewWidth = surfaceView.width
                    // The width is clipped to the visible frame, and the height is scaled by the
                    // same ratio with integer division. A 1080x1920 view with a 720-wide frame
                    // gives a 720x1280 bitmap.
                    val cropWidth = Math.min(rectWidth, viewWidth)
                    val viewHeight = surfaceView.height
                    val bitmap = Bitmap.createBitmap(
                        cropWidth,
                        viewHeight * cropWidth / viewWidth,
                        Bitmap.Config.RGBA_1010102)
                    if (LogConfig.debugEnabled) {
                        Log.v(TaskUtils.galleryTag("VideoOutputView"),
                            "takeSnapshotAsync, start copying pixels, size: ${bitmap.width}x${bitmap.height}")
                    }
                    PixelCopy.request(
                        surfaceView,
                        bitmap,
                        SnapshotPixelCopyListener(taskContext, bitmap, videoOutputView),
                        handler)
                } finally {
                    // The trace section is closed even if bitmap creation or the copy request
                    // throws.
                    Trace.endSection()
                }
            }
            21 -> {
                val task = arg as Task<*>
                val mediaInfo = argument as MediaInfo2
                val fragment = target as CameraFilmstripFragment
                // Only logs. Any outcome other than success, cancellation included, is reported as
                // not decoded.
                if (task.isSucceeded()) {
                    val tag = fragment.logTag
                    if (LogConfig.debugEnabled) {
                        Log.v(TaskUtils.galleryTag(tag),
                            "onInitialMediaFound, thumb of $mediaInfo has been decoded")
                    }
                } else {
                    Log.w(TaskUtils.galleryTag(fragment.logTag),
                        "onInitialMediaFound, thumb of $mediaInfo hasn't been decoded")
                }
            }
            22 -> {
                val task = arg as Task<*>
                val fragment = target as ExploreFragment
                val view = argument as RecyclerView
                // Posts a GalleryActionRunnable(24, fragment, view) to the fragment's mainHandler,
                // so the follow-up runs later on that handler's thread rather than inside this
                // callback.
                fragment.mainHandler.post(
                    GalleryActionRunnable(24, fragment, view))
            }
            23 -> {
                val holder = arg as androidx.recyclerview.widget.RecyclerView.ViewHolder
                // Called for each ViewHolder. The holder identical to target and any holder that
                // is not a FilmstripMediaInfoItemViewHolder are skipped.
                if (holder !== target && holder is FilmstripMediaInfoItemViewHolder) {
                    val state = argument as MediaDetailsState
                    // Ordinal 1 opens media details and then hides the controls. Ordinal 0 closes
                    // details with 1.0f. Any other ordinal changes nothing.
                    when (state.ordinal) {
                        1 -> {
                            val mediaHolder = holder
                            FilmstripMediaInfoItemViewHolder.openMediaDetailsDefault(mediaHolder, 1)
                            mediaHolder.hideMediaControls(false)
                        }
                        0 -> {
                            holder.closeMediaDetails(1.0f, false)
                        }
                    }
                }
            }
            24 -> {
                val taskContext = arg as TaskContext
                val currentResult = TaskUtils.currentResult()
                val container = currentResult as ViewGroup
                val fragment = argument as MediaGridFragment<*>
                val view = fragment.view
                // The fragment's current view must be the same object as target; otherwise the
                // container is resolved at once with a warning.
                if (target === view) {
                    // The branch waits only when both width and height are zero; a container with
                    // one non-zero dimension resolves immediately.
                    if (container.getWidth() == 0 && container.getHeight() == 0) {
                        Log.w(TaskUtils.galleryTag(fragment.logTag),
                            "onViewCreated, wait for first layout of container of media list views")
                        // The listener receives the ObjectRef before the listener is stored in it.
                        // The ref is filled before addOnLayoutChangeListener, so it is already set
                        // when any layout callback fires.
                        val deferred = Ref.ObjectRef<View.OnLayoutChangeListener>()
                        val listener: View.OnLayoutChangeListener =
                            OnLayoutChangeRemover(container, deferred, taskContext, 0)
                        deferred.element = listener
                        container.addOnLayoutChangeListener(listener)
                    } else {
                        taskContext.resolve(container)
                    }
                } else {
                    Log.w(TaskUtils.galleryTag(fragment.logTag),
                        "onViewCreated, container of media list views set up after destroying view")
                    taskContext.resolve(container)
                }
            }
            25 -> {
                val thumbnail = arg as ThumbnailSource2
                val isPlaceholder = thumbnail is ColorPlaceholder
                val suggestion = target as Suggestion
                val holder = argument as SuggestionViewHolder
                var finalThumbnail: ThumbnailSource2? = thumbnail
                // A real thumbnail always replaces the current one. A face group suggestion with
                // non-empty cover bounds gets a FaceCroppedThumbnail wrapper.
                if (!isPlaceholder) {
                    if (suggestion is FaceGroupSuggestion) {
                        val bounds = suggestion.coverFaceBounds
                        if (!bounds.isEmpty) {
                            finalThumbnail = FaceCroppedThumbnail(thumbnail, bounds)
                        }
                    }
                    holder.thumbnailView.setThumbnail(finalThumbnail)
                } else if (holder.thumbnailView.getThumbnail() == null) {
                    holder.thumbnailView.setThumbnail(finalThumbnail)
                }
                if (holder.isBinding) {
                    holder.thumbnailView.cancelFade()
                }
                // Returns whether the holder's element still equals this suggestion when the
                // thumbnail arrives.
                return holder.element == suggestion
            }
            26 -> {
                val taskContext = arg as TaskContext
                val fragment = target as MediaSearchFragment
                // Runs as a task body. A null view model fails the context. Otherwise the keyword
                // selection task, created with CancellationToken.EMPTY, is passed with this
                // context to scheduleFirst.
                val viewModel = fragment.viewModel as MediaSearchViewModel?
                if (viewModel != null) {
                    val task = viewModel.selectInputKeywordsAsync(
                        argument as CharSequence,
                        CancellationToken.EMPTY)
                    TaskExtensionsKt.scheduleFirst(taskContext, task)
                } else {
                    taskContext.fail(RuntimeException("Media search view model is null"))
                }
            }
            27 -> {
                val task = arg as Task<*>
                val result = task.getResult() as ViewGroup?
                val fragment = target as MediaSetGridFragment
                if (result != null) {
                    Log.println(Log.WARN, TaskUtils.galleryTag(fragment.logTag),
                        "onViewCreated, container of media list views ready")
                    // The container is stored before the view mode is applied, since the code
                    // below reads it back from the fragment.
                    fragment.mediaSetListContainer = result
                    val scrollState = argument as Bundle?
                    val viewMode = fragment.getPropertyValue(
                        MediaSetGridFragment.viewModeProperty) as ViewMode
                    val container = fragment.mediaSetListContainer
                    if (container == null) {
                        Log.e(TaskUtils.galleryTag(fragment.logTag),
                            "changeViewMode, container of media list views not ready yet")
                    } else if (fragment.startChangingViewMode(
                            viewMode, false, (container.getHeight() shr 1).toFloat())) {
                        fragment.completeChangingViewMode(false)
                    }
                    val mediaSetListView = fragment.getMediaSetListView(viewMode)
                    if (scrollState != null) {
                        // A pending scroll-to-top request is consumed and skips the restore.
                        // Otherwise the saved position is used only if it is 0 or more and the
                        // list view exists; a missing key reads as -1.
                        if (fragment.scrollToTopPending) {
                            Log.w(TaskUtils.galleryTag(fragment.logTag),
                                "onMediaSetListViewContainerReady, skip restoring position of media set list view")
                            fragment.scrollToTopPending = false
                        } else {
                            val position = scrollState.getInt("first_visible_position", -1)
                            if (position >= 0 && mediaSetListView != null) {
                                mediaSetListView.scrollToPosition(position)
                            }
                        }
                    }
                    val context = fragment.getContext()
                    val overlay = View(context)
                    overlay.setOnTouchListener(MediaFragmentTouchListener(fragment, 2))
                    // The overlay is added as the container's last child, and its touch events go
                    // to a MediaFragmentTouchListener.
                    result.addView(overlay)
                    fragment.overlayView = overlay
                } else {
                    val cancelled = task.isCancelled()
                    // A null result is tolerated only when the task was cancelled and the fragment
                    // is destroyed. Any other null result, including a fault, throws.
                    if (cancelled && fragment.destroyed) {
                        Log.w(TaskUtils.galleryTag(fragment.logTag),
                            "onViewCreated, setting up container of media list views has been cancelled")
                    } else {
                        throw RuntimeException("Failed to setup container of media list views.")
                    }
                }
            }
            28 -> {
                val taskContext = arg as TaskContext
                val provider = target as MediaContentProvider
                // Runs as a task body. The context's cancellation token is passed to the media
                // info lookup, and the lookup task is then passed with the context to
                // scheduleFirst.
                val futureTask = MediaOperations.getMediaInfo(
                    provider.mediaManagerLazy.value as MediaManager,
                    argument as MediaKey,
                    taskContext.cancellationToken,
                    4)
                TaskExtensionsKt.scheduleFirst(taskContext, futureTask)
            }
            else -> {
                // Any kind outside 0 to 28 lands here. The provider's view model is created on
                // first use and stored, so later calls reuse it. Unlike kind 26, the keywords must
                // be a String.
                val taskContext = arg as TaskContext
                val provider = target as MediaSearchProvider
                var viewModel = provider.viewModel
                if (viewModel == null) {
                    viewModel = MediaSearchViewModel()
                    provider.viewModel = viewModel
                }
                val task = viewModel.selectInputKeywordsAsync(
                    argument as String,
                    CancellationToken.EMPTY)
                TaskExtensionsKt.scheduleFirst(taskContext, task)
            }
        }
        // The result for every branch that does not return early. The exceptions thrown in kinds 6
        // and 27 propagate to the caller instead.
        return Unit
    }
}
