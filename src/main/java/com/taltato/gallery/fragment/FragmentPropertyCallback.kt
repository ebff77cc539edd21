package com.taltato.gallery.fragment

import app.property.PropertyKey

/**
 * A property key of any value type: the type the fragment companions give their keys.
 */
typealias AnyPropertyKey = PropertyKey<Any?>

/**
 * Delegate of a fragment's property store, run before the observers of each change. Kind 1 hands
 * the change to [Fragment.setValue], which ends in [Fragment.onPropertyChanged].
 */
class FragmentPropertyCallback(
    private val fragment: Fragment,
    private val kind: Int,
) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(property: Any?, oldValue: Any?, newValue: Any?) {
        // An unknown kind is not rejected at construction; it throws on the first change.
        when (kind) {
            // A property that is not a PropertyKey throws ClassCastException before setValue runs.
            1 -> fragment.setValue(property as PropertyKey<*>, oldValue, newValue)
            else -> throw IllegalArgumentException("Unknown property callback kind $kind")
        }
    }
}
