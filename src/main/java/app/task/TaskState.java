package app.task;

/**
 * Life cycle of a Task: READY until scheduled, then SCHEDULED, RUNNING, and one of the three
 * final states.
 */
public enum TaskState {
    READY,
    SCHEDULED,
    RUNNING,
    /**
     * SUCCEEDED, FAILED and CANCELLED are final; a task leaves none of them.
     */
    SUCCEEDED,
    FAILED,
    CANCELLED
}
