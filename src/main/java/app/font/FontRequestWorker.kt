package app.font

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import app.entry.callbacks.DispatchRunnable

/**
 * Loads EmojiCompat's metadata from a downloadable font: load() starts a background thread that
 * runs DispatchRunnable kind 1, which fetches the font, builds the metadata and reports to the
 * callback once. The callback is read and cleared under lock, so a cleaned-up worker reports
 * nothing.
 */
class FontRequestWorker(context: Context, private val request: FontRequest) : EmojiCompat.MetadataRepoLoader {
    @JvmField
    val context: Context = context.applicationContext

    @JvmField
    val lock = Any()

    @JvmField
    var callback: Callback? = null

    private var thread: HandlerThread? = null

    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        // The callback and the thread are set together under the lock that cleanUp also takes, so
        // cleanUp sees both or neither.
        synchronized(lock) {
            callback = Callback(loaderCallback)
            // Background priority keeps the font fetch and the metadata build away from the
            // caller's thread.
            val worker = HandlerThread("emojiCompat", Process.THREAD_PRIORITY_BACKGROUND)
            worker.start()
            thread = worker
            // This is posted while the lock is still held, so the runnable's locked read of the
            // callback finds the one just set.
            Handler(worker.looper).post(DispatchRunnable(1, this))
        }
    }

    /** Fetches the requested font from its provider; a failed or empty answer throws. */
    fun fetchFont(): FontsContractCompat.FontInfo {
        // With a null cancellation signal, the fetch cannot be cancelled; it blocks this
        // background thread until it is answered.
        val result = FontsContractCompat.fetchFonts(context, null, request)
        if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw RuntimeException("fetchFonts failed (" + result.statusCode + ")")
        }
        val fonts = result.fonts
        if (fonts == null || fonts.isEmpty()) {
            throw RuntimeException("fetchFonts failed (empty result)")
        }
        // Only the first font of the family is used.
        return fonts[0]
    }

    /** Drops the callback and stops the background thread. */
    fun cleanUp() {
        synchronized(lock) {
            callback = null
            // quitSafely still runs messages already due, so a load under way may finish, but with
            // callback null it reports nothing.
            thread?.quitSafely()
            thread = null
        }
    }

    /** Passes the outcome to EmojiCompat's loader callback. */
    class Callback(private val target: EmojiCompat.MetadataRepoLoaderCallback) {
        fun onSuccess(metadataRepo: MetadataRepo) {
            target.onLoaded(metadataRepo)
        }

        fun onFailure(throwable: Throwable) {
            target.onFailed(throwable)
        }
    }
}
