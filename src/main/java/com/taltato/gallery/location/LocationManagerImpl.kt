/*
 * Resolves street addresses for geotagged media and keeps an index of media by address-level name.
 * A lookup tries the in-memory cache keyed by location, then the addresses stored in the media's
 * extras, then an asynchronous helper's executor or a platform Geocoder. Results come back through
 * onAddressesResolved, which fills the memory cache and writes the media's extras.
 * updateMediaInfos sorts media into addressesByMedia (still needs a lookup) or pendingMediaInfos,
 * and scheduleBackgroundTasks posts one of two idle runners for each non-empty queue. A locale
 * change drops the memory cache and the geocoder, and geocoderLock lets only one geocoder request
 * run at a time.
 */
package com.taltato.gallery.location

import app.collection.CloseableCollection
import app.collection.LogConfig
import app.collection.TaskUtils
import app.core.BaseComponent
import com.taltato.gallery.location.AddressLookupTask as GalleryTask
import app.core.LazyComponent
import app.core.ResourceFactory
import app.functions.MediaPriorityFunction
import app.geocoding.ReverseGeocodingCache as ProgressCallback
import mlkit.runtime.ModuleHelper
import app.location.GeoLocation
import app.location.LocationAddresses
import app.location.LocationChangeHandler
import app.location.LocationDispatchTask
import app.location.LocationManager
import app.location.MediaLocationFilter as LocationMediaCallback
import app.location.LocationNameEvent
import app.media.MediaTask
import com.taltato.gallery.location.AddressLookupTask as SwitchLambda
import app.media2.PooledMediaSet as MediaBatch
import app.media2.MediaBatchUpdate
import app.media2.MediaComparator
import app.media2.MediaInfo2 as MediaInfo
import app.media2.MediaItemBase
import app.media2.MediaKey
import app.media2.MediaEvents as MediaManager
import app.media2.PrioritizedMediaMap
import app.util.MediaOperations
import app.util.MediaUtils
import app.network.NetworkManager
import app.protobuf.TraceKeyUtils as ExtraEntries
import app.protobuf.ListUtils
import app.protobuf.ObjectPools
import app.task.ScheduledRunnable
import app.task.SchedulingPolicy
import app.task.Task
import app.task.CancellationToken as TaskContext
import app.task.TaskContext as TaskEmitter
import app.task.TaskState
import kotlin.jvm.internal.Ref.ObjectRef as Deferred
import app.protobuf.Preconditions
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.media.MediaManagerImpl
import android.location.Address
import android.location.Geocoder
import android.os.ConditionVariable
import android.util.Log
import org.json.JSONArray
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ExecutorService

class LocationManagerImpl constructor() : BaseComponent(), LocationManager {

