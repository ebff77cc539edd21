package app.core

import app.task.Condition

/**
 * Throws unless this object, when it is bound to a thread (a [Condition] such as a component or a
 * view model), is used on that thread.
 */
fun Any.verifyAccess() {
    // Objects that are not a Condition pass without a check.
    if (this is Condition && !test()) {
        throw IllegalStateException("Cannot access $this from thread '${Thread.currentThread().name}'.")
    }
}
