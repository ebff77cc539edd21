package results

/** Receives the result of a launched request. */
fun interface ResultCallback<T> {
    /**
     * This is a fun interface, so Kotlin callers can pass a lambda directly.
     */
    fun onResult(result: T)
}
