package app.task;

import kotlin.enums.EnumEntries;

import app.protobuf.Preconditions;

/**
 * Priority of a scheduled task. Ordinals rise with priority: the task queues keep one slot per
 * value and scan from the highest ordinal down to the lowest priority a caller accepts.
 */
public enum TaskPriority {
    LOWEST,
    LOW,
    DEFAULT,
    HIGH,
    HIGHEST;

    /**
     * Ordinal order matters: inserting or reordering values changes which queue slot each priority
     * uses.
     */
    public static final EnumEntries<TaskPriority> ENTRIES = Preconditions.enumEntries(values());
}
