/*
 * Runs one of two background jobs chosen by kind: writing media data into a file descriptor, or
 * making sure a directory exists and then creating an empty MediaStore entry. Each constructor
 * fixes kind and stores its arguments in untyped shared fields. The matching private method casts
 * those fields back to the types that constructor took, so the fields must only be filled through
 * the constructors. invoke runs saveMedia for kind 0 and createEmptyMedia for every other value.
 * saveMedia reads its descriptor from TaskUtils.currentResult() rather than from a field, so it
 * must run where that result is an AssetFileDescriptor.
 */
package app.gallery.filter

import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.util.Log
import app.util.AppInstanceHelper
import kotlin.jvm.functions.Function0 as Action
import com.taltato.gallery.lifecycle.MediaViewModel
import com.taltato.gallery.media.MediaStoreMediaSource
import app.collection.TaskUtils
import app.media2.MediaInfo2
import app.task.CancellationToken
import app.task.TaskContext
import app.gallery.filter.MediaTaskRunner as MediaCreateCallback
import java.io.File
import java.io.FileOutputStream

/** Stops the job with the cancellation of the task it runs for, when that task was cancelled. */
private fun cancelNow(task: TaskContext) = task.cancellationToken.throwIfCancelled()

class MediaSaveTask : Action<Any?> {

    // Only two values are ever set: 0 by the first constructor and 1 by the second, which reaches
    // createEmptyMedia through the else branch of invoke.
    val kind: Int
    // Holds a MediaViewModel for kind 0, used only for its log tag, or a CancellationToken for
    // kind 1.
    val owner: Any?
    val source: Any?
    val name: String
    val path: String
    // For kind 0 this is a ByteArray, Bitmap or Uri payload; for kind 1 it is a LongRef that is
    // handed on to MediaCreateCallback.
    val data: Any?
    val extra: Any?

    /** Constructor 1: save media data into the asset file descriptor of the running task. */
    constructor(
        owner: MediaViewModel,
        task: TaskContext,
        name: String,
        path: String,
        data: Any,
        info: MediaInfo2
    ) {
        kind = 0
        this.owner = owner
        // The task is used both for the cancellation check and for reporting failures through
        // fail.
        this.source = task
        this.name = name
        this.path = path
        this.data = data
        // When data is a Uri, the file that is actually read is info.getUri(), not the Uri itself.
        this.extra = info
    }

    /** Constructor 2: create an empty media entry in MediaStore. */
    constructor(
        owner: CancellationToken,
        name: String,
        source: MediaStoreMediaSource,
        path: String,
        data: kotlin.jvm.internal.Ref.LongRef,
        extra: CharSequence?
    ) {
        kind = 1
        this.owner = owner
        this.source = source
        this.name = name
        this.path = path
        this.data = data
        this.extra = extra
    }

    override fun invoke(): Any? = when (kind) {
        0 -> saveMedia()
        else -> createEmptyMedia()
    }

