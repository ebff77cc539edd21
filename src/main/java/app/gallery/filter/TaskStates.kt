package app.gallery.filter

import android.os.Handler
import app.task.CancellationToken
import app.task.Task

// A finished task's state, result and token read in call form, as the continuations of this
// package read them.

/** The result of the task when it succeeded, else null. */
internal fun Task<*>.getResult(): Any? = result()

/**
 * The three state checks below return the task's own flags unchanged, only in call form.
 */
internal fun Task<*>.isFaulted(): Boolean = isFaulted

internal fun Task<*>.isSucceeded(): Boolean = isSucceeded

internal fun Task<*>.isCancelled(): Boolean = isCancelled

/** The token the task ran under; a task started without one never counts as cancelled. */
internal fun Task<*>.getCancellationToken(): CancellationToken = cancellationToken ?: CancellationToken.NONE

/**
 * Runs [callback] (a Function0) on [handler] once the task has finished, whatever the outcome.
 */
@Suppress("UNCHECKED_CAST")
internal fun Task<*>.addCompletedCallback(handler: Handler, callback: Function<*>) = onCompleteOn(handler, callback as () -> Any?)
