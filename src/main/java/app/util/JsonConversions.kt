package app.util

import android.location.Address
import androidx.collection.MutableIntList as BubbleSizeList
import app.core.JsonSerializable
import app.core.MutableRef
import app.location.GeoLocation
import app.location.LocationAddresses
import app.media2.CachedGroupMediaInfo
import app.media2.CaptureMetadata
import app.media2.MediaInfoHelper
import app.media2.MediaKey
import app.media2.MediaSetKey
import app.media2.ReadOnlyIdSet
import app.media2.Scene
import app.media2.SceneList
import app.media2.VideoMediaInfo
import app.protobuf.ObjectPools
import com.taltato.gallery.media.MediaSetType
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Get object from JSONObject.
 */
fun JSONObject.toObjectOrNull(
    errorRef: MutableRef<in Boolean>? = null
): Any? {
    // Starts at false. Only the untagged branch sets it to true, so a tagged result leaves it
    // false.
    errorRef?.value = false
    // Get type
    return when (optString("@t")) {
        "" ->
            // Object without type tag
            (toAddressOrNull()
                ?: toGeoLocationOrNull()
                ?: toMediaKeyOrNull()
                ?: toMediaSetKeyOrNull()
                ?: toSceneIndexListOrNull())?.apply {
                // Resolved
                errorRef?.value = true
            }
        "addr" ->
            LocationAddresses.addressFromJSONObjectOrNull(this)
        "cgmi" ->
            runCatching { CachedGroupMediaInfo(this) }.getOrNull()
        "cpti" ->
            runCatching {
                // The fields come from the constructor first. Then h, pano, raw and w overwrite
                // them. A missing key gives 0 or false. Anything thrown while building makes the
                // whole result null.
                CaptureMetadata(this).apply {
                    height = this@toObjectOrNull.optInt("h")
                    panorama = this@toObjectOrNull.optBoolean("pano")
                    raw = this@toObjectOrNull.optBoolean("raw")
                    width = this@toObjectOrNull.optInt("w")
                }
            }.getOrNull()
        "cvdi" ->
            runCatching { VideoMediaInfo(this) }.getOrNull()
        "gloc" ->
            LocationAddresses.geoLocationFromJSONObjectOrNull(this)
        "mkey" ->
            MediaKey.fromJSONObjectOrNull(this)
        "msky" ->
            MediaSetKey.fromJSONObjectOrNull(this)
        "sgst" ->
            toSceneGroupsOrNull()
        "slst" ->
            toSceneListOrNull()
        // Invalid
        else ->
            null
    }
}


/**
 * Get address from JSONObject.
 */
