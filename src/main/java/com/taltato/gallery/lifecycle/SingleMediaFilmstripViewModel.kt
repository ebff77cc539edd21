/*
 * Shows a single media item as a one-item filmstrip. A change to the media key property, seen in
 * onPropertyChanged after the base class stores it, cancels any pending lookup. A non-null key
 * then starts an asynchronous lookup through the manager, whose result goes to a
 * TaskResultHandler; a null key clears the source list. onMediaInfoGot builds the one-item source
 * list on the first result and replaces that item on later results. An update-event subscription
 * made at construction is kept in disposables until onCleared.
 */
package com.taltato.gallery.lifecycle
import app.media2.MediaSourceConstants

import android.util.Log
import app.collection.CloseableCollection
import app.collection.LogConfig
import app.collection.TaskUtils as LogTags
import app.collection.ValidatedList
import app.core.verifyAccess
import app.event.MediaSetListSource as BaseEventSource
import app.core.EntryEventHandler as EventHandlerImpl
import app.gallery.filter.MediaSetSnapshot as MediaInfoListImpl
import app.gallery.filter.TaskResultHandler
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.media2.MediaEvents as MediaManager
import app.media2.MediaSetState as ThumbnailManager
import app.property.PropertyKey
import app.task.CancellationSource as CancelableTask
import app.util.AppInstanceHelper
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.media.ThumbnailManagerImpl

class SingleMediaFilmstripViewModel : CommonFilmstripViewModel() {
    @JvmField
    var infoTask: CancelableTask? = null
    @JvmField
    val disposables = CloseableCollection()

    init {
        disposables.track((mediaManager as BaseEventSource).subscribe(
                MediaSourceConstants.mediaUpdatedEvent, EventHandlerImpl(5, this)))
    }

    override fun onPropertyChanged(property: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        super.onPropertyChanged(property, oldValue, newValue)
        // Only media key changes start or stop lookups; any other property goes only to the base
        // class.
        if (property == PROP_MEDIA_KEY) {
            infoTask?.let {
                Log.println(5, LogTags.galleryTag(logTag), "onPropertyChanged, cancel getting information of media $oldValue".toString())
                it.cancel()
            }
            infoTask = null
            // Any value that is not a MediaKey, including null, clears the filmstrip and the busy
            // flag.
            when (newValue) {
                is MediaKey -> {
                    Log.println(3, LogTags.galleryTag(logTag), "onPropertyChanged, start getting information of media $newValue".toString())
                    infoTask = CancelableTask()
                    // The busy flag is raised before the lookup starts.
                    setProperty(PROP_IS_GETTING_MEDIA_INFO, true)
                    (mediaManager as MediaManagerImpl)
                            .getMediaInfoAsync(newValue, infoTask!!)
                            .continueWith(TaskResultHandler(4, this,
                                    newValue))
                }
                else -> {
                    Log.println(5, LogTags.galleryTag(logTag), "onPropertyChanged, clear media")
                    setProperty(PROP_IS_GETTING_MEDIA_INFO, false)
                    setSourceList(null)
                }
            }
        }
    }

    override fun onCleared() {
        infoTask?.let {
            Log.println(5, LogTags.galleryTag(logTag), "onCleared, cancel getting information of media ${getProperty(PROP_MEDIA_KEY)}".toString())
            it.cancel()
        }
        infoTask = null
        val mediaInfo = getProperty(FilmstripViewModel.currentMediaInfo) as MediaInfo2?
        if (mediaInfo != null && mediaInfo.isReadOnly) {
            Log.println(5, LogTags.galleryTag(logTag), "onCleared, remove thumbnails of ${mediaInfo.key}".toString())
            val thumbnailManager = AppInstanceHelper.getApplication().getComponent(ThumbnailManager::class.java) as ThumbnailManagerImpl
            val mediaKey = mediaInfo.key
            thumbnailManager.verifyAccess()
            thumbnailManager.thumbnailCache?.removeThumbnails(mediaKey)
        }
        // The subscription is closed before the base class is cleared.
        disposables.close()
        super.onCleared()
    }

    override fun setPropertyValue(property: PropertyKey<*>?, value: Any?) {
        // Only null may be written to initialMediaKey; any other value throws, pointing callers to
        // PROP_MEDIA_KEY.
        if (property == FilmstripViewModel.initialMediaKey && value != null) {
            throw UnsupportedOperationException("Use PROP_MEDIA_KEY instead.")
        }
        super.setPropertyValue(property, value)
    }

    fun onMediaInfoGot(mediaInfo: MediaInfo2) {
        // Results arriving after clear are dropped.
        if (isCleared) {
            Log.println(5, LogTags.galleryTag(logTag), "onMediaInfoGot, view-model was cleared")
            return
        }
        // With no source list yet, a new list holding just this item becomes the source. Otherwise
        // the first item is replaced in place, or added if the list has been emptied.
        val mediaList = mediaSetCursor
        if (mediaList == null) {
            Log.println(5, LogTags.galleryTag(logTag), "onMediaInfoGot, media: ${mediaInfo.key}".toString())
            val mediaInfoList = MediaInfoListImpl(ValidatedList<MediaInfo2>())
            @Suppress("UNCHECKED_CAST")
            (mediaInfoList.wrapped as MutableList<MediaInfo2>).add(mediaInfo)
            setSourceList(mediaInfoList)
            return
        }
        Log.println(3, LogTags.galleryTag(logTag), "onMediaInfoGot, media ${mediaInfo.key} updated".toString())
        @Suppress("UNCHECKED_CAST")
        val list = (mediaSetCursor as MediaInfoListImpl).wrapped as MutableList<MediaInfo2>
        if (list.isNotEmpty()) {
            list.set(0, mediaInfo)
            return
        }
        list.add(mediaInfo)
    }

    /** Shows the given (updated) information of the media; the same as a looked-up result. */
    fun setMedia(mediaInfo: MediaInfo2) = onMediaInfoGot(mediaInfo)

    companion object {
        // PROPERTY_KEY and MEDIA_KEY are the same object as PROP_MEDIA_KEY, so equality checks
        // match whichever name is used.
        @JvmField
        val PROP_IS_GETTING_MEDIA_INFO: PropertyKey<Boolean> = PropertyKey<Boolean>(SingleMediaFilmstripViewModel::class.java, "IsGettingMediaInfo", false, 48)
        @JvmField
        val PROP_MEDIA_KEY: PropertyKey<MediaKey?> = PropertyKey<MediaKey?>(SingleMediaFilmstripViewModel::class.java, "MediaKey", null, 56)

        // The media key property under the names that other callers use.
        @JvmField
        val PROPERTY_KEY: PropertyKey<MediaKey?> = PROP_MEDIA_KEY
        @JvmField
        val MEDIA_KEY: PropertyKey<MediaKey?> = PROP_MEDIA_KEY
    }
}
