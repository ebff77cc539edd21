/*
 * Keeps one queue of media waiting for analysis per AnalysisMode and works through it one media at
 * a time, running the attached analyzers. startAnalysis checks whether the mode may start: for
 * BACKGROUND it checks the device state and whether every analyzer is ready, and it takes a wake
 * lock. It then marks the mode active and calls analyzeNextMedia. That method picks the next
 * media, with explicit request batches ahead of the prioritized queue, prepares any thumbnails the
 * analyzers need and hands the work to callbacks. onMediaAnalyzed stores the result, completes
 * waiting requests and either continues or stops the run. Background runs are restarted by alarms
 * that scheduleBackgroundAnalysisTrigger sets and triggerBackgroundAnalysis answers.
 */
package com.taltato.gallery.media
import app.media2.MediaSourceConstants
import app.media2.AnalysisKeys
import app.core.DeviceStateKeys

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import app.entry.callbacks.MediaActionDispatcher as AnalyzerEventHandler
import app.entry.callbacks.StateObserverCallback as AnalyzerReadyWatcher
import app.util.CollectionUtils
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.PowerManagerImpl
import app.core.BaseComponent
import app.core.SwitchThunk as CoreAction
import com.taltato.gallery.media.DisposableAction
import app.core.LazyComponent
import app.core.MutableRef
import app.core.DeviceStateSource as PowerStateManager
import app.media2.MediaTaskFunction as AnalysisFinishCallback
import app.media2.AnalysisMode
import app.media2.MediaContentCacheKey as AnalysisRecord
import com.taltato.gallery.media.AnalysisRunnable
import app.media2.MediaRequest as ElementHolder
import app.media2.ExtendedMediaInfo
import app.media2.ExtendedMediaInfo2
import com.taltato.gallery.media.LazyComponentCallback
import com.taltato.gallery.media.MediaContentKeyComparer
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.media2.MediaEvents as MediaManager
import app.media2.AnalysisStateHolder as MediaSetFilter
import app.media2.PrioritizedMediaMap
import app.media2.MediaAnalysisCallback as RunAnalyzersCallback
import app.media2.ThumbnailKey
import app.media2.MediaSetState as ThumbnailManager
import app.media2.ThumbnailSize
import app.task.CancellationSource
import app.task.Task
import app.collection.CloseableCollection
import app.collection.LogConfig as LogSettings
import app.collection.PlainList
import app.collection.TaskUtils.galleryTag
import app.collection.TaskUtils.whenAllWithDefaultToken as whenAllTasks

/**
 * Every per-mode array below has ANALYSIS_MODE_COUNT slots and is indexed by AnalysisMode.ordinal,
 * so the arrays must stay in step with the enum.
 */
class MediaAnalysisManagerImpl : BaseComponent(), MediaSetFilter {

    /**
     * Per mode, the analyzers that shouldAnalyze picked for the current media; the list is filled
     * in analyzeNextMedia and passed on to both completion callbacks.
     */
    val taskBatches = Array(ANALYSIS_MODE_COUNT) { PlainList<MediaAnalyzer>(0, 0) }
    /**
     * Per mode, the cancellation source for the current run. analyzeNextMedia creates it lazily
     * and reuses it for every media until stopAnalysis or onAnalysisStopped cancels it and sets
     * the slot back to null. Thumbnail decodes started for the run receive it.
     */
    val analysisJobs = arrayOfNulls<CancellationSource>(ANALYSIS_MODE_COUNT)
    @JvmField
    val completedResults = Array(ANALYSIS_MODE_COUNT) { HashMap<MediaKey, AnalysisRecord>() } // Analysis result.
    /**
     * Each attached analyzer, mapped to the subscriptions made on it; closing that collection
     * detaches the analyzer.
     */
    val analyzers = HashMap<MediaAnalyzer, CloseableCollection>()
    val logTag = "Debug_" + touchLogTag() // Log tag.
    /**
     * Per mode, batches of explicit requests. Each batch holds the holders asking for one media
     * key, taken from the first holder. Slots may be null, and this file only reads and drains
     * them.
     */
    val pendingQueues = arrayOfNulls<ArrayDeque<PlainList<ElementHolder>>>(ANALYSIS_MODE_COUNT)
    /**
     * Per mode, the request holders still waiting on each media key. The list is removed when the
     * media is analyzed, turns out to be missing, or all of its requests are cancelled.
     */
    val taskLists = arrayOfNulls<HashMap<MediaKey, PlainList<ElementHolder>>>(ANALYSIS_MODE_COUNT)
    @JvmField
    val analysisActive = BooleanArray(AnalysisMode.entries.size)
    val lazyContext = lazy(CoreAction(5, this))
    @JvmField
    val mediaManagerLazy = LazyComponent(this, MediaManager::class.java, LazyComponentCallback(this, 0))
    @JvmField
    val mediaQueues = Array(ANALYSIS_MODE_COUNT) {
        PrioritizedMediaMap(AnalysisRecord::class.java, Comparator(keyComparer::compareMediaContentKey)) { record: AnalysisRecord -> record.mediaKey }
    }
    val powerManagerLazy = LazyComponent(this, PowerStateManager::class.java, LazyComponentCallback(this, 1))
    var alarmManager: AlarmManager? = null
    /**
     * Out-parameter for analyzer.shouldAnalyze, reset to 1 before each analyzer; analyzeNextMedia
     * reads it as the number of thumbnail images the analyzer needs.
     */
    val analyzerPriority = MutableRef<Int>(1)
    /**
     * Out-parameter for shouldAnalyze, reset to null before each analyzer; a ThumbnailSize here
     * tells analyzeNextMedia which thumbnail size to prepare.
     */
    val analyzerParam = MutableRef<Any?>(null)
    /**
     * Whether the alarm last believed pending is the fast one rather than the standard one.
     */
    var fastTriggerScheduled = false
    @JvmField
    val analysisStarted = BooleanArray(ANALYSIS_MODE_COUNT)
    /**
     * While false, scheduleBackgroundAnalysisTrigger sets no alarm and only records
     * triggerPending.
     */
    var analysisReady = false
    /**
     * The thumbnail key each analyzer needs for the current media, filled while analyzeNextMedia
     * selects analyzers.
     */
    val analyzerTasks = HashMap<MediaAnalyzer, ThumbnailKey>()
    val thumbnailManagerLazy = LazyComponent(this, ThumbnailManager::class.java, null)
    var triggerPending = false
    var wakeLockHandle: DisposableAction? = null
    /**
     * Per mode, thumbnail key to either a thumbnail already decoded or the task still decoding it,
     * so a key is loaded at most once per pass.
     */
    val thumbnailCaches = Array(ANALYSIS_MODE_COUNT) { HashMap<ThumbnailKey, Any>() }
    /**
     * Three states: null means the pending alarms have not been looked up yet; true means a
     * trigger is believed scheduled; false means none is scheduled, either because scheduling
     * failed or because a trigger just fired.
     */
    var canPerform: Boolean? = null