private fun JSONObject.toAddressOrNull(): Address? {
    // Get locale
    val locale = with(optString("locale")) {
        // An empty locale string means there is no locale, so the object is not treated as an
        // address.
        if (length > 0) {
            runCatching { Locale(this) }.getOrNull()
        } else null
    }
    // Check locale
    if (locale == null) {
        // Returning null here lets the caller try the other untagged shapes in turn.
        return null
    }
    // Create address
    val address = Address(locale)
    // Only text fields and address lines clear this flag. Coordinates alone never make a non-empty
    // address.
    var isEmpty = true
    // Latitude and longitude
    val latitude = optDouble("latitude", Double.NaN)
    val longitude = optDouble("longitude", Double.NaN)
    // Both coordinates must be finite before either is set. The NaN default marks a missing key.
    if (!latitude.isInfinite() && !latitude.isNaN() && !longitude.isInfinite() && !longitude.isNaN()) {
        address.latitude = latitude
        address.longitude = longitude
    }
    // Country name
    address.countryName = with(optString("countryName")) {
        if (length > 0) {
            isEmpty = false
            this
        } else null
    }
    // Country code
    address.countryCode = with(optString("countryCode")) {
        if (length > 0) {
            isEmpty = false
            this
        } else null
    }
    // Admin area
    address.adminArea = with(optString("adminArea")) {
        if (length > 0) {
            isEmpty = false
            this
        } else null
    }
    // Sub-admin area
    address.subAdminArea = with(optString("subAdminArea")) {
        if (length > 0) {
            isEmpty = false
            this
        } else null
    }
    // Locality
    address.locality = with(optString("locality")) {
        if (length > 0) {
            isEmpty = false
            this
        } else null
    }
    // Sub-locality
    address.subLocality = with(optString("subLocality")) {
        if (length > 0) {
            isEmpty = false
            this
        } else null
    }
    // Thoroughfare
    address.thoroughfare = with(optString("thoroughfare")) {
        if (length > 0) {
            isEmpty = false
            this
        } else null
    }
    // Sub-thoroughfare
    address.subThoroughfare = with(optString("subThoroughfare")) {
        if (length > 0) {
            isEmpty = false
            this
        } else null
    }
    // Feature name
    address.featureName = with(optString("featureName")) {
        if (length > 0) {
            isEmpty = false
            this
        } else null
    }
    // Phone
    address.phone = optString("phone").run { ifEmpty { null } }
    // Postal code
    address.postalCode = optString("postalCode")
    // Premises
    address.premises = optString("premises").run { ifEmpty { null } }
    // URL
    address.url = optString("url").run { ifEmpty { null } }
    // Address lines
    val addressLines = optJSONArray("addressLines")
    // Every array entry counts, even an empty string. A single line is enough to clear isEmpty.
    if (addressLines != null) {
        // Set address lines
        var i = 0
        val count = addressLines.length()
        while (i < count) {
            val line = addressLines.optString(i)
            address.setAddressLine(i, line)
            ++i
            isEmpty = false
        }
    }
    // Check whether any field was set
    return if (isEmpty) {
        null
    } else {
        address
    }
}


/**
 * Get geographical coordinate from JSONObject.
 */
private fun JSONObject.toGeoLocationOrNull(): GeoLocation? {
    // Latitude and longitude
    val latitude = optDouble("latitude", Double.NaN)
    val longitude = optDouble("longitude", Double.NaN)
    // Out-of-range values are rejected, not clamped. For example, latitude 91.0 or longitude
    // -180.5 gives null.
    if (!latitude.isInfinite() && !latitude.isNaN() && !longitude.isInfinite() && !longitude.isNaN()) {
        // Latitude check
        if ((latitude < -90.0) || (latitude > 90.0)) {
            return null
        }
        // Longitude check
        if ((longitude < -180.0) || (longitude > 180.0)) {
            return null
        }
        // Get geographical coordinate
        return GeoLocation(latitude, longitude)
    }
    // No geographical coordinate
    return null
}


/**
 * Get media key from JSONObject holding only source name and media ID.
 */
private fun JSONObject.toMediaKeyOrNull(): MediaKey? {
    // The object must have exactly two keys. {"sourceName":"a","mediaId":"1"} resolves, but any
    // extra key rejects it.
    if (length() != 2) {
        return null
    }
    val sourceName = optString("sourceName")
    val mediaId = optString("mediaId")
    return if (sourceName.isNotEmpty() && mediaId.isNotEmpty()) {
        MediaKey(sourceName, mediaId)
    } else {
        null
    }
}


/**
 * Get media set key from JSONObject holding only type and name.
 */
private fun JSONObject.toMediaSetKeyOrNull(): MediaSetKey? {
    if (length() != 2) {
        return null
    }
    val typeName = optString("type")
    if (typeName.isEmpty()) {
        return null
    }
    // The name must match an enum constant exactly, including case. An unknown name gives null
    // instead of throwing.
    val type = runCatching { MediaSetType.valueOf(typeName) }.getOrNull() ?: return null
    val name = optString("name")
    return if (name.isNotEmpty()) {
        MediaSetKey(type, name)
    } else {
        null
    }
}


/**
 * Get list of scenes stored as indices of scene entries.
 */
