package app.ui.dispatch

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.activity.result.ActivityResult
import app.core.MutableRef
import results.ResultCallback

/**
 * Result callbacks by key, and the keys by request code. A result is delivered on the handler
 * (UiDispatchTask kind 0) to the live callback of a launched key; with no live callback it is kept
 * in parsedPendingResults until one registers.
 */
class ComponentResultRegistry(private val handler: Handler) {
    /**
     * Request code to key. dispatchResult answers only for codes found here.
     */
    val keyByRequestCode = HashMap<Int, String>()
    val callbacks = HashMap<String, Record>()
    val pendingResults = Bundle()
    val parsedPendingResults = HashMap<String, Any?>()
    val launchedKeys = ArrayList<String>()

    /** The callback registered under one key; null once its owner is gone. */
    class Record(@JvmField var callback: ResultCallback<*>?)

    /** Posts the result of a request; false when the request code is not known here. */
    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Unknown codes post nothing and return false, so the caller can pass the result on
        // elsewhere.
        if (!keyByRequestCode.containsKey(requestCode)) {
            return false
        }
        // The result is built now on the calling thread but delivered later on the handler's
        // thread. data may be null.
        handler.post(UiDispatchTask(requestCode, 0, this, MutableRef(ActivityResult(resultCode, data))))
        return true
    }
}