    /**
     * Stopping each mode is harmless for inactive ones, because stopAnalysis returns early when a
     * mode is not running.
     */
    override fun onApplicationDetached(application: GalleryApplication) {
        alarmManager = null
        for (m in AnalysisMode.entries) {
            stopAnalysis(m)
        }
    }

    /**
     * The lazy components are initialized before the delayed runnable is posted; the runnable runs
     * 5000 ms later on the component handler.
     */
    override fun onFirstInitialize() {
        mediaManagerLazy.initialize()
        powerManagerLazy.initialize()
        handler.postDelayed({
            app.entry.callbacks.DispatchRunnable(17, this).run()
        }, 5000)
    }

    /**
     * Returns false when the mode is inactive or nothing is left to analyze. Returns true once
     * work is handed off, either posted as an AnalysisRunnable or chained on thumbnail tasks; the
     * outcome arrives later and not through the return value.
     */
    fun analyzeNextMedia(mode: AnalysisMode): Boolean {
        val idx = mode.ordinal
        if (!analysisActive[idx]) {
            Log.println(6, galleryTag(touchLogTag()), "analyzeNextMedia, not analyzing, mode: $mode")
            return false
        }

        val pending = pendingQueues[idx]
        val holderLists = taskLists[idx]
        val queueMap = mediaQueues[idx]
        lateinit var mediaInfo: MediaInfo2
        lateinit var mediaRecord: AnalysisRecord
        // Loops until it finds a record whose media still exists. Records for media the manager no
        // longer knows are removed from the queue, and their waiting requests fail, before the
        // loop tries the next one.
        while (true) {
            if (pending != null && !pending.isEmpty()) {
                // Explicit requests are served before the prioritized queue.
                val list = pending.removeFirst()
                val mediaHolder: ElementHolder? = list.firstOrNull()
                val batchKey: MediaKey? = mediaHolder?.media

                // Walking backwards keeps removeAt from shifting indices that have not been
                // visited yet. The !! means every holder in a batch must carry a cancellation
                // token.
                for (index in list.size - 1 downTo 0) {
                    if (list[index].cancellationToken!!.isCancelled) {
                        list.removeAt(index)
                    }
                }

                // A batch whose requests were all cancelled is dropped together with its holder
                // list for that key, then recycled, and the loop moves on.
                if (list.isEmpty() || batchKey == null) {
                    if (batchKey != null && holderLists != null) {
                        holderLists.remove(batchKey)
                    }
                    CollectionUtils.recycleList(list)
                    continue
                }

                // A batch for media that is not in this mode's queue cannot be served, so each of
                // its holders fails with an IllegalArgumentException.
                val record = queueMap.get(batchKey)
                if (record == null) {
                    Log.println(6, galleryTag(touchLogTag()), "analyzeNextMedia, media $batchKey not found in the queue")
                    holderLists?.remove(batchKey)
                    val exception = IllegalArgumentException("Media $batchKey not found, mode: $mode.")
                    for (next in list) {
                        next.trySetResult(false, null, exception)
                    }
                    CollectionUtils.recycleList(list)
                    continue
                }
                mediaRecord = record as AnalysisRecord
            } else {
                // Stale records are removed lazily. For example, if media A is queued as record r1
                // and later re-queued as r2, the queue holds both but the map holds only r2; when
                // r1 reaches the head, map[A] != r1, so r1 is polled and r2 waits its turn.
                val queue = queueMap.queue
                val map = queueMap.mediaMap
                var queueRecord: AnalysisRecord?
                while (true) {
                    queueRecord = queue.peek()
                    if (queueRecord == null) {
                        break
                    }
                    if (map[queueMap.callback.invoke(queueRecord)] == queueRecord) {
                        break
                    }
                    queue.poll()
                }

                if (queueRecord == null) {
                    Log.println(6, galleryTag(touchLogTag()), "analyzeNextMedia, no media to analyze, mode: $mode")
                    return false
                }
                mediaRecord = queueRecord
            }

            val key = mediaRecord.mediaKey
            // The media may have been deleted since it was queued, so it is looked up again before
            // any work is spent on it.
            val found = (mediaManagerLazy.value as MediaManagerImpl).getMediaInfo(key)
            if (found != null) {
                mediaInfo = found
                break
            }
            Log.println(5, galleryTag(touchLogTag()), "analyzeNextMedia, media $key not found, mode: $mode")
            queueMap.removeByKey(key)
            if (holderLists != null) {
                val list = holderLists.remove(key)
                if (list != null) {
                    val exception = IllegalArgumentException("Media $key not found, mode: $mode.")
                    for (next in list) {
                        next.trySetResult(false, null, exception)
                    }
                    CollectionUtils.recycleList(list)
                }
            }
        }

        // One cancellation source serves the whole run, so cancelling it stops the thumbnail
        // decodes of whatever media is currently in flight.
        var cancellation = analysisJobs[idx]
        if (cancellation == null) {
            cancellation = CancellationSource()
            analysisJobs[idx] = cancellation
        }

        val analyzerMap = analyzers
        // With no analyzers attached, the media is finished immediately through an
        // AnalysisRunnable posted with 0.
        if (analyzerMap.isEmpty()) {
            Log.println(5, galleryTag(touchLogTag()), "analyzeMedia, no analyzer, mode: $mode")
            handler.post(AnalysisRunnable(this, mode, mediaInfo, mediaRecord, 0))
            return true
        }

        application
        // The label comes from the concrete MediaInfo2 subclass: photo, video, or media for any
        // other type.
        val mediaType = if (mediaInfo is ExtendedMediaInfo) {
            "photo"
        } else if (mediaInfo is ExtendedMediaInfo2) {
            "video"
        } else {
            "media"
        }
        touchLogTag()
        val analyzerList = taskBatches[idx]
        val thumbnailManager = thumbnailManagerLazy.value
        val thumbnailMap = thumbnailCaches[idx]
        val thumbnailTasks = CollectionUtils.obtainList()
        // Every analyzer is started, but because of the && short-circuit only BACKGROUND mode asks
        // shouldAnalyze. In other modes no analyzer is added to the list in this loop.
        for (analyzer in analyzerMap.keys) {
            analyzerParam.value = null
            analyzerPriority.value = 1
            analyzer.start()
            if (AnalysisMode.BACKGROUND == mode && analyzer.shouldAnalyze(mediaInfo, analyzerParam, analyzerPriority)) {
                analyzerList.add(analyzer)
                val count = (analyzerPriority.value as Number).toInt()
                // A thumbnail is prepared only when the analyzer asked for a positive count and a
                // ThumbnailSize; an analyzer that returns true without both still runs, with no
                // thumbnail key recorded.
                if (count > 0) {
                    val size = analyzerParam.value as ThumbnailSize?
                    if (size != null) {
                        // Single-image keys are shared per thumbnail size.
                        val thumbnailKey: ThumbnailKey
                        // For a count of 1 the key comes from ThumbnailKey.CACHE, indexed by the
                        // size ordinal and created on first use. Two analyzers that each want one
                        // image of the same size therefore get the same key object and share one
                        // decode.
                        if (count == 1) {
                            val keys = ThumbnailKey.CACHE
                            var shared = keys[size.ordinal]
                            if (shared == null) {
                                shared = ThumbnailKey(size, 1)
                                keys[size.ordinal] = shared
                            }
                            thumbnailKey = shared
                        } else {
                            thumbnailKey = ThumbnailKey(size, count)
                        }
                        analyzerTasks[analyzer] = thumbnailKey
                        // Only the first analyzer to need a key triggers a load for this mode. A
                        // cached thumbnail is stored directly. Otherwise an async decode, tied to
                        // the run's cancellation and flagged with REQUEST_FLAG, is stored and also
                        // collected for waiting.
                        if (!thumbnailMap.containsKey(thumbnailKey)) {
                            val flags = ThumbnailManager.DEFAULT_FLAGS
                            val impl = thumbnailManager as ThumbnailManagerImpl
                            val cached = impl.getCachedThumbnail(mediaInfo, size, count, flags)
                            if (cached != null) {
                                thumbnailMap[thumbnailKey] = cached
                            } else {
                                val thumbnailTask = impl.decodeThumbnailAsync(mediaInfo, size, count, cancellation, flags or ThumbnailManager.REQUEST_FLAG)
                                thumbnailMap[thumbnailKey] = thumbnailTask
                                thumbnailTasks.add(thumbnailTask)
                            }
                        }
                    }
                }
            }
        }

        // No analyzer wants this media, so it is finished right away through an AnalysisRunnable
        // posted with 1.
        if (analyzerList.isEmpty()) {
            touchLogTag()
            handler.post(AnalysisRunnable(this, mode, mediaInfo, mediaRecord, 1))
            return true
        }

        val thumbnailsTask: Task<*>
        // Waits for all decodes together, and uses an already completed task when every thumbnail
        // was cached. The list is cleared after being combined, and the same list object is handed
        // to RunAnalyzersCallback.
        if (!thumbnailTasks.isEmpty()) {
            touchLogTag()
            thumbnailsTask = whenAllTasks(thumbnailTasks)
            thumbnailTasks.clear()
        } else {
            touchLogTag()
            thumbnailsTask = Task.COMPLETED
        }
        // The analyzers run once the thumbnails succeed. The finish callback is chained after that
        // step with the same analyzer list, thumbnail map, media and record.
        thumbnailsTask.onSuccess(Unit::class.java, RunAnalyzersCallback(cancellation, this, thumbnailTasks, analyzerList, analyzerTasks, thumbnailMap, mediaInfo, mediaType, mode))
            .onComplete(AnalysisFinishCallback(analyzerList, thumbnailMap, analyzerTasks, this, mode, mediaInfo, mediaRecord, 1))
        return true
    }

