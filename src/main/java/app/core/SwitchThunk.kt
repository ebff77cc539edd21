/*
 * Implements one zero-argument callback that branches on an integer kind and casts its single
 * captured target to the type that branch expects, so one class can back many unrelated lambdas.
 * Each branch does its work on the target and returns either Unit or a value: a drawable, a
 * Boolean, shared preferences, the target itself, or a bitmap drawable. If a kind is paired with a
 * target of another type, the cast throws a ClassCastException. Any kind other than 0 to 11 runs
 * the video-surface teardown branch.
 */
package app.core


import kotlin.Unit
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.CancellationSignal
import android.os.PowerManager
import android.os.Trace
import android.util.Log
import android.view.ActionMode
import app.collection.LogConfig
import app.collection.TaskUtils
import app.gallery.ui.FloatingActionModeCallback
import app.gallery.ui.VideoState
import app.gallery.ui.VideoView
import app.media2.MediaDirectoryItem
import app.media2.MediaInfo2
import app.media2.MediaSet2
import app.media2.ScopedResource
import app.media2.ThumbnailDiskCache
import com.taltato.gallery.FileExportManagerImpl
import com.taltato.gallery.PowerManagerImpl
import com.taltato.gallery.SystemSettingsManagerImpl
import com.taltato.gallery.activity.EntryActivity
import com.taltato.gallery.fragment.FilmstripTouchController
import com.taltato.gallery.media.MediaAnalysisManagerImpl
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.media.MediaSetType
import com.taltato.gallery.view.MediaView

/**
 * Zero-argument callback shared by several call sites; [kind] selects the logic that runs on [target].
 */
