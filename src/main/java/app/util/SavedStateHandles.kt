/*
 * Builds a SavedStateHandle from a restored bundle holding parallel "keys" and "values" lists,
 * otherwise from every entry of the default bundle, otherwise empty.
 */
package app.util

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle

/**
 * Create SavedStateHandle from [Bundle].
 */
fun createSavedStateHandle(bundle: Bundle?, defaultState: Bundle?): SavedStateHandle =
    bundle?.let {
        val classLoader = SavedStateHandle::class.java.classLoader!!
        // The class loader is set before the lists are read so their parcelables unmarshal.
        it.classLoader = classLoader
        val keys = it.getParcelableArrayList<Parcelable>("keys")
        val values = it.getParcelableArrayList<Parcelable>("values")
        // Throws IllegalStateException if either list is missing or the sizes differ, e.g. 3 keys
        // and 2 values.
        check((keys != null) && (values != null) && (keys.size == values.size)) { "Invalid bundle passed as restored state" }
        val state = LinkedHashMap<String, Any?>()
        // Pairs the n-th key with the n-th value; a key that is not a String throws
        // ClassCastException.
        repeat (keys.size) { position ->
            state[keys[position] as String] = values[position]
        }
        state
    }?.let {
        // The handle is non-null, so a restored bundle always wins over the default state.
        SavedStateHandle(it)
    } ?: defaultState?.let {
        // Get all keys
        val keys = it.keySet()
        // Properties
        val state = HashMap<String, Any?>()
        // Put values
        keys.forEach { key ->
            // Put value
            state[key] = it.get(key)
        }
        // Complete
        SavedStateHandle(state)
    } ?: run {
        // Empty
        SavedStateHandle()
    }