    /**
     * attachAnalyzer posts this when an analyzer is already ready, and the readiness watcher calls
     * it later for the others. startAnalysis returns at once if background analysis is already
     * running.
     */
    fun onAnalyzerReady(an: MediaAnalyzer) {
        Log.println(3, galleryTag(touchLogTag()), "onAnalyzerReady, analyzer " + an.name + " ready")
        an.start()
        startAnalysis(AnalysisMode.BACKGROUND)
    }

    /**
     * remove(key, record) succeeds only while the map still holds this exact record. If the media
     * was re-queued during analysis, this result is dropped and the newer record stays queued for
     * another pass.
     */
    fun onMediaAnalyzed(mode: AnalysisMode, media: MediaInfo2, record: AnalysisRecord) {
        val key = media.key
        val idx = mode.ordinal
        val queue = mediaQueues[idx]
        val queueMap = queue.mediaMap
        val removed = queueMap.remove(key, record)
        if (!removed) {
            Log.println(5, galleryTag(touchLogTag()), "onMediaAnalyzed, drop analysis of media $key, mode: $mode")
            return
        }

        val taskHolders = taskLists[idx]
        if (taskHolders != null) {
            // Explicit requests waiting on this media complete with no exception, unlike the
            // failure paths in analyzeNextMedia, which pass an IllegalArgumentException.
            val holderList = taskHolders.remove(key)
            if (holderList != null) {
                if (!holderList.isEmpty()) {
                    val pending = pendingQueues[idx]
                    val queueSize = pending?.size ?: 0
                    Log.println(3, galleryTag(touchLogTag()), "onMediaAnalyzed, complete explicit media analysis, mode: $mode, media: $key, queue: $queueSize, task count: ${holderList.size}")
                    val holderIterator = holderList.iterator()
                    while (holderIterator.hasNext()) {
                        val holder = holderIterator.next()
                        holder.trySetResult(false, null, null)
                    }
                }
                CollectionUtils.recycleList(holderList)
            }
        }

        // Here the flag reflects only this mode's queue; onAnalysisStopped recomputes it over
        // every mode.
        setProperty(AnalysisKeys.hasPendingAnalysisKey, !queueMap.isEmpty())
        val mediaManager = mediaManagerLazy.value as MediaManagerImpl
        val currentMedia = mediaManager.getMediaInfo(key)
        // Media deleted during analysis gets no stored result, and this call returns before the
        // continue-or-stop logic below.
        if (currentMedia == null) {
            Log.println(5, galleryTag(touchLogTag()), "onMediaAnalyzed, media $key not found")
            return
        }

        completedResults[idx][key] = record
        touchLogTag()
        application

        // Background runs recheck the device state after every media, so unplugging the charger or
        // turning on the screen ends the run at the next media boundary.
        if (analysisActive[idx]) {
            when (mode) {
                AnalysisMode.BACKGROUND -> {
                    if (!canPerformBackgroundAnalysis()) {
                        Log.println(3, galleryTag(touchLogTag()), "onMediaAnalyzed, cannot analyze media in current state, mode: $mode")
                        stopAnalysis(mode)
                        return
                    } else if (queueMap.isEmpty()) {
                        Log.println(5, galleryTag(touchLogTag()), "onMediaAnalyzed, all media were analyzed, mode: $mode")
                        onAnalysisStopped(mode)
                    } else if (!analyzeNextMedia(mode)) {
                        Log.println(6, galleryTag(touchLogTag()), "onMediaAnalyzed, failed to analyze next media, mode: $mode")
                        stopAnalysis(mode)
                    }
                }
                AnalysisMode.EXPLICIT -> {
                    if (queueMap.isEmpty()) {
                        Log.println(5, galleryTag(touchLogTag()), "onMediaAnalyzed, all media were analyzed, mode: $mode")
                        onAnalysisStopped(mode)
                    } else if (!analyzeNextMedia(mode)) {
                        Log.println(6, galleryTag(touchLogTag()), "onMediaAnalyzed, failed to analyze next media, mode: $mode")
                        stopAnalysis(mode)
                    }
                }
            }
        } else {
            Log.println(5, galleryTag(touchLogTag()), "onMediaAnalyzed, media analysis has been stopped, mode: $mode")
            return
        }
    }

