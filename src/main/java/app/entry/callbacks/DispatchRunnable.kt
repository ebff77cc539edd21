/*
 * Runs one of many small deferred jobs, picked by the integer type given at construction, against
 * a target that each branch casts to the class it expects; a type paired with the wrong target
 * fails with ClassCastException when run. Each branch works only on its own target's fields: it
 * may clear caches, close resources, finish a font load, analyze or index media in bounded batches
 * and post itself again, build search results, dispatch lifecycle events, or lay out a footer bar.
 * Any type with no branch of its own, including negative values, closes the target as a
 * HolderListAdapter.
 */
package app.entry.callbacks

import android.content.ComponentName
import android.content.Intent
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.os.Trace
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.ui.dispatch.PendingViewState as Fragment
import androidx.lifecycle.Lifecycle
import app.ui.dispatch.ProcessLifecycleTracker as ProcessLifecycleOwner
import app.collection.LogConfig
import app.collection.TaskUtils
import androidx.emoji2.text.MetadataRepo as EmojiCompatState
import app.font.FontRequestWorker
import app.gallery.filter.TaskContinuation
import app.gallery.filter.ViewMode2
import app.gallery.ui.HolderListAdapter
import app.gallery.ui.TransparentView
import app.locale.LocaleStateHolder
import androidx.collection.MutableLongSet as MediaIdBuffer
import app.media2.AnalysisMode
import app.media2.ExtendedMediaInfo2
import app.media2.FaceGroupItem
import app.media2.MediaInfo2
import app.media2.MediaRequest
import app.media2.MediaSet
import app.media2.MediaSourceConstants
import app.media2.MediaSourceEvents
import app.media2.MediaTask
import app.media2.ReadOnlyList
import app.media2.SceneEventTypes
import app.media2.SceneGroupKey
import app.observer.LocaleListener
import app.protobuf.CountryCodeUtil
import app.protobuf.ObjectPools
import app.protobuf.SystemPropertyReader
import app.task.CancellationSource
import app.task.ScheduledRunnable
import app.task.Task
import app.util.StringFormatter
import app.typeface.TypefaceBuilder
import app.ui.dispatch.AsyncRunnableHolder
import app.ui.dispatch.FragmentCommitHelper
import app.ui.dispatch.FragmentTransactionUtil
import app.typeface.FontFileMapper
import app.util.MediaFocusChecker
import app.util.MediaUtils
import app.util.Mp4MetadataReader
import app.util.ScenePredicates
import com.google.android.material.carousel.CarouselLayoutManager
import com.taltato.gallery.activity.EntryActivity
import com.taltato.gallery.activity.MediaViewerActivity
import com.taltato.gallery.drawable.StaticPhotoDrawable
import com.taltato.gallery.exported.globalsearch.GalleryResult
import com.taltato.gallery.exported.globalsearch.MediaInfo
import com.taltato.gallery.fragment.PropertyBinding as FragmentResources
import com.taltato.gallery.lifecycle.CommonFilmstripViewModel
import com.taltato.gallery.lifecycle.FilmstripViewModel
import com.taltato.gallery.lifecycle.MediaSearchViewModel
import com.taltato.gallery.lifecycle.MediaSetFilmstripViewModel
import com.taltato.gallery.lifecycle.MediaSetGridViewModel
import com.taltato.gallery.media.GeneralMediaSource
import com.taltato.gallery.media.MLKitMediaContentSceneAnalyzer
import com.taltato.gallery.media.MediaAnalysisManagerImpl
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.media.MediaSearchDataProvider
import com.taltato.gallery.media.MediaStoreMediaSource
import com.taltato.gallery.media.SceneManagerImpl
import com.taltato.gallery.net.NetworkManagerImpl
import com.taltato.gallery.provider.CameraMediaProcessingContentProvider
import com.taltato.gallery.provider.MediaSearchProvider
import com.taltato.gallery.view.FooterBar
import java.lang.reflect.Method
import java.util.Locale

/**
 * Type and target are fixed for the life of the instance, so the same object can be posted many
 * times and each run repeats the same job on the same target.
 */
