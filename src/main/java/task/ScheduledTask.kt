package task

import app.task.ScheduledRunnable

/**
 * Rescheduling of the grid's repeating tasks (MediaGridRunnable kind 17 pre-decodes around the
 * visible range again after a pause).
 */
object ScheduledTask {
    /** Drops a pending run of [task] and posts it again, so it runs once, from now. */
    @JvmStatic
    fun reschedule(task: ScheduledRunnable?) {
        if (task == null) {
            return
        }
        // Cancelling first keeps an already pending run from firing alongside the new one.
        task.cancel()
        task.schedule()
    }
}