    /**
     * Holds the locale callback registered in onApplicationAttached. Detach closes it and puts in
     * a fresh collection, so a later attach can track new callbacks.
     */
    private var subscriptions = CloseableCollection()
    /**
     * Maps ModuleHelper.locationKey(location) to that location's addresses. The entries are valid
     * only for memoryCacheLocale. When a lookup arrives under another locale, the whole map is
     * cleared rather than kept per locale.
     */
    private val memoryCache = HashMap<String, List<Address>>()
    private var memoryCacheLocale: Locale? = null
    /**
     * scheduleBackgroundTasks posts this runner whenever pendingMediaInfos is non-empty. It uses
     * postIfAbsent, so repeated calls never queue it twice.
     */
    private val primaryTaskRunner = ScheduledRunnable(
        Preconditions.currentHandler(),
        SchedulingPolicy.IDLE,
        LocationDispatchTask(this, 0),
    )
    /**
     * Created on demand by getAddressesAsync. It is dropped on detach, or when getAddresses sees a
     * locale other than geocoderLocale, so the next lookup builds one for the new locale.
     */
    private var geocoder: Geocoder? = null
    /**
     * Starts open. getAddressesInternal closes it before each request, and it reopens in
     * onGeocodingFinished or when starting the request throws, so at most one reverse-geocoding
     * request is outstanding.
     */
    private val geocoderLock = ConditionVariable(true)
    private val geocoderExecutor: ExecutorService by lazy { ResourceFactory(6).invoke() as ExecutorService }
    private var geocoderLocale: Locale? = null
    /**
     * Seeded in onFirstInitialize from the NetworkManager property. It gates both
     * getAddressesInternal and the secondary runner, and it is read without any other lock.
     */
    @Volatile @JvmField var networkAvailable = false
    /**
     * Caches the "lm.addrs.<locale>" attribute key for each locale, so the string is built once
     * per locale instead of on every media check.
     */
    private val addressKeysByLocale = HashMap<Locale, String>()
    /**
     * Caches the "locationManager.addresses.<locale>" keys that saveAddressesToMedia removes from
     * media extras.
     */
    private val addressLocationKeysByLocale = HashMap<Locale, String>()
    @JvmField val mediaManagerProvider = LazyComponent(this, MediaManager::class.java) {
        app.entry.callbacks.SwitchLambda(2, this@LocationManagerImpl).invoke(it)
    }
    /**
     * Three levels, each mapping a name to the media filed under it. indexAddressesForMedia passes
     * the array size as the number of levels to ask getAddressLevelNames for.
     */
    private val addressIndexes = Array(3) { HashMap<String, HashMap<MediaKey, MediaInfo>>() }
    // The name index by address level, as the app.location helpers read it.
    @JvmField val levelMaps = addressIndexes
    /**
     * Media that need no lookup but that ModuleHelper.canBeRemoved accepts. A non-empty map makes
     * scheduleBackgroundTasks post the primary runner.
     */
    @JvmField val pendingMediaInfos = HashMap<MediaKey, MediaInfo>()
    /**
     * Media whose addresses are missing or stale, ordered by MediaComparator.DEFAULT_SORT. The
     * secondary runner is posted only while this is non-empty and the network is available.
     */
    @JvmField val addressesByMedia = PrioritizedMediaMap(
        MediaInfo::class.java,
        MediaComparator.DEFAULT_SORT,
        MediaPriorityFunction(18),
    )
    private val secondaryTaskRunner = ScheduledRunnable(
        Preconditions.currentHandler(),
        SchedulingPolicy.IDLE,
        LocationDispatchTask(this, 1),
    )
    private var asyncGeocoder: ProgressCallback? = null
    /**
     * Shared scratch lists reused across calls instead of allocating each time. Their users must
     * not nest, because each one clears or overwrites the list.
     */
    @JvmField val addressBuffer = ArrayList<Address>()
    @JvmField val indexKeyBuffer = ArrayList<String>()
    private val mediaExtrasBuffer = ArrayList<Any>()

    override fun onApplicationDetached(application: GalleryApplication) {
        // Closing first unregisters the old callbacks before the collection is replaced.
        subscriptions.close()
        subscriptions = CloseableCollection()
        memoryCache.clear()
        geocoder = null
    }

    override fun onFirstInitialize() {
        // The provider must be initialized before its value is read further down by
        // notifyMediaSources.
        mediaManagerProvider.initialize()
        val networkManager = requireApplication().getComponent(NetworkManager::class.java)
        // The callback is registered before the current value is read, so a change that happens
        // between the two steps is not lost.
        networkManager.addPropertyChangedCallback(NetworkManager.isNetworkConnectedProperty, LocationChangeHandler(this, 1))
        networkAvailable = networkManager.getProperty(NetworkManager.isNetworkConnectedProperty) as Boolean
        asyncGeocoder = ProgressCallback(requireApplication())
        val locale = requireApplication().getProperty(GalleryApplication.localeProperty) as Locale
        MediaOperations.notifyMediaSources(mediaManagerProvider.value, LocationMediaCallback(this, locale, 0))
        scheduleBackgroundTasks()
    }