    /**
     * Pending explicit batches in the BACKGROUND slot allow analysis whatever the device state.
     * Otherwise every check must pass: first sync done, screen not interactive, power save off,
     * charging or power connected, and battery level at least 0.75. For example, a level of 0.74
     * while charging returns false, and 0.75 returns true.
     */
    fun canPerformBackgroundAnalysis(): Boolean {
        val arrayList = pendingQueues[AnalysisMode.BACKGROUND.ordinal]
        val state = if ((arrayList != null) && !arrayList.isEmpty()) {
            true
        } else {
            val powerManager = powerManagerLazy.value
            val mediaManager = mediaManagerLazy.value

            // 1) first scan completed?
            if (!((mediaManager as BaseComponent).getProperty(MediaSourceConstants.isFirstSynchronizationCompleted) as Boolean)) {
                Log.println(3, galleryTag(touchLogTag()), "canPerformBackgroundAnalysis, first media synchronization is not completed yet")
                false
            } else {
                val component = powerManager as BaseComponent
                if (component.getProperty(DeviceStateKeys.isInteractive) as Boolean) {
                    Log.println(3, galleryTag(touchLogTag()), "canPerformBackgroundAnalysis, device is in interactive mode")
                    false
                } else {
                    // 3) power save mode off?
                    if (component.getProperty(DeviceStateKeys.isPowerSaveMode) as Boolean) {
                        Log.println(3, galleryTag(touchLogTag()), "canPerformBackgroundAnalysis, power saving mode is ON")
                        false
                    } else {
                        // 4) charging?
                        if (!(component.getProperty(DeviceStateKeys.isCharging) as Boolean) && !(component.getProperty(DeviceStateKeys.isPowerConnected) as Boolean)) {
                            Log.println(3, galleryTag(touchLogTag()), "canPerformBackgroundAnalysis, device is not charging")
                            return false
                        }

                        val batteryLevel = component.getProperty(DeviceStateKeys.batteryLevel) as Number
                        if (batteryLevel.toFloat() < 0.75f) {
                            Log.println(3, galleryTag(touchLogTag()), "canPerformBackgroundAnalysis, battery level is not high enough")
                            return false
                        }
                        true
                    }
                }
            }
        }

        return state
    }

