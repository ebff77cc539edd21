package com.taltato.gallery.location

import android.location.Address
import android.location.Geocoder
import app.collection.TaskUtils
import app.media2.MediaInfo2
import app.protobuf.TaskExtensionsKt
import app.task.CancellationToken
import app.task.TaskContext
import java.io.IOException
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Bodies of the tasks that LocationManagerImpl.getAddresses starts, each run with the TaskContext
 * of its task. Kind 0 follows the read of the file cache on the manager's handler: a cached address
 * is handed out, otherwise the geocoder is asked. Kind 1 hands out addresses found in the memory
 * cache and keeps them in the media's extras. Kind 9 asks the geocoder on its executor; the task
 * completes when the geocoder answers.
 */
class AddressLookupTask private constructor(
    private val manager: LocationManagerImpl,
    private val location: app.location.GeoLocation,
    private val mediaInfo: MediaInfo2?,
    private val cancellationToken: CancellationToken?,
    private val locale: Locale?,
    private val addresses: List<*>?,
    private val geocoderRef: Ref.ObjectRef<Geocoder?>?,
    private val kind: Int,
) : (Any?) -> Unit {

    constructor(
        manager: LocationManagerImpl,
        location: app.location.GeoLocation,
        mediaInfo: MediaInfo2?,
        cancellationToken: CancellationToken,
    ) : this(manager, location, mediaInfo, cancellationToken, null, null, null, 0)

    constructor(
        cancellationToken: CancellationToken,
        manager: LocationManagerImpl,
        locale: Locale,
        mediaInfo: MediaInfo2,
        location: app.location.GeoLocation,
        addresses: List<*>,
        kind: Int,
    ) : this(manager, location, mediaInfo, cancellationToken, locale, addresses, null, kind)

    constructor(
        manager: LocationManagerImpl,
        location: app.location.GeoLocation,
        geocoderRef: Ref.ObjectRef<Geocoder?>,
        mediaInfo: MediaInfo2?,
        kind: Int,
    ) : this(manager, location, mediaInfo, null, null, null, geocoderRef, kind)

    override fun invoke(context: Any?) {
        // A context that is not a TaskContext fails this cast with ClassCastException before any
        // work is done.
        val taskContext = context as TaskContext
        when (kind) {
            0 -> {
                // The parent task is the read of the file cache, so null here means no cached
                // address.
                val address = TaskUtils.currentParentResult() as Address?
                if (address != null) {
                    val resolved = arrayListOf(address)
                    // The flag is false for an address from the cache and true after a geocoder
                    // answer in the branch below.
                    manager.onAddressesResolved(mediaInfo, location, resolved, false)
                    taskContext.resolve(resolved)
                } else {
                    // Not in the file cache: the geocoder's task completes this one.
                    val lookup = manager.getAddressesAsync(mediaInfo, location, cancellationToken!!)
                    TaskExtensionsKt.scheduleFirst(taskContext, lookup)
                }
            }
            1 -> {
                // Every element must be an Address; any other element fails the cast before
                // anything is saved.
                val found = addresses!!.map { it as Address }
                // The extras are written only when isAddressNeeded is true for this media and
                // locale.
                if (manager.isAddressNeeded(mediaInfo!!, locale!!)) {
                    manager.saveAddressesToMedia(mediaInfo, locale, location, found)
                }
                // The task resolves with the list it was given, which holds the same elements as
                // found.
                taskContext.resolve(addresses)
            }
            else -> {
                // A null ref, or a ref whose geocoder was never set, throws NullPointerException
                // here.
                val geocoder = geocoderRef!!.element!!
                manager.getAddressesInternal(location, taskContext, geocoder, object : Geocoder.GeocodeListener {
                    override fun onGeocode(found: MutableList<Address>) {
                        // onGeocodingFinished is called on both outcomes, before the task
                        // completes.
                        manager.onGeocodingFinished()
                        // The geocoder's list is copied into a list of our own before it is handed
                        // to the handler.
                        val resolved = ArrayList(found)
                        // Cache and extras are kept on the manager's thread; the task completes
                        // there too, after them.
                        manager.handler.post {
                            manager.onAddressesResolved(mediaInfo, location, resolved, true)
                            taskContext.resolve(resolved)
                        }
                    }

                    override fun onError(errorMessage: String?) {
                        manager.onGeocodingFinished()
                        // A null message gets a fixed text. The failure completes the task at
                        // once, without a post to the handler.
                        taskContext.fail(IOException(errorMessage ?: "Reverse geocoding failed"))
                    }
                })
            }
        }
    }
}