    fun getAddresses(mediaInfo: MediaInfo?, location: GeoLocation, task: TaskContext): Task<*> {
        // Exactly 0.0/0.0 is treated as "no location" and answered at once with an empty succeeded
        // task, so no geocoding is done for it.
        if (location.latitude == 0.0 && location.longitude == 0.0) {
            return Task(List::class.java, null, TaskState.SUCCEEDED, emptyList<Address>(), null)
        }

        // A pooled list that receives a memory-cache hit. On a miss it is recycled further down
        // without being used.
        val resultList = ObjectPools.obtainList()
        Preconditions.verifyAccess(this)
        val locale = requireApplication().getProperty(GalleryApplication.localeProperty) as Locale
        // The geocoder is bound to the locale it was created under. On a change it is dropped
        // here, and getAddressesAsync recreates it under the new locale.
        if (geocoderLocale != null && geocoderLocale != locale) {
            Log.println(
                5,
                TaskUtils.galleryTag(componentName),
                "getAddressesFromMemoryOrNull, release geocoder because of locale change",
            )
            geocoder = null
        }
        val resolvedLocale = memoryCacheLocale
        val memory = memoryCache
        // A null memoryCacheLocale means no locale is bound yet, so the map is read as is. Under a
        // different locale the whole map is cleared and unbound instead.
        if (resolvedLocale == null || resolvedLocale == locale) {
            val cachedResults = memory[ModuleHelper.locationKey(location)]
            if (cachedResults != null) {
                resultList.clear()
                resultList.addAll(cachedResults)
                // With media attached, the cached list is handed to a handler task together with
                // the media, locale and location, rather than being returned directly.
                if (mediaInfo != null) {
                    val currentLocale = requireApplication().getProperty(GalleryApplication.localeProperty) as Locale
                    return TaskUtils.runOnHandler(
                        List::class.java,
                        handler,
                        task,
                        SwitchLambda(task, this, currentLocale, mediaInfo, location, resultList, 1),
                    )
                }
                return Task(List::class.java, null, TaskState.SUCCEEDED, resultList, null)
            }
        } else {
            Log.println(
                5,
                TaskUtils.galleryTag(componentName),
                "getAddressesFromMemoryOrNull, clear memory cache because of locale change",
            )
            memory.clear()
            memoryCacheLocale = null
        }

        ObjectPools.recycleList(resultList)
        val geocodingHelper = asyncGeocoder
        // With the helper present, the lookup first runs on the helper's executor, then continues
        // on the handler with a GalleryTask. Without it, the lookup goes straight to the platform
        // Geocoder path.
        return if (geocodingHelper != null) {
            val currentLocale = requireApplication().getProperty(GalleryApplication.localeProperty) as Locale
            TaskUtils.callOnExecutor(Address::class.java, geocodingHelper.executor, task, MediaTask(geocodingHelper, location, currentLocale, 4))
                .continueOnHandler(List::class.java, handler, task, GalleryTask(this, location, mediaInfo, task))
        } else {
            getAddressesAsync(mediaInfo, location, task)
        }
    }

    fun getAddressesInternal(location: GeoLocation, context: TaskEmitter, geocoder: Geocoder, listener: Geocoder.GeocodeListener) {
        // With no network the listener is told at once, and the lock is never touched, so nothing
        // has to reopen it.
        if (!networkAvailable) {
            listener.onError("No network connection")
            return
        }
        // Wait for the previous reverse geocoding request to finish, staying responsive to cancellation
        do {
            // block(500) returns false after half a second if still closed, so cancellation is
            // checked every 500 ms. For example, if the previous request ends at 1.2 s, there are
            // three waits and three cancellation checks.
            context.cancellationToken.throwIfCancelled()
        } while (!geocoderLock.block(500L))
        geocoderLock.close()
        try {
            geocoder.getFromLocation(location.latitude, location.longitude, 1, listener)
        } catch (t: Throwable) {
            Log.e(TaskUtils.galleryTag(componentName), "getAddressesInternal, failed to start reverse geocoding for $location", t)
            // Reopening before failing keeps the next caller from waiting on a request that never
            // started.
            geocoderLock.open()
            context.fail(t)
        }
    }

    fun getAddressesAsync(mediaInfo: MediaInfo?, location: GeoLocation, task: TaskContext): Task<*> {
        // The geocoder is passed to the executor task inside an ObjectRef holder rather than
        // directly.
        val reference = Deferred<Geocoder?>()
        var createdGeocoder = geocoder
        if (createdGeocoder == null) {
            createdGeocoder = Geocoder(requireApplication())
            Log.println(
                3,
                TaskUtils.galleryTag(componentName),
                "getAddressesAsync, create geocoder",
            )
            geocoder = createdGeocoder
            // Recording the locale at creation is what lets getAddresses detect a later locale
            // change and drop this geocoder.
            geocoderLocale = requireApplication().getProperty(GalleryApplication.localeProperty) as Locale
        }
        reference.element = createdGeocoder
        return TaskUtils.startOnExecutor(List::class.java, geocoderExecutor, task, GalleryTask(this, location, reference, mediaInfo, 9))
    }