    /**
     * Does nothing for a mode that is not active, so calling it again is harmless. It cancels the
     * run, clears the active flag and republishes isAnalyzing and hasPendingAnalysis across all
     * modes.
     */
    fun onAnalysisStopped(mode: AnalysisMode) {
        val idx = mode.ordinal
        if (!analysisActive[idx]) {
            return
        }

        Log.println(5, galleryTag(touchLogTag()), "onAnalysisStopped, mode: $mode")
        val task = analysisJobs[idx]
        if (task != null) {
            Log.println(5, galleryTag(touchLogTag()), "onAnalysisStopped, cancel analysis, mode: $mode")
            task.cancel()
        }

        analysisJobs[idx] = null
        analysisActive[idx] = false
        setProperty(AnalysisKeys.isAnalyzingKey, analysisActive.contains(true))
        setProperty(AnalysisKeys.hasPendingAnalysisKey, mediaQueues.firstOrNull { !it.mediaMap.isEmpty() } != null)
        // Media left in the EXPLICIT queue restart that mode right away, so stopping it while
        // media remain starts it again. BACKGROUND instead waits for its alarm.
        if (!mediaQueues[idx].mediaMap.isEmpty()) {
            when (mode) {
                AnalysisMode.BACKGROUND -> {}
                AnalysisMode.EXPLICIT -> startAnalysis(mode)
            }
        } else {
            val tag = touchLogTag()
            if (LogSettings.verbose) {
                Log.println(2, galleryTag(tag), "onAnalysisStopped, all media were analyzed, mode: $mode")
            }
        }
        // Only background runs hold the wake lock. The next alarm is chosen from the state left
        // after this stop.
        if (mode == AnalysisMode.BACKGROUND) {
            wakeLockHandle?.close()
            wakeLockHandle = null
            scheduleBackgroundAnalysisTrigger()
        }
    }

