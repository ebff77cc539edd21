package errors

/** The listener that load errors of one source are reported to (UiDispatchTask kind 5 posts them). */
class ErrorHolder<T>(@JvmField val listener: ErrorListener<T>)