    fun getAddressesFromMediaExtras(mediaInfo: MediaInfo, addresses: MutableList<Address>): Boolean {
        Preconditions.verifyAccess(this)
        val locale = requireApplication().getProperty(GalleryApplication.localeProperty) as Locale
        return getAddressesFromMediaExtrasOrNull(mediaInfo, locale, addresses)
    }

    /**
     * Reads addresses only when the stored "lm.addrs.loc" matches the media's current exif
     * location, so moved media never reuse old addresses. It replaces the contents of addresses
     * and returns true for a stored JSONArray, List or Array, even if that leaves the list empty.
     * It returns false when there is no exif, the location does not match, the key is missing, the
     * type is unknown, or reading throws.
     */
    fun getAddressesFromMediaExtrasOrNull(mediaInfo: MediaInfo, locale: Locale, addresses: MutableList<Address>): Boolean {
        val location = mediaInfo.exif
        if (location != null) {
            val cachedLocation = mediaInfo.attributes["lm.addrs.loc"] as? GeoLocation
            if (cachedLocation != null && ModuleHelper.isSameLocation(cachedLocation, location)) {
                val key = addressKeysByLocale[locale] ?: "lm.addrs.$locale".also { addressKeysByLocale[locale] = it }
                try {
                    when (val cachedAddresses = mediaInfo.attributes[key]) {
                        is JSONArray -> {
                            addresses.clear()
                            for (index in 0 until cachedAddresses.length()) {
                                // JSON entries that are not objects, or that addressFromJson
                                // rejects, are skipped rather than failing the whole read.
                                val json = cachedAddresses.optJSONObject(index) ?: continue
                                LocationAddresses.addressFromJson(json)?.let(addresses::add)
                            }
                        }
                        is List<*> -> {
                            addresses.clear()
                            for (addressEntry in cachedAddresses) {
                                addresses.add(addressEntry as Address)
                            }
                        }
                        is Array<*> -> {
                            addresses.clear()
                            for (addressEntry in cachedAddresses) {
                                addresses.add(addressEntry as Address)
                            }
                        }
                        else -> {
                            Log.println(
                                6,
                                TaskUtils.galleryTag(componentName),
                                "getAddressesFromMediaExtrasOrNull, unknown type of addresses in extras of media ${mediaInfo.key}: ${cachedAddresses?.javaClass?.simpleName}",
                            )
                            return false
                        }
                    }
                    return true
                } catch (t: Throwable) {
                    Log.e(
                        TaskUtils.galleryTag(componentName),
                        "getAddressesFromMediaExtrasOrNull, error occurred while getting addresses from extras of media ${mediaInfo.key}",
                        t,
                    )
                    return false
                }
            }
        }
        return false
    }

    /**
     * Mirrors the checks in getAddressesFromMediaExtrasOrNull without parsing anything. It returns
     * false for MediaItemBase, for missing exif or 0.0/0.0, and when matching stored addresses
     * exist in a known shape. For example, exif present but "lm.addrs.loc" missing gives true.
     */
    fun needsAddressLookup(mediaInfo: MediaInfo, locale: Locale): Boolean {
        if (mediaInfo is MediaItemBase) {
            return false
        } else {
            val location = mediaInfo.exif ?: return false
            if (location.latitude != 0.0 || location.longitude != 0.0) {
                val cachedLocation = mediaInfo.attributes["lm.addrs.loc"] as? GeoLocation
                if (cachedLocation != null && ModuleHelper.isSameLocation(cachedLocation, location)) {
                    val key = addressKeysByLocale[locale] ?: "lm.addrs.$locale".also { addressKeysByLocale[locale] = it }
                    when (mediaInfo.attributes[key]) {
                        is JSONArray,
                        is List<*>,
                        is Array<*> -> return false
                    }
                }
                return true
            }
            return false
        }
    }