    /**
     * Chooses the fast alarm, 120000 ms (two minutes), when the device state allows analysis and
     * the background queue is not empty. Otherwise it chooses the standard alarm, 1800000 ms
     * (thirty minutes). When the chosen kind already matches the one believed pending, nothing is
     * done.
     */
    fun scheduleBackgroundAnalysisTrigger() {
        if (!analysisReady) {
            val tag = touchLogTag()
            if (LogSettings.verbose) {
                Log.println(2, galleryTag(tag), "scheduleBackgroundAnalysisTrigger, schedule later")
            }
            triggerPending = true
            return
        }

        var useFastTrigger = false
        if (canPerformBackgroundAnalysis()) {
            useFastTrigger = !mediaQueues[AnalysisMode.BACKGROUND.ordinal].mediaMap.isEmpty()
        }

        val manager = alarmManager ?: (application.getSystemService("alarm") as AlarmManager).also {
            alarmManager = it
        }
        // Look up triggers which may still be pending from a previous run.
        if (canPerform == null) {
            // This runs only while canPerform is null, because every path below sets it. The
            // standard alarm is identified by request code 1000 and the fast one by 1001.
            // canPerform becomes true if either alarm exists, and fastTriggerScheduled becomes
            // true only if the fast one exists.
            val standardLookup = Intent(application, DefaultBackgroundMediaAnalysisTriggerReceiver::class.java)
            val fastLookup = Intent(application, FastBackgroundMediaAnalysisTriggerReceiver::class.java)
            canPerform = PendingIntent.getBroadcast(application, 1000, standardLookup, 603979776) != null
            var fastScheduled = true
            if (PendingIntent.getBroadcast(application, 1001, fastLookup, 603979776) != null) {
                canPerform = true
            } else {
                fastScheduled = false
            }
            fastTriggerScheduled = fastScheduled
        }
        // Rescheduling happens only when the wanted kind differs from the pending one. For
        // example, with fastTriggerScheduled true and useFastTrigger false, the fast alarm is
        // cancelled and the standard one is set.
        if (canPerform!!) {
            val fastScheduled = fastTriggerScheduled
            if (useFastTrigger == fastScheduled) {
                val tag = touchLogTag()
                if (LogSettings.verbose) {
                    Log.println(2, galleryTag(tag), "scheduleBackgroundAnalysisTrigger, already scheduled")
                }
                return
            }
            if (fastScheduled) {
                Log.println(5, galleryTag(touchLogTag()), "scheduleBackgroundAnalysisTrigger, reschedule trigger")
            } else {
                Log.println(5, galleryTag(touchLogTag()), "scheduleBackgroundAnalysisTrigger, reschedule fast trigger")
            }
        }

        val app = application
        // The request codes match the lookups above, so these PendingIntents address the same
        // alarms. Cancelling the other kind before setting one keeps at most one of the two
        // pending.
        val standardIntent = Intent(app, DefaultBackgroundMediaAnalysisTriggerReceiver::class.java).apply {
            action = "com.taltato.gallery.action.TRIGGER_BACKGROUND_MEDIA_ANALYSIS"
        }
        val standardPI = PendingIntent.getBroadcast(app, 1000, standardIntent, 1140850688)
        val fastIntent = Intent(app, FastBackgroundMediaAnalysisTriggerReceiver::class.java).apply {
            action = "com.taltato.gallery.action.TRIGGER_BACKGROUND_MEDIA_ANALYSIS_FAST"
        }
        val fastPI = PendingIntent.getBroadcast(app, 1001, fastIntent, 1140850688)
        // endSection sits in finally so the trace section stays balanced even when setting the
        // alarm throws.
        try {
            Trace.beginSection("MAM schedule trigger")
            try {
                if (useFastTrigger) {
                    manager.cancel(standardPI)
                    manager.setAndAllowWhileIdle(2, SystemClock.elapsedRealtime() + 120000, fastPI)
                } else {
                    manager.cancel(fastPI)
                    manager.setAndAllowWhileIdle(2, SystemClock.elapsedRealtime() + 1800000, standardPI)
                }
            } finally {
                Trace.endSection()
            }

            Log.println(3, galleryTag(touchLogTag()), if (useFastTrigger) "scheduleBackgroundAnalysisTrigger, fast trigger scheduled" else "scheduleBackgroundAnalysisTrigger, trigger scheduled")
            canPerform = true
            fastTriggerScheduled = useFastTrigger
            return
        } catch (e: Throwable) {
            Log.e(galleryTag(touchLogTag()), "scheduleBackgroundAnalysisTrigger, failed to schedule trigger", e)
            // After a failure both flags are false, so the next call skips the already-scheduled
            // check and tries to set an alarm again.
            canPerform = false
            fastTriggerScheduled = false
            return
        }
    }