private fun JSONObject.toSceneIndexListOrNull(): SceneList? {
    if (optString("type") != "scenes") {
        return null
    }
    val arrayScenes = optJSONArray("scenes")
    // A missing or empty array still resolves, to EMPTY rather than null, so {"type":"scenes"}
    // alone is a valid scene list.
    if (arrayScenes == null || arrayScenes.length() <= 0) {
        // Empty scene list
        return SceneList.EMPTY
    }
    val entries = Scene.entries
    val scenes = ArrayList<Scene>()
    for (i in 0 until arrayScenes.length()) {
        // A non-numeric entry reads as -1. With 5 entries, index 5 or -1 rejects the whole list
        // instead of being skipped.
        val index = arrayScenes.optInt(i, -1)
        // Any invalid index makes the whole list invalid
        if (index < 0 || index >= entries.size) {
            return null
        }
        scenes.add(entries[index])
    }
    return SceneList(scenes)
}


/**
 * Get set of scene group IDs.
 */
private fun JSONObject.toSceneGroupsOrNull(): ReadOnlyIdSet? {
    // Get scene group IDs
    val arrayIds = optJSONArray("sg")

    // The result is null only when "sg" is absent. IDs that fail the sort-type check are dropped
    // silently.
    return if (arrayIds != null) {
        if (arrayIds.length() > 0) {
            val ids = BubbleSizeList()
            for (i in 0 until arrayIds.length()) {
                // Get ID
                val id = arrayIds.optInt(i)
                // Check ID
                if (MediaInfoHelper.getSortTypeByIndex(id) != null) {
                    ids.add(id)
                }
            }
            // If every ID was dropped, the result is the shared EMPTY set, not an empty new set.
            if (ids.size != 0) {
                ReadOnlyIdSet(ids)
            } else {
                ReadOnlyIdSet.EMPTY
            }
        } else {
            // Empty set
            ReadOnlyIdSet.EMPTY
        }
    } else {
        // Invalid
        null
    }
}


/**
 * Get list of scenes.
 */
private fun JSONObject.toSceneListOrNull(): SceneList? {
    // Get scene IDs
    val arrayScenes = optJSONArray("s")

    // Unlike the index list, unknown IDs here are skipped instead of failing the whole list.
    return if (arrayScenes != null) {
        if (arrayScenes.length() > 0) {
            val scenes = ArrayList<Scene>()
            for (i in 0 until arrayScenes.length()) {
                // Get scene ID
                val id = arrayScenes.optInt(i, -1)
                // Get scene
                MediaInfoHelper.getMediaSetTypeByIndex(id)?.also { t ->
                    scenes.add(t)
                }
            }
            // If every ID was skipped, the result is the shared EMPTY list.
            if (scenes.isNotEmpty()) {
                SceneList(scenes)
            } else {
                SceneList.EMPTY
            }
        } else {
            // Empty scene list
            SceneList.EMPTY
        }
    } else {
        // Invalid
        null
    }
}


/**
 * Get JSON *compatible* object.
 */
