package app.ui.dispatch

import android.util.SparseArray

/**
 * A screen part whose model keeps the messages to show by index; UiDispatchTask (its last kind)
 * puts them in, creating the array on first use.
 */
class MessageHost {
    @JvmField
    val w0 = MessageModel()

    class MessageModel {
        @JvmField
        var A: SparseArray<CharSequence?>? = null
    }
}
