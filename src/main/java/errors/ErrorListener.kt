package errors

/** Told of an error of the item at index. */
fun interface ErrorListener<T> {
    fun onError(index: Int, error: T)
}