    /**
     * Files each changed media into the lookup queue or the pending map, then reschedules the
     * runners. When removeMissing is true, mediaInfos must be a MediaBatchUpdate, because its
     * previousItems is read with a non-null assertion.
     */
    fun updateMediaInfos(mediaInfos: MediaBatch, removeMissing: Boolean) {
        val locale = requireApplication().getProperty(GalleryApplication.localeProperty) as Locale
        val mediaManager = mediaManagerProvider.value as MediaManagerImpl
        val keys = mediaInfos.keys
        val batchDiff = mediaInfos as? MediaBatchUpdate
        val previousInfos = batchDiff?.previousItems
        for (index in 0 until keys.size) {
            val key = keys[index]
            var mediaInfo = mediaInfos.items[index]
            if (mediaInfo == null) {
                // A null slot means the batch carries only the key, so the current info is fetched
                // from the media manager. A result that is still null is treated as removed media.
                mediaInfo = mediaManager.getMediaInfo(key)
            }
            val pending = pendingMediaInfos
            val queued = addressesByMedia
            if (mediaInfo != null) {
                // Only media already in neither queue get their old index entries cleared. A null
                // previous item means the key is removed from every level, and otherwise the
                // previous addresses are unindexed.
                if (removeMissing && queued.remove(key) == null && pending.remove(key) == null) {
                    val previous = previousInfos!![index]
                    if (previous == null) {
                        removeFromIndexes(key)
                    } else if (ModuleHelper.canBeRemoved(previous)) {
                        indexAddressesForMedia(previous, locale)
                    }
                }
                // Lookup takes precedence. Media that need no lookup go to pending only if
                // canBeRemoved accepts them.
                if (needsAddressLookup(mediaInfo, locale)) {
                    queued.replaceEntry(key, mediaInfo)
                } else if (ModuleHelper.canBeRemoved(mediaInfo)) {
                    pending[key] = mediaInfo
                }
            } else {
                queued.remove(key)
                pending.remove(key)
                removeFromIndexes(key)
            }
        }
        scheduleBackgroundTasks()
    }

    /**
     * Handles a batch the same way as the removeMissing branch of updateMediaInfos, but uses the
     * batch's own items instead of previous items, and it does not requeue anything or reschedule
     * the runners.
     */
    fun cleanUpMediaInfos(mediaInfos: MediaBatch) {
        val keys = mediaInfos.keys
        val locale = requireApplication().getProperty(GalleryApplication.localeProperty) as Locale
        for (index in 0 until keys.size) {
            val key = keys[index]
            val mediaInfo = mediaInfos.items[index]
            val queued = addressesByMedia
            if (queued.remove(key) == null && pendingMediaInfos.remove(key) == null) {
                if (mediaInfo == null) {
                    removeFromIndexes(key)
                } else if (ModuleHelper.canBeRemoved(mediaInfo)) {
                    indexAddressesForMedia(mediaInfo, locale)
                }
            }
        }
    }

    /**
     * Writes only while the media manager still has the key. The location and the addresses are
     * stored together, so getAddressesFromMediaExtrasOrNull can later check that they match.
     */
    fun saveAddressesToMedia(mediaInfo: MediaInfo, locale: Locale, location: GeoLocation, addresses: List<Address>) {
        val mediaManager = mediaManagerProvider.value as MediaManagerImpl
        val key = mediaInfo.key
        if (mediaManager.containsMedia(key)) {
            val addressKey = addressKeysByLocale[locale] ?: "lm.addrs.$locale".also {
                addressKeysByLocale[locale] = it
            }
            val stale = mediaExtrasBuffer
            stale.add(ExtraEntries.create("lm.addrs.loc", location))
            stale.add(ExtraEntries.create(addressKey, addresses))
            try {
                MediaOperations.putMediaExtrasAsync(mediaManager, mediaInfo.key, stale)
            } finally {
                // Released in finally, so the shared buffer is emptied for the next call even if
                // the put throws.
                ListUtils.releaseEntries(stale)
            }
            // When the older "locationManager.addressesLocation" extra is present, it is removed
            // along with this locale's "locationManager.addresses" key.
            if (MediaUtils.hasExtra(mediaInfo, "locationManager.addressesLocation")) {
                val removeKey = addressLocationKeysByLocale[locale] ?: "locationManager.addresses.$locale"
                    .also { addressLocationKeysByLocale[locale] = it }
                MediaOperations.removeMediaExtrasAsync(
                    mediaManager,
                    mediaInfo.key,
                    listOf(removeKey, "locationManager.addressesLocation"),
                )
            }
        }
    }

