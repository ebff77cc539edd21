/*
 * Keeps a filmstrip over the children of one grouped media item, chosen by writing a media key.
 * Writing the key cancels any pending lookup and detaches from the old container. It then
 * subscribes to the manager's removal and update events and either attaches a container the
 * manager already holds or starts an asynchronous lookup. onMediaInfoUpdated is the single path
 * for attaching, merging updates in place and detaching; event handlers, key changes and clearing
 * all go through it. Shared state is mediaKey, subMediaList, infoTask, subscriptions and
 * PROP_MEDIA_INFO, which records the attached container and decides which path a call takes.
 */
package com.taltato.gallery.lifecycle
import app.media2.MediaSourceConstants

import android.util.Log
import app.collection.CloseableCollection
import app.collection.LogConfig
import app.collection.TaskUtils as LogTags
import app.collection.ValidatedList
import app.core.verifyAccess
import app.gallery.filter.MediaSetSnapshot as ReadOnlyValidatedList
import app.gallery.filter.TaskContinuation
import app.media2.MediaContainer
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.media2.PooledMediaSet
import app.media2.MediaEvents as MediaManager
import app.property.PropertyKey
import app.task.CancellationSource as CancelableTask
import app.util.EventSubscriptions
import app.util.MediaOperations
import com.taltato.gallery.media.MediaManagerImpl

class GroupedMediaFilmstripViewModel : CommonFilmstripViewModel() {
    @JvmField
    var infoTask: CancelableTask? = null
    @JvmField
    var mediaKey: MediaKey? = null
    @JvmField
    var subMediaList: ValidatedList<MediaInfo2>? = null
    @JvmField
    var subscriptions: CloseableCollection? = null

