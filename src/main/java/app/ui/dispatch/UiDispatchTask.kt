/*
 * Runs one of several UI actions chosen by kind. The meaning of index and payload depends on the
 * kind, and target is cast to the object that action works on. Kinds 0 and 1 deliver results
 * through a ComponentResultRegistry, kind 2 moves a filmstrip pager to the item that holds a media
 * key, and kind 3 scrolls a grid list to its top. Kind 4 notifies listeners, kind 5 reports an IO
 * error, and any other value stores text in a sparse array. A target or payload of the wrong type
 * for the chosen kind throws ClassCastException inside run.
 */
package app.ui.dispatch

import android.content.Intent
import android.content.IntentSender
import android.util.Log
import app.ui.dispatch.MessageHost as BiometricFragment
import com.taltato.gallery.fragment.FilmstripFragment
import com.taltato.gallery.fragment.MediaGridFragment
import com.taltato.gallery.lifecycle.FilmstripViewModel
import app.collection.ChangeAwareList
import app.collection.LogConfig as LogSettings
import app.collection.MediaList
import app.collection.TaskUtils
import app.core.MutableRef
import errors.ErrorHolder
import errors.ErrorListener
import app.listeners.ListenerAction
import listeners.ListenerEntry
import app.media2.MediaContainer
import app.media2.MediaInfo2
import app.media2.MediaKey
import android.util.SparseArray as SparseMessageArray
import results.ResultCallback
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