    /**
     * Returns true when the mode is already active or has started. Returns false when its queue is
     * empty, when background conditions fail, or when a background analyzer is not ready yet. The
     * first two background cases set an alarm for a later retry; an analyzer that is not ready
     * restarts the mode through onAnalyzerReady.
     */
    fun startAnalysis(mode: AnalysisMode): Boolean {
        val idx = mode.ordinal
        if (analysisActive[idx]) {
            return true
        }
        val queue = mediaQueues[idx]
        if (queue.mediaMap.isEmpty()) {
            val tag = touchLogTag()
            if (LogSettings.verbose) {
                Log.println(2, galleryTag(tag), "startAnalysis, no media to analyze, mode: $mode")
            }
            if (mode == AnalysisMode.BACKGROUND) {
                scheduleBackgroundAnalysisTrigger()
                return false
            } else {
                return false
            }
        }
        when (mode) {
            AnalysisMode.BACKGROUND -> {
                if (!canPerformBackgroundAnalysis()) {
                    Log.println(5, galleryTag(touchLogTag()), "startAnalysis, cannot start in current state, mode: $mode")
                    scheduleBackgroundAnalysisTrigger()
                    return false
                }
            }
            AnalysisMode.EXPLICIT -> {}
        }

        val analyzed = completedResults[idx]
        var waitingForAnalyzer = false
        var hasAnalyzer = false
        // Only BACKGROUND mode checks IS_READY and sets hasAnalyzer. One analyzer that is not
        // ready blocks the whole background start.
        for (analyzer in analyzers.keys) {
            analyzer.start()
            if (AnalysisMode.BACKGROUND == mode) {
                if (!((analyzer as BaseComponent).getProperty(MediaAnalyzer.IS_READY) as Boolean)) {
                    Log.println(5, galleryTag(touchLogTag()), "startAnalysis, wait for analyzer " + analyzer.name + " ready, mode: $mode")
                    waitingForAnalyzer = true
                    continue
                }
                hasAnalyzer = true
            }
        }
        if (waitingForAnalyzer) {
            return false
        }

        Log.println(5, galleryTag(touchLogTag()), "startAnalysis, mode: $mode, analyzed: ${analyzed.size}, pending: ${queue.mediaMap.size}")
        // The mode must be marked active before analyzeNextMedia, which refuses inactive modes.
        analysisActive[idx] = true
        setProperty(AnalysisKeys.isAnalyzingKey, true)

        if (mode == AnalysisMode.BACKGROUND) {
            val previous = wakeLockHandle
            if (previous != null) {
                Log.println(5, galleryTag(touchLogTag()), "startAnalysis, wake lock is not released previously")
                previous.close()
            }
            // Keep the CPU awake while analyzing, at most 30 minutes.
            val powerManager = powerManagerLazy.value as PowerManagerImpl
            val wakeLocks = powerManager.stateCache
            var handle: DisposableAction? = null
            // The wake lock lives in the power manager's stateCache under media_analysis, with a
            // timeout of 1800000 ms. If a lock already exists there, handle stays null, so this
            // run never releases the lock it did not take.
            if (wakeLocks?.get("media_analysis") != null) {
                Log.println(5, galleryTag(powerManager.touchLogTag()), "acquireWakeLock, media_analysis already existed")
            } else {
                val systemPowerManager = powerManager.powerManager
                if (systemPowerManager != null) {
                    val lock = systemPowerManager.newWakeLock(1, "gallery:" + "media_analysis")
                    if (lock != null) {
                        val tag = powerManager.touchLogTag()
                        if (LogSettings.verbose) {
                            Log.println(2, galleryTag(tag), "acquireWakeLock, $lock try to acquire")
                        }
                        lock.acquire(1800000)
                        var locks = powerManager.stateCache
                        if (locks == null) {
                            locks = HashMap()
                            powerManager.stateCache = locks
                        }
                        locks["media_analysis"] = lock
                    }
                }
                handle = DisposableAction(CoreAction(1, powerManager))
            }
            wakeLockHandle = handle
            // While background analysis runs, the alarm is refreshed based on the current queue
            // and device state.
            scheduleBackgroundAnalysisTrigger()
        }

        if (hasAnalyzer) {
            if (!analyzeNextMedia(mode)) {
                Log.println(6, galleryTag(touchLogTag()), "startAnalysis, failed to start analyzing media, mode: $mode")
                onAnalysisStopped(mode)
                return false
            }
            return true
        }

        // Without analyzers every queued media counts as analyzed.
        Log.println(5, galleryTag(touchLogTag()), "startAnalysis, no analyzer, mode: $mode")
        // Records move into the analyzed results and the queue is emptied, so onAnalysisStopped
        // reports no pending media for this mode.
        for (record in queue as Iterable<AnalysisRecord>) {
            analyzed[record.mediaKey] = record
        }
        queue.clear()
        onAnalysisStopped(mode)
        return true
    }

    /**
     * Starts the mode's analysis if it is not running, so newly queued requests are served; a
     * running analysis picks them up by itself.
     */
    fun scheduleAnalysis(mode: AnalysisMode) {
        if (!analysisActive[mode.ordinal]) {
            startAnalysis(mode)
        }
    }