class SwitchThunk(
    val kind: Int,
    val target: Any,
) : () -> Any? {
    /**
     * The suppression is needed because the last branch casts the lock to java.lang.Object so it
     * can call wait.
     */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    override fun invoke(): Any? =
        when (kind) {
            // Cleans the export cache first and then logs at DEBUG priority (3), so the log line
            // marks a finished cleanup.
            0 ->
                run {
                    val mgr = target as FileExportManagerImpl
                    mgr.cleanUpCache()
                    Log.println(3, TaskUtils.galleryTag(mgr.getComponentName()), "onAttachedToApplication, after clean up")
                    Unit
                }
            1 ->
                run {
                    val mgr = target as PowerManagerImpl
                    // Removing the lock from stateCache means a second run finds null and only
                    // logs a warning, so one stored lock is handled at most once.
                    val wakeLock = mgr.stateCache?.remove("media_analysis") as PowerManager.WakeLock?
                    if (wakeLock == null) {
                        Log.println(5, TaskUtils.galleryTag(mgr.getComponentName()), "acquireWakeLock, media_analysis not existed")
                    } else {
                        val scope = mgr.getComponentName()
                        if (LogConfig.debugEnabled) {
                            Log.println(2, TaskUtils.galleryTag(scope), "acquireWakeLock, $wakeLock try to release")
                        }
                        // Only a lock that is still held is released; an already released one is
                        // just logged at WARN priority (5).
                        if (wakeLock.isHeld) {
                            wakeLock.release()
                        } else {
                            Log.println(5, TaskUtils.galleryTag(mgr.getComponentName()), "acquireWakeLock, media_analysis already released")
                        }
                    }
                    Unit
                }
            2 ->
                run {
                    val impl = target as SystemSettingsManagerImpl
                    Log.println(5, TaskUtils.galleryTag(impl.getComponentName()), "authenticateAsync, cancelled")
                    // A null job means nothing is pending, so the cancellation is only logged.
                    val f = impl.pendingAudioJob
                    if (f != null) f.cancel()
                    Unit
                }
            3 ->
                run {
                    val activity = target as EntryActivity
                    val drawable = activity.resources.getDrawable(2131100592, activity.theme)
                    // The drawable is always returned, but it becomes defaultBackground only when
                    // none is set, so an existing background is kept.
                    if (activity.defaultBackground == null) {
                        activity.defaultBackground = drawable
                    }
                    drawable
                }
            4 ->
                run {
                    val controller = target as FilmstripTouchController
                    val bitmap = controller.previewView?.getBitmap()
                    // If previewView is null or returns no bitmap, no action mode is started.
                    if (bitmap == null) {
                        Log.println(5, TaskUtils.galleryTag("ImageSegmentation"), "createActionMode, can't find bitmap")
                    } else {
                        // An existing loadedBitmap is reused and the newly fetched bitmap is then
                        // ignored; otherwise the bitmap is wrapped once and cached on the
                        // controller.
                        val bmp = controller.loadedBitmap ?: ScopedResource(controller, bitmap).also { controller.loadedBitmap = it }
                        // The floating action mode is stored on the shared resource so the
                        // callback and later calls reach the same mode.
                        bmp.actionMode = controller.previewView!!.startActionMode(FloatingActionModeCallback(bmp), ActionMode.TYPE_FLOATING)
                    }
                    Unit
                }
            5 ->
                run {
                    val impl = target as MediaAnalysisManagerImpl
                    // The result stays false unless requireApplication succeeds and the tag is
                    // loggable at DEBUG; any Throwable is logged and also gives false.
                    var loggable = false
                    try {
                        impl.requireApplication()
                        if (Log.isLoggable(TaskUtils.galleryTag(impl.logTag), 3)) {
                            loggable = true
                        }
                    } catch (e: Throwable) {
                        Log.e(TaskUtils.galleryTag(impl.getComponentName()), "isLoggable failed", e)
                    }
                    loggable
                }
            6 ->
                run {
                    val mgr = target as MediaManagerImpl
                    val iter = mgr.mediaSets.values.iterator()
                    while (iter.hasNext()) {
                        val ms = iter.next() as MediaSet2
                        // SYSTEM and SCENE_GROUP sets are always scheduled; any other set is
                        // scheduled only when it is a directory item whose relative path is "/" or
                        // the external volume name.
                        when (ms.mediaSetKey.type) {
                            MediaSetType.SYSTEM, MediaSetType.SCENE_GROUP -> ms.scheduleCommit()
                            else ->
                                if (ms is MediaDirectoryItem &&
                                    (ms.relativePath == "/" || ms.relativePath == mgr.getExternalVolumeName())
                                ) {
                                    ms.scheduleCommit()
                                }
                        }
                    }
                    Unit
                }
            7 -> {
                // Returns the "media_sets" preferences in mode 0 (MODE_PRIVATE) from the
                // application reached through the set's media manager.
                val ms = target as MediaSet2
                (ms.mediaManager as BaseComponent).requireApplication().getSharedPreferences("media_sets", 0)
            }

            // Returns the target unchanged, only checked by the cast.
            8 -> target as MediaInfo2
            9 ->
                run {
                    val cache = target as ThumbnailDiskCache
                    val sectionName = cache.clearSection
                    // The try/finally keeps beginSection and endSection paired even if deleting
                    // files throws.
                    Trace.beginSection(sectionName)
                    try {
                        Log.println(5, TaskUtils.galleryTag(cache.logTag), "clear, start clearing, size: " + cache.size)
                        ThumbnailDiskCache.clearFiles(cache, cache.dir)
                        // Once the files are gone, the LRU ends, the path index and the byte total
                        // are reset so the in-memory state describes an empty cache.
                        cache.lruHead = null
                        cache.lruTail = null
                        cache.entriesByPath.clear()
                        cache.totalBytes = 0L
                        Log.println(5, TaskUtils.galleryTag(cache.logTag), "clear, complete clearing, size: " + cache.size)
                    } finally {
                        Trace.endSection()
                    }
                    Unit
                }
            10 -> {
                (target as CancellationSignal).cancel()
                Unit
            }

            11 -> {
                val resources = (target as MediaView).getResources()
                val bitmap = TaskUtils.currentResult() as Bitmap
                // Using the view's resources makes the drawable take the display density of those
                // resources.
                BitmapDrawable(resources, bitmap)
            }
            else -> {
                // Releases the video surface, first caching a frame if needed and waiting briefly for pending snapshots.
                val view = target as VideoView
                // activeCount is shared by all VideoView instances and drops by one for each
                // destroyed surface.
                VideoView.activeCount--
                Log.println(
                    3,
                    TaskUtils.galleryTag("VideoView"),
                    "onVideoSurfaceTextureDestroyed, [" + view.instanceId + "] count: " + VideoView.activeCount,
                )
                val newSurface = view.outputSurface
                // The surface is detached before teardown and released only at the end, after
                // updateVideoPlayer has run.
                view.outputSurface = null
                // During an orientation change playback is not paused; instead a frame is cached
                // so it can be shown while the surface is rebuilt.
                if (view.changingOrientation) {
                    val player = view.player
                    // A frame is cached when a player exists and any of the cached frame, the
                    // video key or the position differs; for example same key and same position
                    // give cachedEnough true and only a VERBOSE log.
                    val cachedEnough =
                        if (player != null &&
                            (
                                VideoView.cachedFrame == null ||
                                    VideoView.cachedFrameKey != view.videoInfo?.getKey() ||
                                    VideoView.cachedFramePosition != player.getPosition()
                            )
                        ) {
                            view.cacheVideoFrame()
                            false
                        } else {
                            true
                        }
                    if (cachedEnough) {
                        if (LogConfig.debugEnabled) {
                            Log.println(
                                2,
                                TaskUtils.galleryTag("VideoView"),
                                "onVideoSurfaceTextureDestroyed, no need to cache video frame",
                            )
                        }
                    }
                } else if (view.videoState == VideoState.PLAYING) {
                    // Outside an orientation change, a playing video is paused before its surface
                    // goes away.
                    view.pauseVideo()
                }
                val outputView = view.outputView
                // The count is checked before locking and again inside the lock, so the monitor is
                // taken only when snapshots are pending and the wait starts only if they still
                // are.
                if (outputView != null && outputView.pendingSnapshots > 0) {
                    synchronized(outputView.lock) {
                        if (outputView.pendingSnapshots > 0) {
                            Log.println(5, TaskUtils.galleryTag("VideoOutputView"), "waitForTakingSnapshots, start")
                            (outputView.lock as java.lang.Object).wait(3000L)
                            if (outputView.pendingSnapshots <= 0) {
                                Log.println(5, TaskUtils.galleryTag("VideoOutputView"), "waitForTakingSnapshots, end")
                            } else {
                                Log.println(5, TaskUtils.galleryTag("VideoOutputView"), "waitForTakingSnapshots, timeout")
                            }
                        }
                    }
                }
                // The player is updated while outputSurface is null, and then the detached surface
                // is released.
                view.updateVideoPlayer()
                newSurface?.release()
                Unit
            }
        }
}