class DispatchRunnable(
    val type: Int,
    val target: Any,
) : Runnable {
    /**
     * Nothing follows the when, so a return inside a branch only skips the rest of that branch; no
     * branch produces a value.
     */
    override fun run() {
        when (type) {
            0 -> {
                // The timeout fires only while mediaInfoRequest is still set, so a run that
                // arrives after the request has been cleared does nothing.
                val activity = target as MediaViewerActivity
                if (activity.mediaInfoRequest != null) {
                    activity.onInitialInfoTimeout()
                }
            }
            1 -> {
                val worker = target as FontRequestWorker
                // The callback is checked under worker.lock before any font work starts; with no
                // callback left to notify, the fetch is skipped, and so is cleanUp.
                synchronized(worker.lock) {
                    if (worker.callback == null) {
                        return
                    }
                }
                try {
                    val font = worker.fetchFont()
                    val resultCode = font.resultCode
                    if (resultCode == 2) {
                        synchronized(worker.lock) {}
                    }
                    // Any non-zero result code becomes an exception, so a bad fetch, a missing
                    // file and a failed metadata build all reach the caller through the single
                    // onFailure path in the catch below.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val state: EmojiCompatState
                    try {
                        // The two trace sections nest: the inner finally ends the metadata section
                        // and the outer finally ends the typeface section, so both are closed in
                        // reverse order even when a step throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface: Typeface? = TypefaceBuilder.create(worker.context, arrayOf(font), 0)
                        val buffer = FontFileMapper.map(worker.context, font.uri)
                        // The font needs both the typeface and the mapped buffer; a null from
                        // either one counts as a failure and goes to onFailure.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            val metadataRepo = EmojiCompatState.create(typeface, buffer)
                            state = metadataRepo
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock because it can change while the
                    // font is fetched. If it is null by now, no result is delivered, but cleanUp
                    // still runs.
                    synchronized(worker.lock) {
                        val callback = worker.callback
                        if (callback != null) {
                            callback.onSuccess(state)
                        }
                    }
                    worker.cleanUp()
                } catch (throwable: Throwable) {
                    synchronized(worker.lock) {
                        val callback = worker.callback
                        if (callback != null) {
                            callback.onFailure(throwable)
                        }
                    }
                    worker.cleanUp()
                }
            }
            2 -> {
                (target as CarouselLayoutManager).notifyItemSizeChanged()
            }
            3 -> {
                (target as StaticPhotoDrawable).invalidateSelf()
            }
            4 -> {
                val fragment = target as Fragment
                // Restores from C_3 and then sets it to null, so a second run of this job passes
                // null rather than repeating the same restore.
                val viewHolder = fragment.p0
                viewHolder.savedState.restore(fragment.C_3)
                fragment.C_3 = null
            }
            5 -> {
                // Asserts that the fragment manager holds no fragments; the first one found is
                // named in the exception, and an empty list passes silently.
                val iterator = (target as androidx.fragment.app.FragmentManager).fragments.iterator()
                if (iterator.hasNext()) {
                    throw IllegalStateException("Unexpected fragment " + iterator.next())
                }
            }
            6 -> {
                val model = target as CommonFilmstripViewModel
                // On deactivation the cached thumbnails are dropped. The next activation reloads
                // them, which costs loading time but frees memory while the model is inactive.
                Log.println(Log.WARN, TaskUtils.logTag(model.getLogTag()), "onDeactivated, clear small thumbnail cache")
                model.mediaCache.clear()
            }
            7 -> {
                val model = target as FilmstripViewModel
                Log.println(Log.WARN, TaskUtils.logTag(model.getLogTag()), "onDeactivated, clear thumbnail cache")
                model.mediaLoadQueue.clear()
            }
            8 -> {
                val model = target as MediaSetFilmstripViewModel
                // Reads the feature flag through reflection on android.os.SystemProperties.getInt, caching the lookups.
                var getInt: Method? = SystemPropertyReader.getIntMethod
                // Every failure in the lookup falls back to 0, which leaves explicit analysis off:
                // a missing class or method, an exception thrown by invoke, or a result that is
                // not an Int.
                val analyzeExplicitly: Int = try {
                    if (getInt == null) {
                        // A failed class load is not stored, so the cached class stays null and
                        // the load is tried again on the next run.
                        var propertiesClass: Class<*>? = SystemPropertyReader.systemPropertiesClass
                        if (propertiesClass == null) {
                            propertiesClass = try {
                                val classLoader = android.os.Process::class.java.classLoader!!
                                val loaded = classLoader.loadClass("android.os.SystemProperties")
                                SystemPropertyReader.systemPropertiesClass = loaded
                                loaded
                            } catch (e: Throwable) {
                                null
                            }
                        }
                        if (propertiesClass == null) {
                            0
                        } else {
                            // getDeclaredMethod throws rather than returning null when the method
                            // is absent, so that case lands in the outer catch and yields 0.
                            getInt = propertiesClass.getDeclaredMethod(
                                "getInt",
                                String::class.java,
                                Int::class.javaPrimitiveType
                            )
                            SystemPropertyReader.getIntMethod = getInt
                            if (getInt == null) {
                                0
                            } else {
                                // getInt is static, so the receiver is null; the 0 passed as the
                                // second argument is the value returned for an unset property.
                                getInt.invoke(
                                    null,
                                    "com.taltato.gallery.feature.analyze_current_media_explicitly",
                                    0
                                ) as Int
                            }
                        }
                    } else {
                        getInt.invoke(
                            null,
                            "com.taltato.gallery.feature.analyze_current_media_explicitly",
                            0
                        ) as Int
                    }
                } catch (e: Throwable) {
                    0
                }
                // With the property at 0, this branch does nothing at all; analysis started
                // earlier is then neither cancelled nor replaced.
                if (analyzeExplicitly != 0) {
                    // The explicit analysis of the previous media is cancelled before anything
                    // else happens, so previousTask tracks at most one analysis, the one for the
                    // current media.
                    val previousTask = model.previousTask
                    if (previousTask != null) {
                        if (LogConfig.verboseEnabled) {
                            Log.println(
                                Log.VERBOSE,
                                TaskUtils.logTag(model.getLogTag()),
                                "analyzeCurrentMedia, cancel explicit analysis on previous media"
                            )
                        }
                        previousTask.cancel()
                    }
                    model.previousTask = null
                    // Only media sets that are neither FaceGroupItem nor SceneGroupKey get
                    // explicit analysis. A null set, or a null current media, leaves previousTask
                    // null after the cancel above.
                    val mediaSet = model.getProperty(MediaSetFilmstripViewModel.mediaSetInfoProperty) as MediaSet?
                    if (mediaSet !is FaceGroupItem && mediaSet !is SceneGroupKey && mediaSet != null) {
                        val media = model.getProperty(FilmstripViewModel.currentMediaInfo) as MediaInfo2?
                        if (media != null) {
                            Log.println(
                                Log.DEBUG,
                                TaskUtils.logTag(model.getLogTag()),
                                "analyzeCurrentMedia, start explicit analysis on current media " + media.getKey()
                            )
                            // A token parked in spareTask by an earlier analysis that finished at
                            // once is reused; otherwise a new CancellationSource is created.
                            // spareTask is cleared so that only previousTask holds the token.
                            var token = model.spareTask
                            if (token != null) {
                                model.spareTask = null
                            } else {
                                token = CancellationSource()
                            }
                            model.previousTask = token
                            val analysisManager = model.sceneGroupLoader.value as MediaAnalysisManagerImpl
                            val key = media.getKey()
                            // A token that is already cancelled returns Task.CANCELLED at once,
                            // without adding anything to the manager's queues.
                            val task = if (token.isCancelled) {
                                Log.println(
                                    Log.WARN,
                                    TaskUtils.logTag(analysisManager.getComponentName()),
                                    "analyzeMediaAsync, operation is already been cancelled"
                                )
                                Task.CANCELLED
                            } else {
                                // For each analysis mode that still needs the media, one
                                // MediaRequest is created and stored twice: in that mode's list of
                                // requests for the media, and in requests, from which the returned
                                // task is built.
                                val requests = ObjectPools.obtainList()
                                for (mode in AnalysisMode.entries) {
                                    val ordinal = mode.ordinal
                                    // A mode needs the media only while its mediaQueues entry
                                    // still holds the key in mediaMap; modes without the key add
                                    // no request.
                                    if (analysisManager.mediaQueues[ordinal].mediaMap.containsKey(key)) {
                                        val request = MediaRequest(key, token)
                                        var requestsByMedia = analysisManager.taskLists[ordinal]
                                        // Per-mode maps and queues are created lazily, on the
                                        // first request for that mode, and are kept for later
                                        // runs.
                                        if (requestsByMedia == null) {
                                            requestsByMedia = HashMap()
                                            analysisManager.taskLists[ordinal] = requestsByMedia
                                        }
                                        var queue = analysisManager.pendingQueues[ordinal]
                                        if (queue == null) {
                                            queue = ArrayDeque()
                                            analysisManager.pendingQueues[ordinal] = queue
                                        }
                                        var mediaRequests = requestsByMedia[key]
                                        // A media's request list is put in the queue only when the
                                        // list is first created; later requests for the same key
                                        // join that list. queue.size therefore counts media, not
                                        // requests: two analyses of one key give queue 1 and task
                                        // count 2.
                                        if (mediaRequests == null) {
                                            mediaRequests = ObjectPools.obtainList() as app.collection.PlainList<MediaRequest>
                                            requestsByMedia[key] = mediaRequests
                                            queue.addLast(mediaRequests)
                                        }
                                        mediaRequests.add(request)
                                        requests.add(request)
                                        Log.println(
                                            Log.DEBUG,
                                            TaskUtils.logTag(analysisManager.getComponentName()),
                                            "analyzeMediaAsync, mode: " + mode + ", media: " + key +
                                                ", queue: " + queue.size + ", task count: " + mediaRequests.size
                                        )
                                    }
                                }
                                // When no mode needed the media, the pooled list is returned to
                                // ObjectPools and Task.COMPLETED is used, which leads to the
                                // immediate-completion path below.
                                if (requests.isEmpty()) {
                                    if (LogConfig.verboseEnabled) {
                                        Log.println(
                                            Log.VERBOSE,
                                            TaskUtils.logTag(analysisManager.getComponentName()),
                                            "analyzeMediaAsync, media " + key + " was already analyzed"
                                        )
                                    }
                                    ObjectPools.recycle(requests)
                                    Task.COMPLETED
                                } else {
                                    // Every mode is scheduled, including modes that got no request
                                    // in this call, before the combined task is built from the
                                    // requests and the token.
                                    for (mode in AnalysisMode.entries) {
                                        analysisManager.scheduleAnalysis(mode)
                                    }
                                    TaskUtils.whenAll(requests, token)
                                }
                            }
                            // On immediate completion, previousTask is cleared and the token is
                            // parked in spareTask for the next run to reuse. Otherwise a
                            // TaskContinuation built with the model, the token, the media and 3 is
                            // registered as the task's completion listener.
                            if (task.isCompleted) {
                                Log.println(
                                    Log.DEBUG,
                                    TaskUtils.logTag(model.getLogTag()),
                                    "analyzeCurrentMedia, complete explicit analysis on current media " + media.getKey()
                                )
                                model.previousTask = null
                                model.spareTask = token
                            } else {
                                task.addCompletionListener(TaskContinuation(model, token, media, 3))
                            }
                        }
                    }
                }
            }
            9 -> {
                val model = target as MediaSetGridViewModel
                Log.println(Log.WARN, TaskUtils.logTag(model.getLogTag()), "onDeactivated, clear small thumbnail cache")
                model.thumbnailCache.clear()
            }
            10 -> {
                val holder = target as AsyncRunnableHolder
                // The runnable runs first and the field is cleared afterwards. If run throws,
                // pendingRunnable stays set; if run stores a new runnable there, that runnable is
                // overwritten with null.
                val runnable = holder.pendingRunnable
                if (runnable != null) {
                    runnable.run()
                    holder.pendingRunnable = null
                }
            }
            11 -> {
                try {
                    // Only two failures are swallowed: a commit after state was saved, and the
                    // null host handler. They are matched by exact message text, so any other
                    // IllegalStateException or NullPointerException, including one with different
                    // wording, is rethrown.
                    FragmentTransactionUtil.executeTransaction(target as androidx.fragment.app.FragmentActivity)
                } catch (e: IllegalStateException) {
                    if (e.message != "Can not perform this action after onSaveInstanceState") {
                        throw e
                    }
                } catch (e: NullPointerException) {
                    if (e.message != "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference") {
                        throw e
                    }
                }
            }
            12 -> {
                FragmentCommitHelper.commitNow(target as FragmentCommitHelper)
            }
            13 -> {
                val view = target as View
                // If the InputMethodManager service is not available, getSystemService returns
                // null and no keyboard is requested.
                view.context.getSystemService(InputMethodManager::class.java)
                    ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
            14 -> {
                (target as ReadOnlyList).close()
            }
            15 -> {
                (target as GeneralMediaSource).setProperty(MediaSourceEvents.synchronizingState, false)
            }
            16 -> {
                (target as MLKitMediaContentSceneAnalyzer).initializeLabeler()
            }
            17 -> {
                val manager = target as MediaAnalysisManagerImpl
                // Ready is set before the pending flag is read, and the flag is cleared before
                // scheduling, so a trigger that was held back is scheduled exactly once by this
                // run.
                manager.analysisReady = true
                if (manager.triggerPending) {
                    Log.println(
                        Log.WARN,
                        TaskUtils.logTag(manager.getComponentName()),
                        "Schedule pending background analysis trigger"
                    )
                    manager.triggerPending = false
                    manager.scheduleBackgroundAnalysisTrigger()
                }
            }
            18 -> {
                val provider = target as MediaSearchDataProvider
                val pendingMedia = provider.pendingMedia
                // Works in batches: one run removes at most dispatchLimit entries from
                // pendingMedia and posts another run through scheduleDispatch if any remain. With
                // a limit of 50 and 120 pending entries, three runs handle 50, 50 and 20. The
                // do-while always handles at least one entry, even when dispatchLimit is 0 or
                // less.
                if (!pendingMedia.isEmpty()) {
                    Trace.beginSection("MSDP dispatch media")
                    val mediaByYear = provider.mediaByYear
                    val mediaByYearMonth = provider.mediaByYearMonth
                    var count = 0
                    try {
                        val calendar = provider.calendar
                        val iterator = pendingMedia.entries.iterator()
                        do {
                            val entry = iterator.next()
                            val key = entry.key
                            val media = entry.value
                            // The entry is removed before it is placed, so media whose dateTaken
                            // is 0 leave pendingMedia without being indexed anywhere, yet still
                            // count toward the batch limit.
                            iterator.remove()
                            val dateTaken = MediaUtils.dateTaken(media)
                            if (dateTaken != 0L) {
                                calendar.setTimeInMillis(dateTaken)
                                val year = calendar.get(1)
                                // The calendar value read with field 2 sits in the low four bits
                                // and the year is shifted left by four. Year 100 with a field
                                // value of 3 gives 1600 or 3 = 1603. Keys stay distinct only while
                                // that field fits in 0..15.
                                val yearMonth = calendar.get(2) or (year shl 4)
                                // Each media goes into both the year map and the year-month map
                                // under its key. Maps are created on first use, and a repeated key
                                // replaces the earlier media in both.
                                var yearMedia = mediaByYear.get(year)
                                if (yearMedia == null) {
                                    yearMedia = HashMap()
                                    mediaByYear.set(year, yearMedia)
                                }
                                yearMedia[key] = media
                                var yearMonthMedia = mediaByYearMonth.get(yearMonth)
                                if (yearMonthMedia == null) {
                                    yearMonthMedia = HashMap()
                                    mediaByYearMonth.set(yearMonth, yearMonthMedia)
                                }
                                yearMonthMedia[key] = media
                            }
                            count++
                        } while (count < provider.dispatchLimit && iterator.hasNext())
                    } finally {
                        Trace.endSection()
                    }
                    if (LogConfig.verboseEnabled) {
                        Log.println(
                            Log.VERBOSE,
                            TaskUtils.logTag(provider.getComponentName()),
                            "dispatchMediaByDate, " + count + " media dispatched"
                        )
                    }
                    // Another run is posted only while entries remain; the summary of year and
                    // year-month counts is logged once, by the run that empties pendingMedia.
                    if (!pendingMedia.isEmpty()) {
                        provider.scheduleDispatch()
                    } else {
                        Log.println(
                            Log.DEBUG,
                            TaskUtils.logTag(provider.getComponentName()),
                            "dispatchMediaByDate, all media dispatched, " + mediaByYear.size() + " year(s), " +
                                mediaByYearMonth.size() + " year-month(s)"
                        )
                    }
                }
            }
            19 -> {
                val manager = target as SceneManagerImpl
                val pendingMedia = manager.pendingMedia
                if (!pendingMedia.isEmpty()) {
                    val mediaByScene = manager.mediaByScene
                    val scenes = manager.scenesScratch
                    var count = 0
                    val iterator = pendingMedia.entries.iterator()
                    Trace.beginSection("SM dispatch media")
                    try {
                        do {
                            val media = iterator.next().value
                            iterator.remove()
                            // collectScenes fills the shared scenes scratch list for this media.
                            // The list is cleared after its scenes are filed, so the next media
                            // starts from an empty list.
                            val found = manager.collectScenes(media, scenes, 0L)
                            val sceneIndex = manager.sparseSceneIndex
                            if (found && !scenes.isEmpty()) {
                                val sceneIterator = scenes.iterator()
                                while (sceneIterator.hasNext()) {
                                    val scene = sceneIterator.next()
                                    val featureType = scene.index
                                    var sceneMedia = mediaByScene[featureType]
                                    if (sceneMedia == null) {
                                        sceneMedia = HashMap()
                                        mediaByScene[featureType] = sceneMedia
                                    }
                                    sceneMedia[media.getKey()] = media
                                    // The condition holds when the scene's map has exactly one
                                    // entry after the put, which is the case for the first media
                                    // filed under that feature type. The feature type is then
                                    // recorded in sparseSceneIndex and a scene-added event is
                                    // posted.
                                    if (sceneMedia.size == 1) {
                                        sceneIndex.add(featureType)
                                        manager.postEvent(
                                            SceneEventTypes.sceneAddedType,
                                            ScenePredicates.sceneKeyOf(scene)
                                        )
                                    }
                                }
                                scenes.clear()
                            }
                            // The loop ends after MAX_CAPACITY media or when pendingMedia runs
                            // out, whichever comes first, and it always handles at least one; any
                            // leftover is handled by the run posted through scheduleDispatch
                            // below.
                            count++
                            if (count >= SceneManagerImpl.MAX_CAPACITY || !iterator.hasNext()) {
                                break
                            }
                        } while (true)
                    } finally {
                        Trace.endSection()
                    }
                    if (LogConfig.verboseEnabled) {
                        Log.println(
                            Log.VERBOSE,
                            TaskUtils.logTag(manager.getComponentName()),
                            "dispatchMediaByScenes, " + count + " media dispatched, " + pendingMedia.size + " remain"
                        )
                    }
                    if (!pendingMedia.isEmpty()) {
                        manager.scheduleDispatch()
                    } else {
                        Log.println(
                            Log.DEBUG,
                            TaskUtils.logTag(manager.getComponentName()),
                            "dispatchMediaByScenes, all media dispatched, " + manager.sparseSceneIndex.size +
                                " scene(s) with media"
                        )
                    }
                }
            }
            20 -> {
                val owner = target as ProcessLifecycleOwner
                val registry = owner.registry
                // ON_PAUSE is sent only when resumedCounter is zero. pauseSent gates the stop
                // below, so ON_STOP is never dispatched unless a pause has been marked as sent,
                // and then only when startedCounter is also zero.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            21 -> {
                (target as NetworkManagerImpl).scheduler.cancelAndRun()
            }
            22 -> {
                val resources = target as FragmentResources
                // Each subscription is set to null after closing, so a repeated run skips it
                // through the safe call instead of closing it twice.
                resources.sourceSubscription?.close()
                resources.sourceSubscription = null
                resources.targetSubscription?.close()
                resources.targetSubscription = null
            }
            23 -> {
                (target as View).requestLayout()
            }
            24 -> {
                val provider = target as CameraMediaProcessingContentProvider
                val manager = provider.mediaManagerLazy.value as MediaManagerImpl
                val mediaIds = MediaIdBuffer()
                val pendingIds = provider.pendingMediaIds
                // The ids are copied and cleared inside one synchronized block on pendingMediaIds,
                // so for writers that lock the same object, every id is either in this batch or
                // left for the next one.
                synchronized(pendingIds) {
                    val ids = provider.pendingMediaIds.map { it as Long }.toLongArray()
                    for (id in ids) {
                        mediaIds.add(id)
                    }
                    provider.pendingMediaIds.clear()
                }
                val flags = MediaSourceEvents.FLAG_FORCE_SYNC or MediaSourceEvents.FLAG_HIGH_PRIORITY
                // Only a source registered as "MediaStore" that is a MediaStoreMediaSource is
                // synchronized; if none is found, the ids already drained above are dropped. An
                // empty batch is still passed on.
                val source = manager.getMediaSource("MediaStore") as? MediaStoreMediaSource
                if (source != null) {
                    // On the manager's looper thread the sync runs directly. From any other
                    // thread, a MediaTask is posted with postAtFrontOfQueue, so it runs ahead of
                    // messages already waiting in that handler's queue.
                    if (manager.looper.isCurrentThread()) {
                        source.synchronizeMediaIds(mediaIds, flags)
                        return
                    }
                    manager.handler.postAtFrontOfQueue(MediaTask(source, mediaIds, flags, 0))
                }
            }
            25 -> {
                val provider = target as MediaSearchProvider
                val model = provider.viewModel
                if (model == null) {
                    Log.println(Log.WARN, TaskUtils.logTag("MediaSearchProvider"), "updateSearchResult, view model is null")
                } else {
                    // A result is offered only to a search task that exists and has not completed
                    // yet. Each missing precondition (view model, task, keywords) just logs and
                    // returns without touching any search state.
                    val searchTask = provider.currentSearch
                    if (searchTask == null) {
                        Log.println(
                            Log.WARN,
                            TaskUtils.logTag("MediaSearchProvider"),
                            "updateSearchResult, searching task is null"
                        )
                    } else if (searchTask.isCompleted) {
                        Log.println(
                            Log.DEBUG,
                            TaskUtils.logTag("MediaSearchProvider"),
                            "updateSearchResult, task is completed"
                        )
                    } else {
                        val keywords = provider.lastKeywords
                        if (keywords == null) {
                            Log.println(
                                Log.WARN,
                                TaskUtils.logTag("MediaSearchProvider"),
                                "updateSearchResult, search keywords is null"
                            )
                        } else {
                            val searching = model.getProperty(MediaSearchViewModel.searchingMedia) as Boolean
                            val displayList = model.getDisplayMediaList(ViewMode2.PLAIN)
                            // Results are built once at least maxSuggestions items are displayed
                            // or searching has stopped; otherwise this run leaves everything as it
                            // is.
                            if (displayList.items.size >= provider.maxSuggestions || !searching) {
                                val results = ArrayList<MediaInfo>()
                                for (item in displayList) {
                                    if (item !is MediaInfo2) {
                                        continue
                                    }
                                    // The thumbnail URI is made per item from its mediaId,
                                    // pointing at a GRID_CELL_OUTER thumbnail.
                                    val thumbnailUri =
                                        Uri.parse("content://com.taltato.gallery.provider.ThumbnailContentProvider/thumbnail/GRID_CELL_OUTER/" + item.getKey().mediaId)
                                    // The focal rect stays all zeros when the size is unknown, the
                                    // width or height is not positive, or findFocusPoint returns
                                    // false; it is still sent with the result.
                                    val focalRect = RectF()
                                    val size = MediaUtils.sizeOf(item)
                                    if (size == null) {
                                        Log.println(
                                            Log.WARN,
                                            TaskUtils.logTag("MediaSearchProvider"),
                                            "calculateFocalPointRect, can not get media dimension"
                                        )
                                    } else {
                                        val width = size.width
                                        val height = size.height
                                        if (width > 0 && height > 0) {
                                            val focusSource = provider.mediaManagerProvider.value
                                            val point = provider.focalPoint
                                            if (MediaFocusChecker.findFocusPoint(focusSource, item, point)) {
                                                val widthF = width.toFloat()
                                                val focalX = point.x * widthF
                                                val heightF = height.toFloat()
                                                val focalY = point.y * heightF
                                                // Builds a square whose side equals the shorter
                                                // edge, centered on the focal point, in 0..1
                                                // fractions of each axis. Width 4000, height 3000,
                                                // point (0.9, 0.5): focalX 3600, focalY 1500,
                                                // halfSide 1500, giving rect (0.525, 0, 1.275, 1.0).
                                                // It is then shifted left by 0.275, ending as (0.25,
                                                // 0, 1, 1).
                                                val halfSide = (Math.min(width, height) shr 1).toFloat()
                                                focalRect.set(
                                                    (focalX - halfSide) / widthF,
                                                    (focalY - halfSide) / heightF,
                                                    (focalX + halfSide) / widthF,
                                                    (focalY + halfSide) / heightF
                                                )
                                                val right = focalRect.right
                                                // Each axis is shifted back inside 0..1 with its
                                                // size kept. Checking only one side per axis is
                                                // enough, because the square's extent on an axis is
                                                // at most 1: halfSide is at most half of either
                                                // dimension.
                                                if (right > 1.0f) {
                                                    focalRect.offset(1.0f - right, 0.0f)
                                                } else {
                                                    val left = focalRect.left
                                                    if (left < 0.0f) {
                                                        focalRect.offset(0.0f - left, 0.0f)
                                                    }
                                                }
                                                val bottom = focalRect.bottom
                                                if (bottom > 1.0f) {
                                                    focalRect.offset(0.0f, 1.0f - bottom)
                                                } else {
                                                    val top = focalRect.top
                                                    if (top < 0.0f) {
                                                        focalRect.offset(0.0f, 0.0f - top)
                                                    }
                                                }
                                                val message =
                                                    "calculateFocalPointRect, width: " + width + ", height:" + height + ", focal x: " + focalX + ", focal y: " + focalY + ", point : " + point + ", result:" + focalRect
                                                Log.println(Log.DEBUG, TaskUtils.logTag("MediaSearchProvider"), message)
                                            }
                                        } else {
                                            Log.println(
                                                Log.WARN,
                                                TaskUtils.logTag("MediaSearchProvider"),
                                                "calculateFocalPointRect, invalid media dimension"
                                            )
                                        }
                                    }
                                    // Only ExtendedMediaInfo2 items get the flag 1 and a real
                                    // frame count; all other items send 0 for both.
                                    val isExtended = if (item is ExtendedMediaInfo2) 1 else 0
                                    var frameCount = 0L
                                    if (item is ExtendedMediaInfo2) {
                                        frameCount = item.getFrameCount()
                                    }
                                    val contentUri = item.getUri()
                                    val placeholder = item.isFavorite()
                                    results.add(
                                        MediaInfo(
                                            contentUri,
                                            thumbnailUri,
                                            focalRect,
                                            isExtended,
                                            placeholder,
                                            frameCount,
                                            1.0f,
                                            Bundle.EMPTY
                                        )
                                    )
                                    // The list stops at maxSuggestions entries; display items that
                                    // are not MediaInfo2 are skipped and do not count.
                                    if (results.size >= provider.maxSuggestions) {
                                        break
                                    }
                                }
                                val now = System.currentTimeMillis()
                                val entryIntent = Intent()
                                entryIntent.setComponent(
                                    ComponentName(
                                        provider.requireContext(),
                                        EntryActivity::class.java
                                    )
                                )
                                entryIntent.putExtra("view_mode", "MEDIA_SEARCH")
                                val selectedKeywords = provider.selectedKeywords
                                // The keywords are copied into a new ArrayList because
                                // selectedKeywords is cleared below; the copy keeps the extra
                                // filled after the clear.
                                entryIntent.putStringArrayListExtra("search_keywords", ArrayList(selectedKeywords))
                                val viewIntent = Intent(Intent.ACTION_VIEW)
                                viewIntent.setComponent(
                                    ComponentName(
                                        provider.requireContext(),
                                        MediaViewerActivity::class.java
                                    )
                                )
                                viewIntent.putExtra("view_single_media", true)
                                // The result carries the keywords, the current wall-clock time,
                                // the results, and two intents: one opens EntryActivity in
                                // MEDIA_SEARCH mode, the other views a single media in
                                // MediaViewerActivity.
                                searchTask.trySetResult(
                                    false,
                                    GalleryResult(
                                        keywords,
                                        now,
                                        0,
                                        results,
                                        entryIntent,
                                        viewIntent,
                                        Bundle.EMPTY
                                    ),
                                    null
                                )
                                // Once the result is offered, all keyword state is reset (view
                                // model keywords, pendingTask, lastKeywords, the split and
                                // selected lists), so the next search starts empty.
                                provider.viewModel?.clearKeywords()
                                provider.pendingTask?.close()
                                provider.lastKeywords = null
                                provider.splitKeywords.clear()
                                selectedKeywords.clear()
                                Log.println(
                                    Log.DEBUG,
                                    TaskUtils.logTag("MediaSearchProvider"),
                                    "updateSearchResult, result list size: " + results.size
                                )
                            }
                        }
                    }
                }
            }
            26 -> {
                (target as ScheduledRunnable).cancelAndRun()
            }
            27 -> {
                val listener = target as LocaleListener
                // The holder is read through ref; when get returns null, the job does nothing.
                val holder = listener.ref.get() as LocaleStateHolder?
                if (holder != null) {
                    val networkType = listener.provider.count()
                    val state = holder.state
                    synchronized(state) {
                        val currentType = state.networkType
                        // State changes only when no network type has been recorded yet or
                        // resetOnChange is set. An unchanged type with a known country code
                        // returns at once.
                        if (currentType == 0 || state.resetOnChange) {
                            if (currentType == networkType && state.countryCode != null) {
                                return
                            }
                            state.networkType = networkType
                            // For types 1, 0 and 8, only networkType is stored. Any other type
                            // fills the country code once, recomputes the estimate, feeds the
                            // counters, and resets the sample totals and percentile data.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (state.countryCode == null) {
                                    val context = state.context
                                    // The country code comes from the network country ISO when
                                    // that is non-empty, otherwise from the default locale's
                                    // country, and both go through CountryCodeUtil.normalize.
                                    val telephonyManager = context?.getSystemService("phone") as TelephonyManager?
                                    val networkCountryIso = telephonyManager?.networkCountryIso
                                    state.countryCode =
                                        if (networkCountryIso != null && !TextUtils.isEmpty(networkCountryIso)) {
                                            CountryCodeUtil.normalize(networkCountryIso)
                                        } else {
                                            CountryCodeUtil.normalize(Locale.getDefault().country)
                                        }
                                }
                                state.estimate = state.resolveLocale(networkType)
                                val now = SystemClock.elapsedRealtime()
                                // Elapsed time is counted only while activeCount is positive. With
                                // sampleStartMs at 10000 and now at 12500, 2500 is passed; with no
                                // active count, 0 is passed. The sample then restarts at now.
                                val elapsed = if (state.activeCount > 0) (now - state.sampleStartMs).toInt() else 0
                                state.updateCounters(elapsed, state.sampleBytes, state.estimate)
                                state.sampleStartMs = now
                                state.sampleBytes = 0L
                                state.totalBytes = 0L
                                state.totalElapsedMs = 0L
                                val percentile = state.percentile
                                percentile.entries.clear()
                                percentile.sortOrder = -1
                                percentile.nextIndex = 0
                                percentile.totalWeight = 0
                                return
                            }
                            return
                        }
                    }
                }
            }
            28 -> {
                val bar = target as FooterBar
                // Without a menu or its item list, nothing is laid out.
                val menu = bar.menu ?: return
                val items = menu.itemsView ?: return
                var visibleCount = 0
                var actionCount = 0
                val countIterator = items.iterator()
                while (countIterator.hasNext()) {
                    val item = countIterator.next()
                    // Only visible items are counted; a visible item counts as an action when
                    // either of the two low bits of showAsAction is set.
                    if (item.visible) {
                        visibleCount++
                        if ((item.showAsAction and 3) != 0) {
                            actionCount++
                        }
                    }
                }
                // An overflow view is needed when there are more visible items than columns, or
                // when any visible item is not an action. One column is then given up to the
                // overflow view.
                bar.hasOverflowView = visibleCount > bar.columnCount || visibleCount > actionCount
                val overflowView = bar.overflowView
                overflowView?.visibility = if (bar.hasOverflowView) View.VISIBLE else View.GONE
                // Example: columnCount 4 and 5 visible action items give an overflow and
                // maxActions 3. The first 3 actions are shown as bar views, and the other 2 become
                // visible menu entries.
                val maxActions = if (bar.hasOverflowView) bar.columnCount - 1 else bar.columnCount
                var shownActions = 0
                val itemIterator = items.iterator()
                while (itemIterator.hasNext()) {
                    val item = itemIterator.next()
                    val visible = item.visible
                    val menuItems = bar.itemSizes
                    val itemViews = bar.itemsByKey
                    if (visible) {
                        // Each visible item appears in exactly one place, either as a bar view or
                        // as a menu entry. Hidden items are removed from both.
                        if ((item.showAsAction and 3) != 0 && shownActions < maxActions) {
                            shownActions++
                            val itemView = itemViews[item] as TransparentView?
                            itemView?.visibility = View.VISIBLE
                            val menuItem = menuItems[item] as MenuItem?
                            menuItem?.isVisible = false
                        } else {
                            val itemView = itemViews[item] as TransparentView?
                            itemView?.visibility = View.GONE
                            val menuItem = menuItems[item] as MenuItem?
                            menuItem?.isVisible = true
                        }
                    } else {
                        val itemView = itemViews[item] as TransparentView?
                        itemView?.visibility = View.GONE
                        val menuItem = menuItems[item] as MenuItem?
                        menuItem?.isVisible = false
                    }
                }
                // Layout is requested only when no layout pass is running.
                if (!bar.inLayout) {
                    bar.requestLayout()
                }
            }
            else -> {
                (target as HolderListAdapter).close()
            }
        }
    }
}