@Suppress("UNCHECKED_CAST")
fun Any.toJsonObjectOrNull(): Any {
    // Check value
    return when (this) {
        is Boolean,
        is Double,
        is Float,
        is Int,
        is JSONArray,
        is JSONObject,
        is Long,
        is String ->
            this
        is CharSequence ->
            toString()
        is JsonSerializable ->
            toJson()
        // Address
        is Address -> {
            // Uses short keys under the "@t":"addr" tag, so the result is read back through the
            // "addr" branch of toObjectOrNull.
            JSONObject().apply {
                // Type
                put("@t", "addr")
                // Locale
                put("l", locale.toString())
                // Latitude and longitude
                if (hasLatitude() && hasLongitude()) {
                    // These are written only when both coordinates are set, so "lat" without "lng"
                    // never occurs.
                    put("lat", latitude)
                    put("lng", longitude)
                }
                // Country name
                countryName?.also {
                    put("cn", it)
                }
                // Country code
                countryCode?.also {
                    put("cc", it)
                }
                // Admin area
                adminArea?.also {
                    put("aa", it)
                }
                // Sub-admin area
                subAdminArea?.also {
                    put("saa", it)
                }
                // Locality
                locality?.also {
                    put("loc", it)
                }
                // Sub-locality
                subLocality?.also {
                    put("sloc", it)
                }
                // Thoroughfare
                thoroughfare?.also {
                    put("t", it)
                }
                // Sub-thoroughfare
                subThoroughfare?.also {
                    put("st", it)
                }
                // Feature name
                featureName?.also {
                    put("fn", it)
                }
                // Phone
                phone?.also {
                    put("p", it)
                }
                // Postal code
                postalCode?.also {
                    put("pc", it)
                }
                // Premises
                premises?.also {
                    put("pm", it)
                }
                // URL
                url?.also {
                    put("url", it)
                }
                // Address lines
                if (maxAddressLineIndex >= 0) {
                    // Add to JSONArray
                    val lines = JSONArray()
                    // The range is inclusive. A maxAddressLineIndex of 2 writes 3 lines, indexes 0
                    // to 2.
                    for (i in 0..maxAddressLineIndex) {
                        lines.put(getAddressLine(i))
                    }
                    // Set to JSONObject
                    put("al", lines)
                }
            }
        }
        // Map
        is Map<*, *> ->
            JSONObject().apply {
                // Put properties
                putProperties(this@toJsonObjectOrNull as Map<String, Any>)
            }
        // Array
        is Array<*> -> {
            // Create array
            val array = JSONArray()
            // Put items
            forEachIndexed { i, v -> array.put(i, v!!.toJsonObjectOrNull()) }
            // Complete
            array
        }
        // List
        is Iterable<*> -> {
            // Create array
            val array = JSONArray()
            // Put items
            forEachIndexed { i, v -> array.put(i, v!!.toJsonObjectOrNull()) }
            // Complete
            array
        }
        // Invalid
        else -> throw IllegalArgumentException("Cannot convert from ${this::class.java.simpleName} to JSON-compatible value.")
    }
}


/**
 * Get map from JSONObject.
 */
fun JSONObject.toMap(
    objectTypeRef: MutableRef<in Boolean>? = null
): Map<String, Any?> {
    // Check
    if (length() == 0) {
        // Returns before the reference is reset, so objectTypeRef keeps whatever value it had for
        // an empty object.
        return emptyMap()
    }
    // Check object type reference
    if (objectTypeRef != null) {
        // Reset value
        objectTypeRef.value = false
    }
    // Create map
    val properties: MutableMap<String, Any?> = ObjectPools.createMap()
    // Check object type reference
    val temporaryObjectTypeRef = objectTypeRef?.let {
        // Create a new reference
        MutableRef(false)
    }
    // Put to map
    keys().forEach { name ->
        // Get value
        (this[name].let { value ->
            if (value !is JSONArray
                && value is JSONObject
            ) {
                // A nested object that resolves to no type stays as the raw JSONObject. Once any
                // value resolves without a tag, objectTypeRef stays true for the rest of the keys.
                value.toObjectOrNull(temporaryObjectTypeRef) ?: value
            } else {
                value
            }
        }).also { value ->
            if (temporaryObjectTypeRef?.value == true) {
                // Set value
                objectTypeRef!!.value = true
            }
            // Set to map
            properties[name] = value
        }
    }
    // Complete
    return properties
}


/**
 * Put name/value pair on JSONObject.
 */
fun JSONObject.putProperties(
    properties: Map<String, Any>
) {
    // Put properties
    properties.forEach { (_name, value) ->
        // Put name/value pair
        put(_name, value.toJsonObjectOrNull())
    }
}


/**
 * Get object from JSONObject (same as [toObjectOrNull], under the name the media sets call).
 */
fun JSONObject.fromJson(
    errorRef: MutableRef<in Boolean>? = null
): Any? = toObjectOrNull(errorRef)


/**
 * Put name/value pairs on JSONObject (same as [putProperties]).
 */
fun JSONObject.putAll(
    properties: Map<String, Any>
) = putProperties(properties)