    /**
     * The job is cancelled and cleared here, so the cancel step in onAnalysisStopped finds nothing
     * left to cancel.
     */
    fun stopAnalysis(mode: AnalysisMode) {
        val idx = mode.ordinal
        if (!analysisActive[idx]) {
            return
        }
        Log.println(5, galleryTag(touchLogTag()), "stopAnalysis, analyzed: " + completedResults[idx].size + ", pending: " + mediaQueues[idx].mediaMap.size)
        val task = analysisJobs[idx]
        if (task != null) {
            Log.println(5, galleryTag(touchLogTag()), "stopAnalysis, cancel analysis, mode: $mode")
            task.cancel()
        }

        analysisJobs[idx] = null
        onAnalysisStopped(mode)
    }

    /**
     * Resetting canPerform marks the alarm that just fired as used up. The next scheduling call
     * then sets a fresh alarm instead of taking the already-scheduled path.
     */
    fun triggerBackgroundAnalysis() {
        canPerform = false
        if (!mediaQueues[AnalysisMode.BACKGROUND.ordinal].mediaMap.isEmpty()) {
            startAnalysis(AnalysisMode.BACKGROUND)
            return
        } else {
            Log.println(3, galleryTag(touchLogTag()), "triggerBackgroundAnalysis, no media to analysis")
            scheduleBackgroundAnalysisTrigger()
            return
        }
    }

    /**
     * The trigger as the background work runs it: true when background analysis is running after
     * it, false when there was nothing to analyze or the device state does not allow it now.
     */
    fun triggerBackgroundMediaAnalysis(): Boolean {
        triggerBackgroundAnalysis()
        return analysisActive[AnalysisMode.BACKGROUND.ordinal]
    }

    /**
     * Analyzers from an earlier attach are detached first. The keys are copied to an array so that
     * removing entries does not disturb the iteration. Closing each analyzer's collection drops
     * its subscriptions.
     */
    override fun onApplicationAttached(application: GalleryApplication) {
        val analyzerMap = analyzers
        val attachedAnalyzers = analyzerMap.keys.toTypedArray()
        for (an in attachedAnalyzers) {
            val task = analyzerMap.remove(an)
            if (task != null) {
                val tag = touchLogTag()
                if (LogSettings.verbose) {
                    Log.println(2, galleryTag(tag), "detachFromAnalyzer, detach from " + an.name)
                }
                task.close()
            }
        }

        // The first analyzer is always attached; the other two are attached only when their
        // isSupported checks pass.
        val mlKitAnalyzer = MLKitMediaContentSceneAnalyzer().also { it.initialize(application) }
        attachAnalyzer(mlKitAnalyzer)

        if (BeldatecMediaContentSceneAnalyzer.isSupported()) {
            val sceneAnalyzer = BeldatecMediaContentSceneAnalyzer(0).also { it.initialize(application) }
            attachAnalyzer(sceneAnalyzer)
        }

        if (BeldatecFaceManager.isSupported(application)) {
            val faceAnalyzer = BeldatecFaceAnalyzer(0).also { it.initialize(application) }
            attachAnalyzer(faceAnalyzer)
        }

        scheduleBackgroundAnalysisTrigger()
    }

    /**
     * An analyzer that is already attached is ignored. Otherwise its invalidation subscription
     * and, when it is not ready yet, its readiness binding are collected so that
     * onApplicationAttached can close them together.
     */
    fun attachAnalyzer(analyzer: MediaAnalyzer) {
        val map = analyzers
        if (map.containsKey(analyzer)) {
            return
        } else {
            val tag = touchLogTag()
            if (LogSettings.verbose) {
                Log.println(2, galleryTag(tag), "attachToAnalyzer, attach to " + analyzer.name)
            }
            val tracking = CloseableCollection()

            val component = analyzer as BaseComponent
            tracking.track(component.subscribe(MediaAnalyzer.INVALIDATED, AnalyzerEventHandler(this, analyzer)))
            if (component.getProperty(MediaAnalyzer.IS_READY) as Boolean) {
                // Posting instead of calling directly means the analyzer is already in the map
                // when onAnalyzerReady runs startAnalysis.
                handler.post { onAnalyzerReady(analyzer) }
            } else {
                tracking.track(component.bindProperty(MediaAnalyzer.IS_READY, AnalyzerReadyWatcher(this, analyzer)))
            }

            map.put(analyzer, tracking)
        }
    }

    companion object {
        /**
         * Orders the priority queue inside every mediaQueues entry.
         */
        @JvmField
        val keyComparer = MediaContentKeyComparer()

        /** The maker of initialized managers, under the names other callers read it by. */
        @JvmField
        val factory = app.media2.MediaAnalysisFactory()
        /**
         * The same object as factory.
         */
        @JvmField
        val comparator = factory

        /**
         * The size of every per-mode array, one slot for each AnalysisMode entry.
         */
        @JvmField
        val ANALYSIS_MODE_COUNT = AnalysisMode.entries.size
    }
}

/**
 * The name a component logs under (its component name), after LogConfig is loaded the way
 * TaskUtils.touchLogTag does before a log line.
 */
private fun BaseComponent.touchLogTag(): String {
    app.collection.TaskUtils.touchLogTag()
    return getComponentName()
}