    override fun onCleared() {
        // Subscriptions are closed first, so manager events arriving during teardown can no longer
        // reach onMediaInfoUpdated.
        subscriptions?.close()
        this.subscriptions = null

        infoTask?.let {
            Log.println(5, LogTags.galleryTag(logTag), "onCleared, cancel getting information of media $mediaKey".toString())
            it.cancel()
        }
        infoTask = null

        val mediaContainer = getProperty(PROP_MEDIA_INFO) as MediaContainer?
        if (mediaContainer != null) {
            Log.println(5, LogTags.galleryTag(logTag), "onCleared, detach from media ${mediaContainer.key}".toString())
            onMediaInfoUpdated(null)
        }

        super.onCleared()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(property: PropertyKey<T>): T {
        if (property == PROP_MEDIA_KEY) {
            return mediaKey as T
        }
        return super.getProperty(property)
    }

    /** onMediaInfoUpdated under the name the manager's media handlers call. */
    fun setMediaInfo(mediaContainer: MediaContainer?) = onMediaInfoUpdated(mediaContainer)

    /**
     * Chooses a case by comparing the new container with the one in PROP_MEDIA_INFO: null to
     * non-null attaches, non-null to non-null merges, and non-null to null detaches.
     */
    fun onMediaInfoUpdated(mediaContainer: MediaContainer?) {
        val currentContainer = getProperty(PROP_MEDIA_INFO) as MediaContainer?
        if (currentContainer == mediaContainer) {
            return
        }
        if (mediaContainer != null) {
            if (currentContainer == null) {
                Log.println(5, LogTags.galleryTag(logTag), "onMediaInfoUpdated, attach to media $mediaKey".toString())
                val subMedia = mediaContainer.children
                val initialId = getProperty(FilmstripViewModel.initialMediaKey) as MediaKey?
                if (initialId != null && !subMedia.any { it.key == initialId }) {
                    Log.println(5, LogTags.galleryTag(logTag), "onMediaInfoUpdated, initial media $initialId not found in sub media of $mediaKey".toString())
                    setProperty(FilmstripViewModel.initialMediaKey, null)
                }
                if (getProperty(FilmstripViewModel.initialMediaKey) == null) {
                    // The container's parent becomes the initial item only if it is one of the
                    // children; otherwise no initial key is set and the case is only logged.
                    val cover: MediaInfo2 = mediaContainer.parent
                    if (subMedia.contains(cover)) {
                        setProperty(FilmstripViewModel.initialMediaKey, cover.key)
                    } else if (subMedia.isNotEmpty()) {
                        Log.println(5, LogTags.galleryTag(logTag), "onMediaInfoUpdated, cover ${cover.key} not found in sub media of $mediaKey".toString())
                    } else {
                        Log.println(6, LogTags.galleryTag(logTag), "onMediaInfoUpdated, there is no sub media in media $mediaKey".toString())
                    }
                }
                val newSubMediaList = ValidatedList<MediaInfo2>(subMedia)
                this.subMediaList = newSubMediaList
                // The source list is handed over and the local wrapper is released afterwards
                ReadOnlyValidatedList(newSubMediaList).use { setSourceList(it) }
            } else {
                if (LogConfig.debugEnabled) {
                    Log.println(2, LogTags.galleryTag(logTag), "onMediaInfoUpdated, update media $mediaKey".toString())
                }
                // The current item and its position are read before the list is edited, so the
                // position can be corrected afterwards.
                val currentMedia = getProperty(FilmstripViewModel.currentMediaInfo) as MediaInfo2?
                val currentMediaIndex = (getProperty(FilmstripViewModel.currentMediaPosition) as Number).toInt()
                val tempSubMediaList = subMediaList!!
                val items = tempSubMediaList.items as List<MediaInfo2>
                var itemCount = items.size
                val subMedia = mediaContainer.children

                // Merge the new sub media into the existing list in place
                var insertIndex = 0
                val subMediaCount = subMedia.size
                for (subIndex in 0 until subMediaCount) {
                    val newMedia = subMedia[subIndex]
                    var matchIndex = insertIndex
                    while (matchIndex < itemCount && items[matchIndex].key != newMedia.key) {
                        matchIndex++
                    }
                    if (matchIndex < itemCount && items[matchIndex] != newMedia) {
                        tempSubMediaList.set(matchIndex, newMedia)
                    }
                    if (matchIndex >= itemCount) {
                        tempSubMediaList.add(insertIndex, newMedia)
                        insertIndex++
                        itemCount++
                    } else {
                        val removeCount = matchIndex - insertIndex
                        if (removeCount > 0) {
                            tempSubMediaList.removeRange(insertIndex, matchIndex)
                            itemCount -= removeCount
                        }
                        insertIndex++
                    }
                }
                // Old items left after the last matched position have keys absent from the new
                // children, so they are removed.
                if (insertIndex < itemCount) {
                    tempSubMediaList.removeRange(insertIndex, itemCount)
                }
                // The merged list must equal the children in size and element by element; any
                // mismatch throws a RuntimeException.
                if (items.size != subMedia.size) {
                    throw RuntimeException()
                }
                var checkIndex = 0
                val finalCount = items.size
                while (checkIndex < finalCount) {
                    if (items[checkIndex] != subMedia[checkIndex]) {
                        throw RuntimeException()
                    }
                    checkIndex++
                }
                if (currentMedia != null) {
                    // The current item is looked up again by key, because inserts and
                    // removals before it shift its position.
                    val newIndex = items.indexOfFirst { it.key == currentMedia.key }
                    if (newIndex >= 0) {
                        if (LogConfig.debugEnabled) {
                            Log.println(2, LogTags.galleryTag(logTag), "onMediaInfoUpdated, position of current media ${currentMedia.key} changed from $currentMediaIndex to $newIndex".toString())
                        }
                        setProperty(FilmstripViewModel.currentMediaPosition, newIndex)
                    } else {
                        Log.println(5, LogTags.galleryTag(logTag), "onMediaInfoUpdated, current media ${currentMedia.key} has been removed from sub media of $mediaKey".toString())
                        // When the current item is gone, the old position is clamped to the last
                        // index. For example, index 5 in a list now holding 3 items becomes 2, and
                        // an emptied list gives -1.
                        setProperty(FilmstripViewModel.currentMediaPosition, if (currentMediaIndex >= items.size - 1) items.size - 1 else currentMediaIndex)
                    }
                } else {
                    Log.println(5, LogTags.galleryTag(logTag), "onMediaInfoUpdated, no current media")
                }
            }
        } else {
            // Detaching drops both the mutable list and the filmstrip's source list.
            Log.println(5, LogTags.galleryTag(logTag), "onMediaInfoUpdated, detach from media $mediaKey".toString())
            this.subMediaList = null
            setSourceList(null)
        }
        // This is recorded last, so PROP_MEDIA_INFO still holds the previous container while
        // setSourceList runs.
        setProperty(PROP_MEDIA_INFO, mediaContainer)
    }

    /**
     * Handler of the media manager's removal event: when the grouped media shown is among the
     * removed keys, the filmstrip detaches from it.
     */
    fun onMediaRemoved(source: Any?, event: Any?) {
        // Events are ignored while no key is set.
        val key = mediaKey ?: return
        if ((event as PooledMediaSet).keys.contains(key)) {
            Log.println(5, LogTags.galleryTag(logTag), "onMediaRemoved, media $key removed".toString())
            onMediaInfoUpdated(null)
        }
    }

    /**
     * Handler of the media manager's update event: a new version of the grouped media shown is
     * merged into the filmstrip; one that is no longer a group detaches it.
     */
    fun onMediaUpdated(source: Any?, event: Any?) {
        val key = mediaKey ?: return
        // Only the first item whose key matches is handled. A match that is no longer a container
        // detaches the filmstrip.
        for (media in (event as PooledMediaSet).items) {
            if (media.key != key)
                continue
            if (media is MediaContainer) {
                onMediaInfoUpdated(media)
            } else {
                Log.println(6, LogTags.galleryTag(logTag), "onMediaUpdated, media $key is not a grouped media".toString())
                onMediaInfoUpdated(null)
            }
            return
        }
    }

    override fun setPropertyValue(property: PropertyKey<*>?, value: Any?) {
        // The order matters. Access is verified, equal keys are ignored, writes after clear are
        // rejected, the old lookup is cancelled and the old container detached, and only then is
        // the new key stored and dispatched.
        if (property == PROP_MEDIA_KEY) {
            verifyAccess()
            val oldMediaKey = mediaKey
            val newMediaKey = value as? MediaKey
            if (oldMediaKey == newMediaKey) {
                return
            }
            // Because this check follows the equality check, writing the current key again after
            // clear is silently ignored.
            if (isCleared) {
                throw IllegalStateException("View-model has been cleared.")
            }
            LogTags.logPropertyChange(logTag, property, oldMediaKey, newMediaKey)
            if (newMediaKey == null) {
                setProperty(FilmstripViewModel.initialMediaKey, null)
            }
            infoTask?.let {
                Log.println(5, LogTags.galleryTag(logTag), "set, cancel getting information of media $oldMediaKey".toString())
                it.cancel()
            }
            infoTask = null
            onMediaInfoUpdated(null)
            mediaKey = newMediaKey
            @Suppress("UNCHECKED_CAST")
            dispatchPropertySet(PROP_MEDIA_KEY, oldMediaKey, newMediaKey)
            // A listener may have written another key during dispatch; that nested write has
            // already done the rest of the work, so this call stops.
            if (mediaKey != newMediaKey) {
                Log.println(5, LogTags.galleryTag(logTag), "set, interrupted")
                return
            }
            if (newMediaKey != null) {
                if (subscriptions == null) {
                    val compositeDisposable = CloseableCollection()
                    compositeDisposable.track(EventSubscriptions.subscribe(mediaManager, MediaSourceConstants.mediaRemovedEvent, ::onMediaRemoved))
                    compositeDisposable.track(EventSubscriptions.subscribe(mediaManager, MediaSourceConstants.mediaUpdatedEvent, ::onMediaUpdated))
                    subscriptions = compositeDisposable
                }
                // A non-container found in the manager is only logged, which leaves the filmstrip
                // detached with no lookup started.
                val container = (mediaManager as MediaManagerImpl).getMediaInfo(newMediaKey)
                if (container != null) {
                    if (container is MediaContainer) {
                        onMediaInfoUpdated(container)
                        return
                    } else {
                        Log.println(6, LogTags.galleryTag(logTag), "set, media $newMediaKey is not a grouped media".toString())
                        return
                    }
                }
                Log.println(5, LogTags.galleryTag(logTag), "set, start getting information of media $newMediaKey".toString())
                // A fresh token is stored before the lookup starts, so a later key change or
                // onCleared can cancel it.
                val cancellationToken = CancelableTask()
                infoTask = cancellationToken
                MediaOperations.getMediaInfo(mediaManager, newMediaKey, cancellationToken, 4).continueWith(TaskContinuation(this, cancellationToken, newMediaKey))
                return
            }
            // Only a null key reaches this point, and it drops the event subscriptions.
            subscriptions?.close()
            this.subscriptions = null
        } else  {
            super.setPropertyValue(property, value)
        }
    }

    companion object {
        /**
         * PROP_MEDIA_INFO holds the attached container that onMediaInfoUpdated compares against;
         * PROP_MEDIA_KEY is served from the mediaKey field.
         */
        @JvmField
        val PROP_MEDIA_INFO: PropertyKey<MediaContainer?> = PropertyKey<MediaContainer?>(GroupedMediaFilmstripViewModel::class.java, "MediaInfo", null, 48)
        @JvmField
        val PROP_MEDIA_KEY: PropertyKey<MediaKey?> = PropertyKey<MediaKey?>(GroupedMediaFilmstripViewModel::class.java, "MediaKey", null, 56)
    }
}
