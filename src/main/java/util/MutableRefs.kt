package util

import app.core.MutableRef

/**
 * Whether the holder holds something: a dialog tag or fragment kept in it is cleared to null once
 * the dialog is gone.
 */
val MutableRef<*>.hasValue: Boolean
    get() = value != null