    /**
     * Despite its name, this removes the media's key from the entry for each address-level name in
     * the media's stored addresses. An event is posted when an entry becomes empty. For example,
     * an address yielding two names at levels 0 and 1 touches addressIndexes[0] and [1], and if
     * the level-1 entry held only this media, its name is reported as removed.
     */
    fun indexAddressesForMedia(mediaInfo: MediaInfo, locale: Locale) {
        val addresses = addressBuffer
        if (!getAddressesFromMediaExtrasOrNull(mediaInfo, locale, addresses) || addresses.isEmpty()) {
            return
        }
        val names = indexKeyBuffer
        for (addressIndex in 0 until addresses.size) {
            val address = addresses[addressIndex]
            val levelCount = LocationAddresses.getAddressLevelNames(address, addressIndexes.size, names)
            val key = mediaInfo.key
            for (levelIndex in 0 until levelCount) {
                val name = names[levelIndex]
                val index = addressIndexes[levelIndex][name]
                if (index != null && index.remove(key) != null && index.isEmpty()) {
                    postEvent(LocationManager.locationNameRemovedEvent, LocationNameEvent(name))
                }
            }
            // The name list is shared across addresses, so it is cleared before
            // getAddressLevelNames fills it again for the next address.
            names.clear()
        }
        addresses.clear()
    }

    /**
     * Scans every name on every level, so the cost grows with the total number of indexed names,
     * not with this media's addresses.
     */
    fun removeFromIndexes(key: MediaKey) {
        for (index in addressIndexes) {
            for ((name, entry) in index) {
                if (entry.remove(key) != null && entry.isEmpty()) {
                    postEvent(LocationManager.locationNameRemovedEvent, LocationNameEvent(name))
                }
            }
        }
    }

    fun scheduleBackgroundTasks() {
        var scheduled = false
        // Lookups need the network, so the secondary runner is posted only when it is available.
        // Pending media are posted regardless of network state.
        if (networkAvailable && addressesByMedia.isNotEmpty()) {
            scheduled = secondaryTaskRunner.postIfAbsent(0L)
        }
        if (pendingMediaInfos.isNotEmpty()) {
            scheduled = scheduled or primaryTaskRunner.postIfAbsent(0L)
        }
        if (LogConfig.debugEnabled && scheduled) {
            Log.println(Log.VERBOSE, TaskUtils.galleryTag(componentName), "scheduleBackgroundTasks")
        }
    }

    override fun onApplicationAttached(application: GalleryApplication) {
        // Tracked in subscriptions, so onApplicationDetached unregisters it.
        subscriptions.track(application.addPropertyChangedCallback(GalleryApplication.localeProperty, LocationChangeHandler(this, 0)))
    }

    /** needsAddressLookup under the name the app.location helpers call. */
    fun isAddressNeeded(mediaInfo: MediaInfo, locale: Locale): Boolean = needsAddressLookup(mediaInfo, locale)

    /** Reopens the gate that getAddressesInternal closed, once the geocoder has answered. */
    fun onGeocodingFinished() {
        // Without this call, every later getAddressesInternal would keep waiting in its loop until
        // it is cancelled.
        geocoderLock.open()
    }

    /**
     * Keeps addresses found for a location: in the memory cache for the current locale, in the
     * media's extras, and, when they come from the geocoder, in the file cache (first address).
     */
    fun onAddressesResolved(mediaInfo: MediaInfo?, location: GeoLocation, addresses: List<Address>, fromGeocoder: Boolean) {
        Preconditions.verifyAccess(this)
        val locale = requireApplication().getProperty(GalleryApplication.localeProperty) as Locale
        // The cache is rebound to the current locale, and any entries from the previous locale are
        // discarded first.
        if (memoryCacheLocale != locale) {
            memoryCache.clear()
            memoryCacheLocale = locale
        }
        // A copy is stored, so later changes to the caller's list do not alter the cache.
        memoryCache[ModuleHelper.locationKey(location)] = ArrayList(addresses)
        if (mediaInfo != null) {
            saveAddressesToMedia(mediaInfo, locale, location, addresses)
        }
        val fileCache = asyncGeocoder
        if (fromGeocoder && fileCache != null && addresses.isNotEmpty()) {
            // Only the first address is handed to the file cache, and this runs on the helper's
            // executor instead of the calling thread.
            fileCache.executor.execute { MediaTask(fileCache, location, addresses[0], 5).invoke() }
        }
    }

    companion object {
        const val MAX_GEOCODE_QUEUE_SIZE = 64
        const val MAX_GEOCODE_BATCH_SIZE = 64
    }
}