class UiDispatchTask(
    val index: Int,
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {

    /** Secondary constructor for kind=3 (scroll to top in MediaGridFragment). */
    constructor(fragment: MediaGridFragment<*>, list: MediaList, index: Int) : this(
        index = index,
        kind = 3,
        target = fragment,
        payload = list
    )

    override fun run() {
        when (kind) {
            // ------------------------------------------------------------------ kind 0
            0 -> {
                // The MutableRef is read when run executes, so the value delivered is whatever the
                // ref holds at that moment.
                val result = (payload as MutableRef<*>).value
                val registry = target as ComponentResultRegistry
                // index serves as a request code here; a code with no mapped key drops the result
                // silently.
                val key = registry.keyByRequestCode[index] as String?
                if (key != null) {
                    val record = registry.callbacks[key]
                    // With no callback registered, the result is parked in parsedPendingResults,
                    // replacing any older one for the same key, and the key is dropped from
                    // pendingResults.
                    if (record?.callback == null) {
                        registry.pendingResults.remove(key)
                        registry.parsedPendingResults[key] = result
                    } else {
                        // The callback fires only if launchedKeys still held the key; because the
                        // key is removed, a second dispatch for it is ignored until it is launched
                        // again.
                        val callback = record.callback
                        @Suppress("UNCHECKED_CAST")
                        if (registry.launchedKeys.remove(key)) {
                            (callback as ResultCallback<Any?>).onResult(result)
                        }
                    }
                }
            }
            // ------------------------------------------------------------------ kind 1
            1 -> {
                // Builds a result intent that carries the send exception and dispatches it for
                // request code index with result code 0, which Android defines as RESULT_CANCELED.
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra(
                        "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                        payload as IntentSender.SendIntentException?
                    )
                (target as ComponentResultRegistry).dispatchResult(index, 0, intent)
            }
            // ------------------------------------------------------------------ kind 2
            2 -> {
                val fragment = target as FilmstripFragment
                // A missing pager, view model or list ends the run without scrolling.
                val pager = fragment.mediaViewPager ?: return
                val model = fragment.viewModel as FilmstripViewModel? ?: return
                val mediaList = model.getProperty(FilmstripViewModel.displayMediaList)
                        as ChangeAwareList<Any?>? ?: return
                // Keys are compared with ==, so a null key matches only items whose own key is
                // also null.
                val key = payload as MediaKey?

                // Direct check at the expected index
                if (index in mediaList.indices) {
                    // The fast path trusts index as the expected position, and the full scan runs
                    // only on a miss; for example, index 5 in a list of 3 items goes straight to
                    // the scan.
                    val current = mediaList[index]
                    if (current is MediaInfo2) {
                        if (current.getKey() == key) {
                            val logName = fragment.logTag
                            if (LogSettings.verbose) {
                                Log.println(Log.VERBOSE,
                                    TaskUtils.galleryTag(logName),
                                    "onInitialMediaFound, scroll to initial media $key at position $index")
                            }
                            // Passing false disables the smooth-scroll animation.
                            pager.setCurrentItem(index, false)
                            return
                        }
                        // A container also counts as a match when any of its children has the key,
                        // so the pager lands on the whole group.
                        if (current is MediaContainer) {
                            val found = current.getChildren().any { it.getKey() == key }
                            if (found) {
                                val logName = fragment.logTag
                                if (LogSettings.verbose) {
                                    Log.println(Log.VERBOSE,
                                        TaskUtils.galleryTag(logName),
                                        "onInitialMediaFound, scroll to group media ${current.getKey()} " +
                                        "contains initial media $key at position $index")
                                }
                                pager.setCurrentItem(index, false)
                                return
                            }
                        }
                    }
                }

                // Fallback: linear search
                var foundIndex = -1
                // The scan stops at the first match in list order and checks each item's own key
                // before its children.
                for (i in 0 until mediaList.size) {
                    val item = mediaList[i]
                    if (item is MediaInfo2) {
                        if (item.getKey() == key) { foundIndex = i; break }
                        if (item is MediaContainer &&
                            item.getChildren().any { it.getKey() == key }
                        ) { foundIndex = i; break }
                    }
                }
                // Reaching this point means the expected index was wrong, so the result is logged
                // at WARN instead of the verbose log used on the fast path.
                if (foundIndex >= 0) {
                    val item = mediaList[foundIndex] as MediaInfo2
                    if (item.getKey() == key) {
                        Log.println(Log.WARN,
                            TaskUtils.galleryTag(fragment.logTag),
                            "onInitialMediaFound, scroll to initial media $key at position $foundIndex")
                    } else if (item is MediaContainer) {
                        Log.println(Log.WARN,
                            TaskUtils.galleryTag(fragment.logTag),
                            "onInitialMediaFound, scroll to group media ${item.getKey()} " +
                            "contains initial media $key at position $foundIndex")
                    }
                    pager.setCurrentItem(foundIndex, false)
                } else {
                    Log.println(Log.ERROR,
                        TaskUtils.galleryTag(fragment.logTag),
                        "onInitialMediaFound, initial media $key not found")
                }
            }
            // ------------------------------------------------------------------ kind 3
            3 -> {
                val fragment = target as MediaGridFragment<*>
                // Scrolling happens only when skipScrollToTop is off and the list has at least one
                // item.
                if (!fragment.skipScrollToTop &&
                    !(payload as MediaList).items.isEmpty()) {
                    // A null view at this index is skipped silently.
                    val rv = fragment.mediaListViews[index]
                    rv?.scrollToPosition(0)
                }
            }
            // ------------------------------------------------------------------ kind 4
            4 -> {
                @Suppress("UNCHECKED_CAST")
                val set = target as CopyOnWriteArraySet<ListenerEntry>
                // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed
                // during the callbacks do not disturb this loop.
                for (entry in set) {
                    // Released entries are skipped; for each other entry, index is recorded in
                    // flags unless it is -1, and notified is set before the action runs.
                    if (!entry.released) {
                        if (index != -1) entry.flags.add(index)
                        entry.notified = true
                        (payload as ListenerAction).invoke(entry.listener)
                    }
                }
            }
            // ------------------------------------------------------------------ kind 5
            5 -> {
                // index and the IOException, which may be null, are passed unchanged to the
                // holder's listener.
                val holder = target as ErrorHolder<*>
                (holder.listener as ErrorListener<Any?>)
                    .onError(index, payload as IOException?)
            }
            // ------------------------------------------------------------------ kind else (6+)
            else -> {
                val fragment = target as BiometricFragment
                val vm = fragment.w0
                // The array is created on first use, and the text is then stored under index,
                // replacing any earlier value for that key.
                if (vm.A == null) {
                    vm.A = SparseMessageArray()
                }
                vm.A!!.put(index, payload as CharSequence?)
            }
        }
    }
}
