/*
 * Exports bitmaps as PNG files in an app cache folder and hands them out as content URIs, keeping
 * that folder trimmed. On attach it takes the clipboard service and queues a cache cleanup on a
 * single background thread. Saving runs the same cleanup inline before it writes, so the folder is
 * pruned both at startup and before every new file. The clipboard reference is cleared again on
 * detach.
 */
package com.taltato.gallery

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import app.collection.TaskUtils
import app.lazy.LazyPreferences
import app.core.BaseComponent
import app.core.FileExportManager
import app.core.FileModifiedComparator
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Implementation of [FileExportManager] that handles file export operations.
 */
class FileExportManagerImpl : BaseComponent(), FileExportManager {

    @JvmField
    var clipboardManager: ClipboardManager? = null

    /**
     * With one thread, work queued here runs one task at a time in submission order; creation is
     * not synchronised, since the lazy mode is NONE.
     */
    private val saveExecutor by lazy(LazyThreadSafetyMode.NONE) {
        Executors.newSingleThreadExecutor()
    }

    /** The save executor, made on first use, for the exporters that run on it. */
    @JvmField
    val saveExecutorProvider = LazyPreferences { saveExecutor }

    override fun onApplicationAttached(application: GalleryApplication) {
        clipboardManager = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Runs the cleanup off the calling thread so that listing and deleting files does not hold
        // up attach.
        TaskUtils.runAsync(Unit::class.java, saveExecutor) {
            cleanUpCache()
        }
    }

    override fun onApplicationDetached(application: GalleryApplication) {
        clipboardManager = null
    }

    fun cleanUpCache() {
        val clipDir = File(requireApplication().cacheDir, "clipped_images")
        if (!clipDir.exists() || !clipDir.isDirectory) return
        val files = clipDir.listFiles() ?: return
        var count = 0
        files.sortedWith(FileModifiedComparator()).also {
            val now = System.currentTimeMillis()
            val maxAge = TimeUnit.DAYS.toMillis(30) // Keep files for 30 days
            // The first pass deletes anything last modified more than 30 days ago, for example a
            // file that is 31 days old.
            for (file in it.filter { file -> ((now - file.lastModified()) > maxAge) }) {
                ++count
                file.delete()
            }

            // keep at most 100 files
            if (it.size > 100) {
                // The second pass keeps 100 entries: with 130 entries, the first 30 in the
                // comparator's order are deleted and the last 100 are kept.
                for (file in it.take(it.size - 100)) {
                    ++count
                    file.delete()
                }
            }
            Log.println(Log.DEBUG, TaskUtils.logTag(getComponentName()), "cleanUpCache, it takes ${System.currentTimeMillis() - now}ms to delete $count files")
        }
    }

    fun saveImageToCache(name: String, bitmap: Bitmap): Uri? {
        // clear cache
        cleanUpCache()
        Log.println(Log.DEBUG, TaskUtils.logTag(getComponentName()), "saveImageToCache, bitmap size: ${bitmap.width}x${bitmap.height}")

        // save to cache
        val cacheDir = File(requireApplication().cacheDir, "clipped_images")
        cacheDir.mkdirs()

        // A later save with the same name overwrites this file.
        val file = File(cacheDir, "$name.png")
        try {
            file.outputStream().use { output ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)

                // Returning inside use still closes the stream first. The authority must match a
                // FileProvider declared for this package; otherwise this throws, the error is
                // logged and null is returned.
                return FileProvider.getUriForFile(
                    requireApplication(),
                    "${requireApplication().packageName}.fileprovider",
                    file
                )
            }
        } catch (e: Throwable) {
            Log.e(TaskUtils.logTag(getComponentName()), "saveImageToCache", e)
        }
        return null
    }
}
