package com.taltato.gallery.fragment

import app.media2.MediaKey
import app.property.PropertyKey
import app.task.CancellationSource
import com.taltato.gallery.lifecycle.MediaViewModel
import java.util.HashSet

// MediaFragment runs the copy and move batches and cancels the running media operations of its
// view-model. It names the view-model's operation state as below; each name reads and writes the
// field that MediaViewModel and its completion callbacks (ViewCountUpdater,
// TransferCompleteCallback, MediaHiddenCallback) use for that operation.

/** Keys of the media still being copied (the set TransferCompleteCallback kind 0 clears). */
@Suppress("UNCHECKED_CAST")
var MediaViewModel.copyingMediaKeys: HashSet<MediaKey>?
    get() = pendingCopyKeys as HashSet<MediaKey>?
    set(value) {
        // The getter's cast is unchecked. With erased generics, a set of other elements passes it
        // and fails only where an element is read as a MediaKey.
        pendingCopyKeys = value
    }

/** Cancels the running copy batch. */
var MediaViewModel.copyCancellationToken: CancellationSource?
    get() = copyToken
    set(value) {
        copyToken = value
    }

/** Keys of the media still being moved (the set the move completion clears). */
@Suppress("UNCHECKED_CAST")
var MediaViewModel.movingMediaKeys: HashSet<MediaKey>?
    get() = pendingFavoriteKeys as HashSet<MediaKey>?
    set(value) {
        // The field is shared with the move completion, so a value stored here is what that
        // completion clears.
        pendingFavoriteKeys = value
    }

/** Cancels the running move batch; TransferCompleteCallback's move kind resets this field. */
var MediaViewModel.movingCancellationToken: CancellationSource?
    get() = favoriteToken
    set(value) {
        // Writing null here is how the move completion resets the token.
        favoriteToken = value
    }

/** Cancels the running deletion. */
val MediaViewModel.deletionCancellationToken: CancellationSource?
    get() = deleteToken

/** Cancels the running restoration from the trash. */
val MediaViewModel.restorationCancellationToken: CancellationSource?
    get() = restoreToken

/** Cancels the running hide or unhide. */
val MediaViewModel.settingHiddenCancellationToken: CancellationSource?
    get() = hideToken

/**
 * Asks the running operation flagged by [operationProperty] to stop: raises
 * [cancellingProperty] and cancels [token] (MediaViewModel.startMediaOperation).
 */
fun MediaViewModel.cancelOperation(
    logMessage: String,
    operationProperty: PropertyKey<*>,
    cancellingProperty: PropertyKey<*>,
    token: CancellationSource?,
): Boolean = startMediaOperation(logMessage, operationProperty, cancellingProperty, token)

/** The media of [mediaKey] in the view-model's media manager (MediaViewModel.findMedia). */
fun MediaViewModel.findMediaInfo(mediaKey: MediaKey): app.media2.MediaInfo2? = findMedia(mediaKey)

// The selection calls of the grid's drag selection under its names (SelectableMediaListViewModel).
fun com.taltato.gallery.lifecycle.SelectableMediaListViewModel.isSelected(mediaKey: MediaKey): Boolean =
    isMediaSelected(mediaKey)

/**
 * A move of the media starts: selection mode is left first (exitSelectionMode), as a copy does,
 * since the moved media leave the list.
 */
fun com.taltato.gallery.lifecycle.SelectableMediaListViewModel.beginSelectionChange() {
    exitSelectionMode()
}

fun com.taltato.gallery.lifecycle.SelectableMediaListViewModel.select(mediaKey: MediaKey) {
    selectMedia(mediaKey)
}

fun com.taltato.gallery.lifecycle.SelectableMediaListViewModel.unselect(mediaKey: MediaKey) {
    deselectMedia(mediaKey)
}

// A grid display list (MediaGridState) under the names the sticky header reads.

/** Group headers by group start time. */
val app.gallery.filter.MediaGridState.groupKeys: android.util.LongSparseArray<*>
    get() = mediaSetIndex

/** The section headers by group start time (MediaGridViewModel keeps them in mediaIndex). */
@Suppress("UNCHECKED_CAST")
val app.gallery.filter.MediaGridState.sections: android.util.LongSparseArray<app.gallery.filter.MediaSectionHeader>
    get() = mediaIndex as android.util.LongSparseArray<app.gallery.filter.MediaSectionHeader>

/** Start of the group (day, month or year) that a sort time falls in. */
fun app.gallery.filter.MediaGridState.groupKeySelector(time: Long): Long =
    (groupTimestampFunction.invoke(time) as Number).toLong()

/** The sort time of a media in this list. */
fun app.gallery.filter.MediaGridState.timestampSelector(media: app.media2.MediaInfo2): Long =
    (sectionFactory.invoke(media) as Number).toLong()

