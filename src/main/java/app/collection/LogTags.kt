package app.collection

import app.property.PropertyKey

/** The log tag of [tag], as TaskUtils.logTag makes it. */
fun formatLogTag(tag: String): String = TaskUtils.logTag(tag)

/** Logs a property change under this string as tag, as TaskUtils.logPropertyChange does. */
fun String.logPropertyChange(key: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
    // The receiver is passed as the tag, and the key and both values are passed unchanged.
    TaskUtils.logPropertyChange(this, key, oldValue, newValue)
}
