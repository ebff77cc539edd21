/*
 * Keeps a filmstrip display list in step with a source cursor, hiding media whose deletion or
 * restoration is under way. It also tracks the current item and derives that item's info,
 * capability flags and addresses from it. setSourceList and RESET events rebuild the list from
 * scratch, and onError patches it for each cursor change. The delete and restore callbacks hide
 * media when the operation starts and put it back when the operation fails. deletingMediaKeys,
 * restoringMediaKeys and displayedMediaKeys are shared by all of these paths and shift cursor
 * indices to display indices. A change of position loads the item at that position and recomputes
 * flags, and a change of current info starts an address lookup. A separate search moves the
 * position to the initial media once its key and info are known and posts initialMediaFound.
 */
package com.taltato.gallery.lifecycle

import android.util.Log
import app.collection.ChangeAwareList
import app.collection.EmptyObservableList
import app.collection.ItemChange
import android.location.Address
import app.collection.ListChange
import app.collection.LogConfig
import app.collection.TaskUtils as LogUtils
import app.collection.PlainList
import app.collection.ValidatedList
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.location.LocationManagerImpl
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.media.MediaStoreMediaSource
import com.taltato.gallery.media.MutableMediaSource
import app.core.LazyComponent
import app.event.AppPrefs
import app.util.AppInstanceHelper
import app.gallery.filter.MediaListUtils
import app.util.MediaOperations
import com.taltato.gallery.media.MediaSources
import app.util.MediaUtils
import app.gallery.filter.MediaKeyPosition
import app.location.LocationManager
import app.media2.MediaContainer
import app.media2.MediaInfo2
import app.media2.ReadOnlyList
import app.media2.MediaKey
import app.media2.MediaTaskListener
import app.core.verifyAccess
import app.media2.MediaThumbnailCache
import app.protobuf.ObjectPools
import app.property.PropertyKey
import app.task.CancellationSource
import app.task.Task
import app.task.ScheduledRunnable
import java.util.HashSet
import java.util.Stack
import kotlin.math.max
import kotlin.math.min

/**
 * View model for viewer and editor.
 */
abstract class FilmstripViewModel
/**
 * Initialize new FilmstripViewModel instance.
 */
