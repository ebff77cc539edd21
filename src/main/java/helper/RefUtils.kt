package helper

import app.core.MutableRef

/**
 * Checks on the one-value holders that MediaFragment keeps its dialog tags and dialogs in.
 */
object RefUtils {
    /**
     * True while the holder keeps a value (a dialog tag or a dialog), false once it was cleared.
     */
    @JvmStatic
    fun isSet(ref: MutableRef<*>): Boolean = ref.value != null
}
