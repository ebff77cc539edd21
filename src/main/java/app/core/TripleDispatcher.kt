/*
 * Implements one three-argument callback whose integer kind selects a branch and casts the
 * captured target to match. Kinds 0, 1, 3 and 4 read the arguments as a property key followed by
 * two values and either forward the change or react to specific keys. Kind 2 reads three Ints and
 * appends a trace entry, and any other kind ignores the arguments and refreshes a view holder's
 * dimensions. Every path returns Unit except kind 2, which returns true.
 */
package app.core

import kotlin.Unit
import app.collection.PlainList
import app.collection.TaskUtils
import app.gallery.ui.FilmstripMediaInfoItemViewHolder
import app.media2.ExtendedMediaInfo
import app.media2.ExtendedMediaInfo2
import app.media2.MediaInfo2
import app.media2.MediaSet2
import app.property.PropertyKey
import app.protobuf.TraceKeyUtils
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.lifecycle.ViewModel

/**
 * Three-argument callback shared by several call sites; [kind] selects the logic that runs on [target].
 */
class TripleDispatcher(
    val kind: Int,
    val target: Any,
) : (Any?, Any?, Any?) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p0: Any?,
        p1: Any?,
        p2: Any?,
    ): Any {
        when (kind) {
            0 ->
                run {
                    val key = p0 as PropertyKey<Any?>
                    (target as BaseComponent).onPropertyChanged(key, p1, p2)
                }
            1 ->
                run {
                    val key = p0 as PropertyKey<Any?>
                    val application = target as GalleryApplication
                    // Date and locale changes are only logged, a time-zone change runs the app
                    // lifecycle at once if it exists, and other keys are ignored.
                    when (key) {
                        GalleryApplication.dateOfTodayProperty, GalleryApplication.localeProperty -> {
                            TaskUtils.logPropertyChange("Application", key, p1, p2)
                        }
                        GalleryApplication.timeZoneProperty -> {
                            application.appLifecycle?.runImmediately()
                        }
                    }
                }
            2 ->
                run {
                    val op = p0 as Int
                    val entryMediaId = p1 as Int
                    val key = p2 as Int
                    (target as PlainList<Any?>).add(TraceKeyUtils.createEntry(entryMediaId or (op shl 4), key))
                    // This branch alone returns true instead of reaching the final Unit.
                    return true
                }
            3 ->
                run {
                    val key = p0 as PropertyKey<Any?>
                    (target as ViewModel).onPropertyChanged(key, p1, p2)
                }
            4 ->
                run {
                    val key = p0 as PropertyKey<Any?>
                    // Only this key is handled, and its third argument is read as the pending
                    // flag.
                    if (key == MediaSet2.hasPendingMediaChangeKey) {
                        val pending = p2 as Boolean
                        val mediaSet = target as MediaSet2
                        // While changes are pending, only schedule; otherwise try to commit right away first.
                        val committed = if (pending) false else mediaSet.tryCommit()
                        // For example, pending false and a successful tryCommit leave nothing to
                        // schedule.
                        if (!committed) {
                            mediaSet.scheduleCommit()
                        }
                    }
                }
            else ->
                run {
                    val model = target as FilmstripMediaInfoItemViewHolder
                    // A holder without media info is left unchanged.
                    val info = model.mediaInfo as MediaInfo2?
                    if (info != null) {
                        // Nothing to do once the media dimensions are known.
                        if (info is ExtendedMediaInfo) {
                            // ExtendedMediaInfo counts as known when width2 and height are
                            // positive, ExtendedMediaInfo2 when bit depth and orientation are; any
                            // other type always refreshes the view.
                            if (info.getWidth2() > 0 && info.getHeight() > 0) return Unit
                        } else if (info is ExtendedMediaInfo2) {
                            if (info.getBitDepth() > 0 && info.getOrientation() > 0) return Unit
                        }
                        model.updateDimensionsView()
                    }
                }
        }
        return Unit
    }
}