    private fun saveMedia(): Any? {
        val owner = this.owner as MediaViewModel
        val task = this.source as TaskContext
        val nameCapture = name
        val pathCapture = path
        val info = extra as MediaInfo2
        // This throws ClassCastException if the current task result is not an AssetFileDescriptor.
        val descriptor = TaskUtils.currentResult() as AssetFileDescriptor
        // use closes the descriptor when the block ends, whether it ends normally or by an
        // exception.
        return descriptor.use {
            val tag = TaskUtils.galleryTag(owner.logTag)
            Log.println(Log.DEBUG, tag, StringBuilder()
                .append("saveMedia, start opening file and writing data with name: ")
                .append(nameCapture)
                .append(", path: ")
                .append(pathCapture)
                .toString())
            try {
                // The check runs before the output stream is opened, so a cancelled task writes
                // nothing; the thrown exception is caught below and passed to task.fail.
                cancelNow(task)
                FileOutputStream(descriptor.fileDescriptor).use { out ->
                    when (data) {
                        is ByteArray -> out.write(data)
                        is Bitmap -> java.io.ByteArrayOutputStream().use { buf ->
                            data.compress(Bitmap.CompressFormat.PNG, 100, buf)
                            // The whole bitmap is compressed to PNG at quality 100 in memory and
                            // then written in a single call.
                            out.write(buf.toByteArray())
                        }
                        is Uri -> {
                            val ctx = AppInstanceHelper.getApplication()
                            val client = ctx.contentResolver
                                .acquireUnstableContentProviderClient(data) ?: return@use
                            client.use { cp ->
                                val pfd = cp.openFile(info.getUri(), "r") ?: return@use
                                pfd.use { fd ->
                                    java.io.FileInputStream(fd.fileDescriptor).use { inStream ->
                                        inStream.copyTo(out)
                                    }
                                }
                            }
                        }
                        else -> task.fail(IllegalArgumentException("Unsupported data format"))
                    }
                }
                Log.println(Log.DEBUG, TaskUtils.galleryTag(owner.logTag), StringBuilder()
                    .append("saveMedia, complete opening file and writing data with name: ")
                    .append(nameCapture)
                    .append(", path: ")
                    .append(pathCapture)
                    .toString())
                Unit
            } catch (t: Throwable) {
                // Every failure, including cancellation, goes to task.fail, and what that call
                // returns becomes the result of saveMedia.
                task.fail(t)
            } finally {
                descriptor.close()
            }
        }
    }

    private fun createEmptyMedia(): Any? {
        val token = this.owner as CancellationToken
        val source = this.source as MediaStoreMediaSource
        val nameCapture = name
        val pathCapture = path
        val data = this.data as kotlin.jvm.internal.Ref.LongRef
        val extra = this.extra as CharSequence?

        token.throwIfCancelled()
        // endSection runs in the finally block, so the trace section stays balanced on every throw
        // below.
        android.os.Trace.beginSection("MSMS create empty media")
        return try {
            // The directory is resolved by name under the external storage root, so a name of
            // "Pictures/Edits" gives "<root>/Pictures/Edits", and mkdirs also creates any missing
            // parents.
            val root = Environment.getExternalStorageDirectory().absolutePath
            val dir = File("$root/$nameCapture")
            if (!dir.exists()) {
                if (dir.mkdirs()) {
                    Log.println(Log.WARN,
                        TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "createEmptyMediaAsyncImpl, directory '$nameCapture' created")
                } else {
                    Log.println(Log.ERROR,
                        TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "createEmptyMediaAsyncImpl, cannot create directory '$nameCapture'")
                    throw IllegalArgumentException("Cannot create directory '$nameCapture'.")
                }
            } else if (!dir.isDirectory) {
                Log.println(Log.ERROR,
                    TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "createEmptyMediaAsyncImpl, '$nameCapture' is not a directory")
                throw IllegalArgumentException("'$nameCapture' is not a directory.")
            }
            var updated = false
            try {
                val holder = MediaCreateCallback(pathCapture, data, extra, nameCapture, source)
                // The result is read as Boolean?: null is logged as no access to the store, while
                // false or a thrown exception leaves updated false.
                val success = source.queryWithUri(holder) as Boolean?
                if (success != null) {
                    updated = success
                } else {
                    Log.println(Log.ERROR,
                        TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "createEmptyMediaAsyncImpl, unable to access media store")
                }
            } catch (e: Throwable) {
                // Any failure here is reported as a failed media store update below.
            }
            // Null, false and thrown results all end here as one RuntimeException, which
            // propagates out of invoke after the trace section is closed.
            if (!updated) {
                Log.println(Log.ERROR,
                    TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "createEmptyMediaAsyncImpl, failed to update media store for creating media")
                throw RuntimeException("Failed to update media store for creating media.")
            }
            Unit
        } finally {
            android.os.Trace.endSection()
        }
    }
}