constructor() : SelectableMediaListViewModel(0) {
    // Keys shared by all instances, each given a class, a name, a default value and a number whose
    // meaning belongs to PropertyKey. The defaults are -1 for the position, null for keys and
    // info, false for every capability, and empty lists for the addresses and the display list.
    // The stack of reusable cancellation sources declared below is also shared by every instance.
    companion object {
        /**
         * Event that initial media is found.
         */
        @JvmField
        val initialMediaFound = AppPrefs(FilmstripViewModel::class.java, "InitialMediaFound")

        /**
         * Property for whether ability of attaching current media is available or not.
         */
        @JvmField
        val canAttachCurrentMedia: PropertyKey<Boolean> = PropertyKey(FilmstripViewModel::class.java, "CanAttachCurrentMedia", false, 48)

        /**
         * Property for whether ability of copying current media is available or not.
         */
        @JvmField
        val canCopyCurrentMedia: PropertyKey<Boolean> = PropertyKey(FilmstripViewModel::class.java, "CanCopyCurrentMedia", false, 48)

        /**
         * Property for whether ability of deleting current media is available or not.
         */
        @JvmField
        val canDeleteCurrentMedia: PropertyKey<Boolean> = PropertyKey(FilmstripViewModel::class.java, "CanDeleteCurrentMedia", false, 48)

        /**
         * Property for whether ability of editing current image is available or not.
         */
        @JvmField
        val canEditCurrentMedia: PropertyKey<Boolean> = PropertyKey(FilmstripViewModel::class.java, "CanEditCurrentMedia", false, 48)

        /**
         * Property for whether ability of moving current media is available or not.
         */
        @JvmField
        val canMoveCurrentMedia: PropertyKey<Boolean> = PropertyKey(FilmstripViewModel::class.java, "CanMoveCurrentMedia", false, 48)

        /**
         * Property for whether ability of renaming current media is available or not.
         */
        @JvmField
        val canRenameCurrentMedia: PropertyKey<Boolean> = PropertyKey(FilmstripViewModel::class.java, "CanRenameCurrentMedia", false, 48)

        /**
         * Property for whether ability of setting favorite on current media is available or not.
         */
        @JvmField
        val canSetFavoriteOnCurrentMedia: PropertyKey<Boolean> = PropertyKey(FilmstripViewModel::class.java, "CanSetFavoriteOnCurrentMedia", false, 48)

        /**
         * Property for whether ability of showing details of current media is available or not.
         */
        @JvmField
        val canShowDetailsOnCurrentMedia: PropertyKey<Boolean> = PropertyKey(FilmstripViewModel::class.java, "CanShowDetailsOnCurrentMedia", false, 48)

        /**
         * Property for whether ability of restoring current media is available or not.
         */
        @JvmField
        val canRestoreCurrentMedia: PropertyKey<Boolean> = PropertyKey(FilmstripViewModel::class.java, "CanRestoreCurrentMedia", false, 48)

        /**
         * Property for whether ability of sharing current media is available or not.
         */
        @JvmField
        val canShareCurrentMedia: PropertyKey<Boolean> = PropertyKey(FilmstripViewModel::class.java, "CanShareCurrentMedia", false, 48)

        /**
         * Property for whether ability of toggling hidden property of media is available or not.
         */
        @JvmField
        val canToggleHiddenOnCurrentMedia: PropertyKey<Boolean> = PropertyKey(FilmstripViewModel::class.java, "CanToggleHiddenOnCurrentMedia", false, 48)

        /**
         * Property for list of addresses related to current media.
         */
        @JvmField
        val currentMediaAddresses: PropertyKey<List<Address>> = PropertyKey(FilmstripViewModel::class.java, "CurrentMediaAddresses", emptyList(), 48)

        /**
         * Property for information of current media.
         */
        @JvmField
        val currentMediaInfo: PropertyKey<MediaInfo2?> = PropertyKey(FilmstripViewModel::class.java, "CurrentMediaInfo", null, 48)

        /**
         * Property for key of current media.
         */
        @JvmField
        val currentMediaKey: PropertyKey<MediaKey?> = PropertyKey(FilmstripViewModel::class.java, "CurrentMediaKey", null, 56)

        /**
         * Property for position of current media.
         */
        @JvmField
        val currentMediaPosition: PropertyKey<Int> = PropertyKey(FilmstripViewModel::class.java, "CurrentMediaPosition", -1, 56)

        /**
         * Property for list of information of media for display.
         */
        @JvmField
        val displayMediaList: PropertyKey<ChangeAwareList<MediaInfo2>> = PropertyKey(FilmstripViewModel::class.java, "DisplayMediaList", EmptyObservableList() as ChangeAwareList<MediaInfo2>, 48)

        /**
         * Property for key of initial media.
         */
        @JvmField
        val initialMediaKey: PropertyKey<MediaKey?> = PropertyKey(FilmstripViewModel::class.java, "InitialMediaKey", null, 56)

        /**
         * Property for count of media.
         */
        @JvmField
        val mediaCount: PropertyKey<Int> = PropertyKey(FilmstripViewModel::class.java, "MediaCount", 0, 48)

        // Static fields.
        private val reusableAddressTasks = Stack<CancellationSource>()

        // The same properties under the names that other callers use.
        @JvmField
        val currentMedia: PropertyKey<MediaInfo2?> = currentMediaInfo
        /**
         * currentMedia, currentMediaInfoProperty and CURRENT_MEDIA_INDEX are the same key objects,
         * so every == check in this class treats them exactly like currentMediaInfo and
         * currentMediaPosition.
         */
        @JvmField
        val currentMediaInfoProperty: PropertyKey<MediaInfo2?> = currentMediaInfo
        @JvmField
        val CURRENT_MEDIA_INDEX: PropertyKey<Int> = currentMediaPosition
    }


    // Fields.
    private var hideDelayTask: ScheduledRunnable? = null
    // Info for the media named by initialMediaKey. It is reset to null whenever that key changes
    // and filled from the media manager or by the async lookup. findInitialMedia returns false
    // while it is null.
    var initialMedia: MediaInfo2? = null
    // When true, findInitialMedia returns true at once and the ADDED branch of onError skips its
    // search. It becomes true after a match or when the initial key is cleared, and false again
    // when a non-null key is set.
    @JvmField
    var initialMediaSearchPending: Boolean = false
    // Lets a change of initial key cancel the lookup started for the previous key.
    private var initialMediaTask: CancellationSource? = null

    // Private fields.
    private val deletingMediaKeys = HashSet<MediaKey>()
    // Resolved when updateCurrentMediaAddresses reads it, and cast to LocationManagerImpl there.
    private val locationManagerLazy = LazyComponent(LocationManager::class.java, false, null)
    // Display list built over the cursor, null until a source cursor is set and again after it is
    // cleared. Positions index its items, not the cursor, so it can be shorter than the cursor
    // while deletions or restorations are pending.
    @JvmField
    var mediaList: ValidatedList<MediaInfo2>? = null
    // Keys now present in mediaList. REMOVING counts only keys it can take out of this set, so
    // media already hidden when its deletion started is not removed a second time.
    private val displayedMediaKeys = HashSet<MediaKey>()
    // Keys whose restoration has started but not completed. Like the deleting keys, they are kept
    // out of mediaList and shift every cursor-to-display index computation.
    private val restoringMediaKeys = HashSet<MediaKey>()

    // Temporary objects.
    private val currentMediaAddressList = PlainList<Address>(0, 0) // Only used in updateCurrentMediaAddresses().
    // Built with the value 268,435,456. It is cleared 1500 ms after deactivation and on onCleared,
    // and entries are evicted one key at a time in the REMOVING branch.
    @JvmField
    val thumbnailCache = MediaThumbnailCache(1024 * 1024 * 256L)

    /** The thumbnail cache under the name that other callers use. */
    val mediaLoadQueue: MediaThumbnailCache
        get() = thumbnailCache


    // Re-runs the address lookup whenever the application's locale property changes, registering
    // the binding through addSubscription.
    init {
        addSubscription(AppInstanceHelper.getApplication().bindProperty(GalleryApplication.localeProperty) { _, _, _, _ -> updateCurrentMediaAddresses() })
    }


    // Cancels a pending delayed cache clear, so returning within 1500 ms keeps the thumbnails.
    override fun onActivate() {
        this.hideDelayTask?.cancel()
    }


    // On deactivation, schedules the thumbnail cache clear 1500 ms later. The runnable is created
    // once and reused on later deactivations.
    override fun onActivationChanged(activating: Boolean) {
        if (!activating) {
            if (this.hideDelayTask == null)
                this.hideDelayTask = ScheduledRunnable { this.thumbnailCache.clear() }
            this.hideDelayTask!!.postIfAbsent(1500L)
        }
    }


    // Drops the delayed clear, clears the cache right away, then lets the superclass finish.
    override fun onCleared() {
        this.hideDelayTask?.cancel()
        this.thumbnailCache.clear()
        super.onCleared()
    }

    // verifyAccess runs first, so callers must meet its rules. Passing the same cursor instance
    // again does nothing. Any other value, including null, rebuilds the display list, and a new
    // non-null cursor also drops the pending deletion and restoration keys.
    final override fun setSourceList(value: ReadOnlyList?) {
            verifyAccess()
            if (this.mediaSetCursor !== value) {
                super.setSourceList(value)
                rebuildMediaList()
            }
        }


    // Patches mediaList to follow a change event on the cursor. Cursor indices are shifted by
    // minus one for each media pending deletion or restoration that sits before the change
    // position, because those items are missing from mediaList. Example: with deleting keys at
    // cursor indices 2 and 5, an item added at cursor index 7 goes to display index 5. mediaCount
    // is refreshed on every path except when mediaList is null or REPLACING finds no cursor.
    override fun onError(event: ListChange) {
        // Super.
        super.onError(event)

        // Reset system media list.
        val mediaList = this.mediaList ?: return

        val changeType = event.type
        // Local aliases of the shared key sets, so changes made through them change the fields.
        val displayedMediaKeys = this.displayedMediaKeys
        val deletingMediaIds = this.deletingMediaKeys
        val restoringMediaIds = this.restoringMediaKeys
        val displayMediaList = mediaList.items
        // ADDED, REPLACING and REPLACED read newIndex as the cursor position of the first affected
        // item; MOVED and REMOVING read oldIndex instead.
        val position = event.newIndex
        val count = event.count

        when (changeType) {
            // Inserts items from the cursor unless their key is pending deletion or restoration.
            // addedMediaCount ends up as the number actually inserted.
            ItemChange.ADDED -> {
                val cursor = this.mediaSetCursor!!
                var addedMediaCount = count
                var insertionOffset = 0

                // Find insertion offset.  Insertion offset should be computed according to deleting/restoring media.
                for (id in deletingMediaIds) {
                    val index = MediaListUtils.indexOfMedia(cursor, id)
                    if (index >= 0 && index < position)
                        --insertionOffset
                }
                for (id in restoringMediaIds) {
                    val index = MediaListUtils.indexOfMedia(cursor, id)
                    if (index >= 0 && index < position)
                        --insertionOffset
                }

                // Add media.
                if (count == 1) {
                    val addedMedia = cursor[position]
                    if (!deletingMediaIds.contains(addedMedia.key) && !restoringMediaIds.contains(addedMedia.key)) {
                        mediaList.add(position + insertionOffset, addedMedia)
                        displayedMediaKeys += addedMedia.key
                    } else {
                        addedMediaCount--
                        Log.println(Log.WARN, LogUtils.formatTag(logTag), "onMediaInfoListChanged, ignore adding media ${addedMedia.key} during deletion")
                    }
                } else {
                    // index advances only for accepted items, so they stay contiguous after the
                    // first display slot. Example: position 4, offset -1 and three items with the
                    // second one pending deletion put the first at display 3 and the third at
                    // display 4.
                    var index = 0
                    for (addedMedia in cursor.subList(position, position + count)) {
                        if (!deletingMediaIds.contains(addedMedia.key) && !restoringMediaIds.contains(addedMedia.key)) {
                            mediaList.add(position + index + insertionOffset, addedMedia)
                            displayedMediaKeys += addedMedia.key
                            index++
                        } else {
                            addedMediaCount--
                            Log.println(Log.WARN, LogUtils.formatTag(logTag), "onMediaInfoListChanged, ignore adding media ${addedMedia.key} during deletion")
                        }
                    }
                }

                // If the initial media lies in the inserted range, findInitialMedia has already
                // moved the position, so only the count is updated. Otherwise an unset position
                // becomes 0, and an insert at or before the current item shifts it by the number
                // inserted: current 6 with two items inserted at display 3 gives 8.
                if (addedMediaCount > 0) {
                    // Find initial media.
                    if (!initialMediaSearchPending && findInitialMedia(position + insertionOffset, position + insertionOffset + addedMediaCount)) {
                        setProperty(mediaCount, displayMediaList.size)
                        return
                    }

                    // Update current media position.
                    val currentMediaPosition = getProperty(FilmstripViewModel.currentMediaPosition)
                    if (currentMediaPosition < 0)
                        setProperty(FilmstripViewModel.currentMediaPosition, 0)
                    else if (position + insertionOffset <= currentMediaPosition)
                        setProperty(FilmstripViewModel.currentMediaPosition, currentMediaPosition + addedMediaCount)
                }
            }
            // Moves one item with no offset, so oldIndex and newIndex are used directly as display
            // indices. The current position follows the item only when it was the one moved.
            ItemChange.MOVED -> {
                val oldIndex = event.oldIndex
                val newIndex = event.newIndex
                mediaList.add(newIndex, mediaList.removeAt(oldIndex))
                if (getProperty(FilmstripViewModel.currentMediaPosition) == oldIndex)
                    setProperty(FilmstripViewModel.currentMediaPosition, newIndex)
            }
            // Reads cursor[index] across the removed range, so the cursor must still hold those
            // items when this event arrives. Their thumbnails are evicted first.
            ItemChange.REMOVING -> {
                val cursor = this.mediaSetCursor!!
                val removePosition = event.oldIndex
                var removeCount = event.count
                val removeEnd = removePosition + removeCount
                for (index in removePosition until removeEnd)
                    this.thumbnailCache.remove(cursor[index].key)
                var removalOffset = 0

                // Find removal offset.  Removal offset should be computed according to deleting/restoring media.
                for (id in deletingMediaIds) {
                    val index = MediaListUtils.indexOfMedia(cursor, id)
                    if (index >= 0 && index < removePosition)
                        --removalOffset
                }
                for (id in restoringMediaIds) {
                    val index = MediaListUtils.indexOfMedia(cursor, id)
                    if (index >= 0 && index < removePosition)
                        --removalOffset
                }

                // Remove from list.
                if (displayMediaList.size < removeCount)
                    setProperty(FilmstripViewModel.currentMediaPosition, -1)
                // Only keys still found in displayedMediaKeys count. Example: removing 3 items,
                // one of which was hidden when its deletion started, removes 2 display rows.
                for (index in removePosition until removeEnd)
                    if (!displayedMediaKeys.remove(cursor[index].key))
                        removeCount--
                if (removeCount > 0) {
                    val currentMediaPosition = getProperty(FilmstripViewModel.currentMediaPosition)
                    val displayPosition = removePosition + removalOffset
                    mediaList.removeRange(displayPosition, displayPosition + removeCount)

                    // Adjust current media position.
                    if (currentMediaPosition >= 0 && displayPosition <= currentMediaPosition) {
                        if (!displayMediaList.isEmpty()) {
                            setPropertyValue(FilmstripViewModel.currentMediaPosition, max(0, currentMediaPosition - removeCount))
                        } else {
                            Log.println(Log.WARN, LogUtils.formatTag(logTag), "onMediaInfoListChanged, all media removed")
                            setPropertyValue(FilmstripViewModel.currentMediaPosition, -1)
                        }
                    }

                    // Update current media.
                    val newMediaPosition = getProperty(FilmstripViewModel.currentMediaPosition)
                    if (newMediaPosition >= 0 && newMediaPosition < displayMediaList.size)
                        updateCurrentMediaCapabilities(displayMediaList[newMediaPosition] as MediaInfo2)
                    else
                        updateCurrentMediaCapabilities(null)
                }
            }
            // Forgets the outgoing keys so REPLACED can add the incoming ones, and leaves keys
            // pending deletion or restoration alone. With no cursor it returns from onError before
            // mediaCount is refreshed.
            ItemChange.REPLACING -> {
                val cursor = this.mediaSetCursor ?: return
                for (index in position until position + count) {
                    val mediaId = cursor[index].key
                    if (!deletingMediaIds.contains(mediaId) && !restoringMediaIds.contains(mediaId))
                        displayedMediaKeys.remove(mediaId)
                }
            }
            // Writes each incoming item at its display index and skips keys pending deletion or
            // restoration. If the written slot is the current position, flags are recomputed from
            // the new info. The range is then searched for the initial media.
            ItemChange.REPLACED -> {
                val cursor = this.mediaSetCursor!!

                // Find replacement offset.  Replacement offset should be computed according to deleting/restoring media.
                var replacementOffset = 0
                for (id in deletingMediaIds) {
                    val index = MediaListUtils.indexOfMedia(cursor, id)
                    if (index >= 0 && index < position)
                        --replacementOffset
                }
                for (id in restoringMediaIds) {
                    val index = MediaListUtils.indexOfMedia(cursor, id)
                    if (index >= 0 && index < position)
                        --replacementOffset
                }

                // Replace media in list.
                val currentMediaPosition = getProperty(FilmstripViewModel.currentMediaPosition)
                for (index in position until position + count) {
                    val mediaInfo = cursor[index]
                    val mediaId = mediaInfo.key
                    if (deletingMediaIds.contains(mediaId) || restoringMediaIds.contains(mediaId)) {
                        Log.println(Log.WARN, LogUtils.formatTag(logTag), "onMediaInfoListChanged, ignore replacing media $mediaId during deletion")
                        continue
                    }
                    mediaList[index + replacementOffset] = mediaInfo
                    if (LogConfig.verboseEnabled)
                        Log.println(Log.VERBOSE, LogUtils.formatTag(logTag), "media ${mediaInfo.key} replaced at position ${index + replacementOffset}")
                    displayedMediaKeys.add(mediaId)

                    // Check if media is currently displayed.
                    if (index + replacementOffset != currentMediaPosition)
                        continue

                    // Update based on new information of current media.
                    updateCurrentMediaCapabilities(mediaInfo)
                }

                // Find initial media.
                findInitialMedia(position + replacementOffset, position + replacementOffset + count)
            }
            // A reset discards the incremental state and rebuilds everything from the cursor.
            ItemChange.RESET -> {
                rebuildMediaList()
            }
            else -> {
            }
        }
        setProperty(mediaCount, displayMediaList.size)
    }


    // The key is recorded even when nothing is removed, so later change events skip it and offset
    // around it. The cursor index is used as the display index, and the item is removed only when
    // mediaList holds that same key there.
    final override fun onMediaDeleteStarted(id: MediaKey) {
        // Remove media from system media list first.
        this.deletingMediaKeys += id
        val mediaList = this.mediaList ?: return
        val cursor = this.mediaSetCursor
        val mediaIndex = if (cursor != null) MediaListUtils.indexOfMedia(cursor, id) else -1
        if (mediaIndex < 0 || mediaIndex >= mediaList.items.size)
            return

        val systemMedia = mediaList.items[mediaIndex] as? MediaInfo2
        if (systemMedia?.key == id) {
            Log.println(Log.DEBUG, LogUtils.formatTag(logTag), "onMediaDeletionStarted, remove media $id from media list first at position $mediaIndex")
            var currentMediaPosition = getProperty(FilmstripViewModel.currentMediaPosition)
            mediaList.removeAt(mediaIndex)
            this.displayedMediaKeys.remove(id)
            // Removing an item before the current one moves the position back by one. Removing the
            // current item itself leaves the position number unchanged.
            if (mediaIndex < currentMediaPosition) {
                currentMediaPosition--
                this.setProperty(FilmstripViewModel.currentMediaPosition, currentMediaPosition)
            }
        }
    }


    // The key leaves deletingMediaKeys before displayIndexOf runs, so the key no longer offsets
    // its own index. On success nothing else happens. On failure the item is reinserted from the
    // cursor.
    final override fun onMediaDeletionCompleted(id: MediaKey, success: Boolean) {
        // Add media back if deletion is failed.
        this.deletingMediaKeys.remove(id)
        if (success)
            return
        val mediaList = this.mediaList ?: return
        val cursor = this.mediaSetCursor ?: return
        val mediaIndex = MediaListUtils.indexOfMedia(cursor, id)
        if (mediaIndex < 0)
            return

        Log.println(Log.WARN, LogUtils.formatTag(logTag), "onMediaDeletionCompleted, add media $id back to media list at position $mediaIndex")
        var currentMediaPosition = getProperty(FilmstripViewModel.currentMediaPosition)
        val systemMedia = cursor[mediaIndex]
        // The media is inserted at its display position. The current position moves forward when
        // that position is at or before it.
        val displayIndex = min(displayIndexOf(mediaIndex), mediaList.items.size)
        // min keeps the index inside mediaList. Example: cursor index 6 with one other deleting
        // key at cursor 2 gives display 5, and a current position of 5 then becomes 6.
        mediaList.add(displayIndex, systemMedia)
        this.displayedMediaKeys += systemMedia.key
        if (displayIndex <= currentMediaPosition)
            setProperty(FilmstripViewModel.currentMediaPosition, ++currentMediaPosition)
    }

    // Works like onMediaDeletionCompleted for the restoring set. On failure the media reappears at
    // its display index, and the current position moves forward when it is at or after that index.
    final override fun onMediaRestorationCompleted(key: MediaKey, success: Boolean) {
        // Add media back if restoration is failed.
        this.restoringMediaKeys.remove(key)
        if (success)
            return
        val mediaList = this.mediaList ?: return
        val cursor = this.mediaSetCursor ?: return
        val mediaIndex = MediaListUtils.indexOfMedia(cursor, key)
        if (mediaIndex < 0)
            return

        Log.println(Log.WARN, LogUtils.formatTag(logTag), "onMediaRestorationCompleted, add media $key back to media list at position $mediaIndex")
        var currentMediaPosition = getProperty(FilmstripViewModel.currentMediaPosition)
        val systemMedia = cursor[mediaIndex]
        val displayIndex = min(displayIndexOf(mediaIndex), mediaList.items.size)
        mediaList.add(displayIndex, systemMedia)
        this.displayedMediaKeys += systemMedia.key
        if (displayIndex <= currentMediaPosition)
            setProperty(FilmstripViewModel.currentMediaPosition, ++currentMediaPosition)
    }

    // Works like onMediaDeleteStarted for restorations: it records the key, then removes the item
    // only when mediaList holds that key at its cursor index.
    final override fun onMediaRestoreStarted(key: MediaKey) {
        // Remove media from system media list first.
        this.restoringMediaKeys += key
        val mediaList = this.mediaList ?: return
        val cursor = this.mediaSetCursor
        val mediaIndex = if (cursor != null) MediaListUtils.indexOfMedia(cursor, key) else -1
        if (mediaIndex < 0 || mediaIndex >= mediaList.items.size)
            return

        val systemMedia = mediaList.items[mediaIndex] as? MediaInfo2
        if (systemMedia?.key == key) {
            Log.println(Log.DEBUG, LogUtils.formatTag(logTag), "onMediaRestorationStarted, remove media $key from media list first at position $mediaIndex")
            var currentMediaPosition = getProperty(FilmstripViewModel.currentMediaPosition)
            mediaList.removeAt(mediaIndex)
            this.displayedMediaKeys.remove(key)
            if (mediaIndex < currentMediaPosition) {
                currentMediaPosition--
                this.setProperty(FilmstripViewModel.currentMediaPosition, currentMediaPosition)
            }
        }
    }

    // Converts a cursor index to a display index by skipping media pending deletion or restoration.
    private fun displayIndexOf(cursorIndex: Int): Int {
        // Without a cursor the index comes back unchanged. Example: cursor index 4 with pending
        // keys at cursor 1 and 7 gives 3, because only the key before it counts.
        val cursor = this.mediaSetCursor ?: return cursorIndex
        var offset = 0
        for (id in this.deletingMediaKeys) {
            val index = MediaListUtils.indexOfMedia(cursor, id)
            if (index >= 0 && index < cursorIndex)
                --offset
        }
        for (id in this.restoringMediaKeys) {
            val index = MediaListUtils.indexOfMedia(cursor, id)
            if (index >= 0 && index < cursorIndex)
                --offset
        }
        return cursorIndex + offset
    }

    /**
     * Called to check for matching of initial media.
     */
    fun findInitialMedia(startPosition: Int, endPosition: Int): Boolean {
        // A settled search reports true, so callers treat it as found and skip their own position
        // updates.
        if (this.initialMediaSearchPending)
            return true

        // Needs the key, its info and a display list; while any is missing it returns false,
        // meaning keep waiting.
        val initialMediaKey = this.getProperty(initialMediaKey) ?: return false
        val initialMedia = this.initialMedia ?: return false
        val initialMediaTags = initialMedia.tags
        val displayMediaList = this.mediaList?.items ?: return false
        // The range is clamped to the display list, so callers may pass cursor-based ranges such
        // as 0 until cursor.size.
        for (index in max(0, startPosition) until min(displayMediaList.size, endPosition)) {
            val media = displayMediaList[index] as? MediaInfo2 ?: continue
            if (media.key == initialMediaKey) {
                Log.println(Log.WARN, LogUtils.formatTag(logTag), "findInitialMedia, initial media $initialMediaKey found at position $index")
            } else {
                // An item with another key still matches when it is a MediaContainer, its key
                // appears in the initial media's tags, and one of its children has the initial
                // key; the group's position is then used.
                if (initialMediaTags.isEmpty() || !initialMediaTags.contains(media.key) || media !is MediaContainer)
                    continue
                media.children.firstOrNull { it.key == initialMediaKey } ?: continue
                Log.println(Log.WARN, LogUtils.formatTag(logTag), "findInitialMedia, group media ${media.key} contains initial media $initialMediaKey found at position $index")
            }
            // The first match settles the search. The position jumps to the match, and
            // initialMediaFound carries the key and the display index.
            this.initialMediaSearchPending = true
            this.setPropertyValue(FilmstripViewModel.currentMediaPosition, index)
            this.postEvent(initialMediaFound, MediaKeyPosition(initialMediaKey, index))
            return true
        }
        return false
    }


    // displayMediaList is not stored as a value. It resolves to the live mediaList or, when there
    // is none, to the key's empty default.
    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(property: PropertyKey<T>): T {
        return if (property == displayMediaList)
            (this.mediaList ?: displayMediaList.defaultValue) as T
        else super.getProperty(property)
    }


    // A write to currentMediaKey becomes a write of currentMediaPosition: null gives -1, a key
    // gives its cursor index, and with no cursor the write is dropped. Position writes are
    // clamped: values below -1 or an empty list give -1, and larger values are capped at the list
    // size, so 9 on 4 items becomes 4. Writes through super skip both rules.
    @Suppress("UNCHECKED_CAST")
    override fun setPropertyValue(property: PropertyKey<*>?, value: Any?) {
        if (property == currentMediaKey) {
            // The key is mapped to the position of media.
            if (value == null) {
                super.setPropertyValue(currentMediaPosition, -1)
                return
            }
            val cursor = this.mediaSetCursor ?: return
            super.setPropertyValue(currentMediaPosition, MediaListUtils.indexOfMedia(cursor, value as MediaKey))
            return
        }
        if (property == currentMediaPosition) {
            val list = getProperty(displayMediaList)
            val position = value as Int
            super.setPropertyValue(property, (if (position >= -1 && !list.isEmpty()) min(position, list.size) else -1))
            return
        }
        super.setPropertyValue(property, value)
    }


    // Logs changes of current info and position and restarts the initial-media lookup when its key
    // changes. After the superclass has handled the change, it derives dependent state: new info
    // updates attach and addresses, and a new position loads the item and recomputes flags.
    override fun onPropertyChanged(property: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        // Check for media position change.
        if (property == currentMediaInfo) {
            LogUtils.logPropertyChange(logTag, property, (oldValue as? MediaInfo2)?.key, (newValue as? MediaInfo2)?.key)
        } else if (property == currentMediaPosition) {
            LogUtils.logPropertyChange(logTag, property, oldValue, newValue)
        } else if (property == initialMediaKey) {
            // Any change of key cancels the previous lookup and forgets its info. The listener
            // below also compares keys, so a late result for an old key is dropped.
            this.initialMediaTask?.cancel()
            this.initialMediaTask = null
            this.initialMedia = null

            // Get media information.
            val mediaKey = newValue as? MediaKey
            // Clearing the key settles the search, so findInitialMedia stops trying.
            if (mediaKey == null) {
                if (LogConfig.verboseEnabled) Log.println(Log.VERBOSE, LogUtils.formatTag(logTag), "onPropertyChanged, clear initial media")
                this.initialMediaSearchPending = true
            } else {
                this.initialMediaSearchPending = false
                // Info found here lets the search run at once over the whole display list.
                // Otherwise an async lookup starts, and its completion runs the search only if the
                // key is still the same.
                this.initialMedia = (this.mediaManager as MediaManagerImpl).getMediaInfo(mediaKey)
                if (this.initialMedia == null) {
                    Log.println(Log.WARN, LogUtils.formatTag(logTag), "onPropertyChanged, start getting information of initial media $mediaKey")
                    this.initialMediaTask = CancellationSource()
                    MediaOperations.getMediaInfo(mediaManager, mediaKey, this.initialMediaTask!!, 0)
                            .addCompletedListener { task ->
                                // Check required media.
                                if (this.getProperty(initialMediaKey) != mediaKey)
                                    return@addCompletedListener
                                val mediaInfo = task.result as MediaInfo2? ?: return@addCompletedListener
                                this.initialMedia = mediaInfo

                                // Filter media.
                                val displayMediaList = this@FilmstripViewModel.mediaList ?: return@addCompletedListener
                                this.findInitialMedia(0, displayMediaList.size)
                            }
                } else this.findInitialMedia(0, this.mediaList?.items?.size ?: 0)

                // Still false means no match yet; a later ADDED or REPLACED event or a rebuild can
                // still find it.
                if (!this.initialMediaSearchPending)
                    Log.println(Log.WARN, LogUtils.formatTag(logTag), "onPropertyChanged, start waiting for initial media $newValue")
            }
        }
        super.onPropertyChanged(property, oldValue, newValue)

        // Update current media.
        if (property == currentMediaInfo) {
            // Attach follows editability of the new info and is false for null. It is set here
            // rather than in updateCurrentMediaCapabilities, so it changes with every info change.
            this.setProperty(canAttachCurrentMedia, (newValue as? MediaInfo2)?.let { MediaUtils.isEditable(it) } ?: false)
            this.updateCurrentMediaAddresses()
        } else if (property == currentMediaPosition) {
            // Positions outside mediaList's items, including -1 and a value clamped to the list
            // size, give null and clear the flags.
            val position = newValue as Int
            var mediaInfo: MediaInfo2? = null
            val mediaList = this.mediaList
            if (mediaList != null && position >= 0) {
                val items = mediaList.items
                if (position < items.size) {
                    mediaInfo = items[position] as? MediaInfo2
                }
            }
            oldValue as Int
            this.updateCurrentMediaCapabilities(mediaInfo)
        }
    }

    // Clears the selection, then replaces mediaList wholesale. With no cursor it drops an existing
    // list, publishes the empty default and resets count and position. With a cursor it clears the
    // pending keys, wraps the cursor in a new ValidatedList, records every key as displayed and
    // dispatches the list change.
    private fun rebuildMediaList() {
        this.clearSelection()
        val oldMediaList = this.mediaList
        val cursor = this.mediaSetCursor

        // Clear list of information of media.
        if (cursor == null) {
            if (oldMediaList != null) {
                Log.println(Log.WARN, LogUtils.formatTag(logTag), "rebuildMediaList, source list of information of media is not presented yet")
                this.mediaList = null
                this.displayedMediaKeys.clear()
                this.dispatchPropertySet(FilmstripViewModel.displayMediaList, oldMediaList, FilmstripViewModel.displayMediaList.defaultValue)
                this.setProperty(mediaCount, 0)
                super.setPropertyValue(currentMediaPosition, -1)
            }
            return
        }

        // Transform to media list and dispatch rebuild event.
        Log.println(Log.WARN, LogUtils.formatTag(logTag), "rebuildMediaList")
        this.deletingMediaKeys.clear()
        this.restoringMediaKeys.clear()
        val newMediaList = ValidatedList<MediaInfo2>(cursor)
        for (media in cursor) {
            this.displayedMediaKeys += media.key
        }
        this.mediaList = newMediaList
        this.dispatchPropertySet(FilmstripViewModel.displayMediaList, oldMediaList ?: FilmstripViewModel.displayMediaList.defaultValue, newMediaList)

        // Update current media position.
        val currentMediaPosition = getProperty(FilmstripViewModel.currentMediaPosition)
        val mediaItems = newMediaList.items
        // A new non-empty list picks position 0 if none was set, and an empty one picks -1; an
        // existing non-negative position is kept. Writes go through super, skipping this class's
        // clamp.
        if (currentMediaPosition < 0 && !mediaItems.isEmpty())
            super.setPropertyValue(FilmstripViewModel.currentMediaPosition, 0)
        else if (mediaItems.isEmpty())
            super.setPropertyValue(FilmstripViewModel.currentMediaPosition, -1)
        setProperty(mediaCount, mediaItems.size)

        // Find initial media.
        if (this.getProperty(initialMediaKey) != null && !findInitialMedia(0, cursor.size))
            Log.println(Log.WARN, LogUtils.formatTag(logTag), "rebuildMediaList, wait for initial media ${this.getProperty(initialMediaKey)}")
    }


    // Clears the addresses first, so old ones don't stay visible while a lookup runs. For current
    // info with exif it uses addresses stored with the media when the location manager finds them,
    // or else starts an async lookup. Runs on every change of current info and of locale.
    fun updateCurrentMediaAddresses() {
        // Reset.
        this.setProperty(currentMediaAddresses, emptyList<Address>())
        val currentMedia = this.getProperty(currentMediaInfo) ?: return

        // Get location.
        val currentMediaLocation = currentMedia.exif
        if (currentMediaLocation == null) {
            Log.println(Log.DEBUG, LogUtils.formatTag(logTag), "updateCurrentMediaAddresses, no geographical location of media ${currentMedia.key}")
            return
        }

        // Check for existing addresses.
        val locationManager = this.locationManagerLazy.value as LocationManagerImpl
        // The scratch list is filled by getAddressesFromMediaExtras and reused on each call, so it
        // is published through ObjectPools.listFrom rather than directly.
        val addressList = currentMediaAddressList
        if (locationManager.getAddressesFromMediaExtras(currentMedia, addressList)) {
            if (LogConfig.verboseEnabled) Log.println(Log.VERBOSE, LogUtils.formatTag(logTag), "updateCurrentMediaAddresses, use existing addresses of media ${currentMedia.key}")
            this.setProperty(currentMediaAddresses, if (!addressList.isEmpty()) ObjectPools.listFrom(addressList) else emptyList<Address>())
            return
        }

        // Get cancellation source for getting addresses.
        val cancellationSource = if (!reusableAddressTasks.isEmpty()) reusableAddressTasks.pop() else CancellationSource()

        // Get address.
        Log.println(Log.DEBUG, LogUtils.formatTag(logTag), "updateCurrentMediaAddresses, start getting addresses of media ${currentMedia.key}")
        // Cancellation sources come from the stack shared by all instances and return to it after
        // reset in finally, whatever the task's result. A result is dropped when the current info
        // has changed in the meantime.
        locationManager.getAddresses(null, currentMediaLocation, cancellationSource).addCompletedListener { task ->
            try {
                // Check current media.
                if (this.getProperty(currentMediaInfo) != currentMedia)
                    return@addCompletedListener

                // Update addresses.
                val addresses = task.result ?: return@addCompletedListener
                this.setProperty(currentMediaAddresses, addresses)
            } finally {

                // Reuse.
                cancellationSource.reset()
                reusableAddressTasks += cancellationSource
            }
        }
    }


    /**
     * Update capabilities based on given media information.
     */
    private fun updateCurrentMediaCapabilities(mediaInfo: MediaInfo2?) {
        // Returns early when the info equals the current one, so repeated position events don't
        // redo the work. null clears every flag here except attach, which follows the null info in
        // onPropertyChanged, and clears the current key and info.
        if (getProperty(currentMediaInfo) == mediaInfo) {
            return
        }
        if (mediaInfo == null) {
            setProperty(canCopyCurrentMedia, false)
            setProperty(canDeleteCurrentMedia, false)
            setProperty(canEditCurrentMedia, false)
            setProperty(canMoveCurrentMedia, false)
            setProperty(canRenameCurrentMedia, false)
            setProperty(canSetFavoriteOnCurrentMedia, false)
            setProperty(canShowDetailsOnCurrentMedia, false)
            setProperty(canRestoreCurrentMedia, false)
            setProperty(canShareCurrentMedia, false)
            setProperty(canToggleHiddenOnCurrentMedia, false)
            super.setPropertyValue(currentMediaKey, null)
            setProperty(currentMediaInfo, null)
            return
        }

        // Check system media.
        val isSystemMedia = (mediaManager as MediaManagerImpl).let { mediaManager ->
            val source = MediaSources.findSource(mediaManager, mediaInfo.key) as? MutableMediaSource
            return@let (source as MediaStoreMediaSource?)?.getMediaInfo(mediaInfo.key.mediaId)
                    ?.let { !MediaUtils.isSystemMedia(it) } ?: false
        }

        // The key goes through super, so this class's setPropertyValue does not turn it into a
        // position write. The info is set after it, and that change updates attach and addresses.
        super.setPropertyValue(currentMediaKey, mediaInfo.key)
        setProperty(currentMediaInfo, mediaInfo)

        // Attaching ability is updated in onPropertyChanged.  Update other capabilities.
        setProperty(canCopyCurrentMedia, (mediaManager as MediaManagerImpl).let { mediaManager ->
            return@let ((MediaSources.findSource(mediaManager, mediaInfo.key)
                    as? MutableMediaSource) as MediaStoreMediaSource?)?.isMediaAvailable(mediaInfo.key.mediaId) ?: false
        })
        setProperty(canDeleteCurrentMedia, isSystemMedia)
        // Editing needs editable media that is not expired and is not a MediaTaskListener.
        setProperty(canEditCurrentMedia, MediaUtils.isEditable(mediaInfo) && !mediaInfo.isExpired && mediaInfo !is MediaTaskListener)
        // Copy and move both use isMediaAvailable on the media store source, rename uses
        // isMediaAccessible and hiding uses isInternalMedia. Each is false when the key has no
        // such source.
        setProperty(canMoveCurrentMedia, (mediaManager as MediaManagerImpl).let { mediaManager ->
            return@let ((MediaSources.findSource(mediaManager, mediaInfo.key)
                    as? MutableMediaSource) as MediaStoreMediaSource?)?.isMediaAvailable(mediaInfo.key.mediaId) ?: false
        })
        setProperty(canRenameCurrentMedia, (mediaManager as MediaManagerImpl).let { mediaManager ->
            return@let ((MediaSources.findSource(mediaManager, mediaInfo.key)
                    as? MutableMediaSource) as MediaStoreMediaSource?)?.isMediaAccessible(mediaInfo.key.mediaId) ?: false
        })
        // Favorite checks the media store's own info for the key, which must be neither trashed
        // nor system media.
        setProperty(canSetFavoriteOnCurrentMedia, (mediaManager as MediaManagerImpl).let { mediaManager ->
            val mediaStoreSource = (MediaSources.findSource(mediaManager, mediaInfo.key) as? MutableMediaSource) as MediaStoreMediaSource?
            mediaStoreSource?.getMediaInfo(mediaInfo.key.mediaId)
        }?.let { !it.isTrashed && !MediaUtils.isSystemMedia(it) } ?: false)
        // Details and share check the displayed info itself rather than the source's. Share also
        // requires media that is neither trashed nor expired.
        setProperty(canShowDetailsOnCurrentMedia, !MediaUtils.isSystemMedia(mediaInfo))
        // Restore is offered only for trashed media that passes the same media store check as delete.
        setProperty(canRestoreCurrentMedia, mediaInfo.isTrashed && isSystemMedia)
        setProperty(canShareCurrentMedia, !MediaUtils.isSystemMedia(mediaInfo)
                && !mediaInfo.isTrashed
                && !mediaInfo.isExpired)
        setProperty(canToggleHiddenOnCurrentMedia, (mediaManager as MediaManagerImpl).let { mediaManager ->
            return@let ((MediaSources.findSource(mediaManager, mediaInfo.key)
                    as? MutableMediaSource) as MediaStoreMediaSource?)?.isInternalMedia(mediaInfo.key.mediaId) ?: false
        })

    }


}


/**
 * Runs [listener] with this task once it has finished, whatever the outcome.
 */
internal fun <T> Task<T>.addCompletedListener(listener: (Task<T>) -> Unit): Task<T> = onComplete(listener)

/**
 * Makes a used (possibly cancelled) source fresh for reuse: not cancelled, no registrations.
 */
internal fun CancellationSource.reset() {
    // Both fields change while the source's lock is held, so other code taking that lock sees them
    // change together.
    lock.lock()
    try {
        cancelled = false
        registrations = null
    } finally {
        lock.unlock()
    }
}
