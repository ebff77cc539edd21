/*
 * Queues tasks per runner in a TaskScheduler found in a static registry under the shared lock,
 * which is released before the scheduler's own lock is taken, so the two are never held together.
 * Each priority ordinal has a doubly linked list: highPrioritySlots holds its newest task and
 * slots its oldest, with next pointing toward older tasks and previous toward newer ones. push
 * adds at the newest end, poll takes from the oldest end, and remove moves a task to the oldest
 * end; the scheduler's state field counts queued tasks.
 */
package app.protobuf;

import app.task.OwnerTrackingLock;
import app.task.Task;
import app.task.TaskPriority;
import app.task.TaskScheduler;
import app.protobuf.Preconditions;

import android.os.Trace;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public abstract class TaskQueueOps {
    /**
     * Returns null when the runner has no scheduler or every scanned list is empty.
     */
    public static Task poll(Object taskRunner, TaskPriority taskPriority) {
        Preconditions.checkParameter(taskRunner, "taskRunner");
        Preconditions.checkParameter(taskPriority, "lowestPriority");
        OwnerTrackingLock ownerTrackingLock = TaskScheduler.sharedLock;
        if (ownerTrackingLock != null) {
            ownerTrackingLock.lock();
        } else if (!ownerTrackingLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                ownerTrackingLock.lock();
            } finally {
                Trace.endSection();
            }
        }
        TaskScheduler taskScheduler;
        try {
            // Lookup only; unlike push, poll never creates a scheduler.
            taskScheduler = (TaskScheduler) TaskScheduler.registry.get(taskRunner);
        } finally {
            ownerTrackingLock.unlock();
        }
        if (taskScheduler != null) {
            OwnerTrackingLock ownerTrackingLock2 = taskScheduler.lock;
            if (ownerTrackingLock2 != null) {
                ownerTrackingLock2.lock();
            } else if (!ownerTrackingLock2.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    ownerTrackingLock2.lock();
                } finally {
                    Trace.endSection();
                }
            }
            try {
                TaskPriority lowest = TaskPriority.LOWEST;
                int ordinal = taskPriority.ordinal();
                // Scan the slots from index 4 down to the requested priority.
                int index = 4;
                // Higher ordinals are tried first: for ordinal 2 the loop checks 4, 3, then 2 and
                // returns the first oldest task found, and an ordinal above 4 skips the scan.
                if (ordinal <= 4) {
                    while (true) {
                        Task[] slots = taskScheduler.slots;
                        Task task = slots[index];
                        if (task == null) {
                            if (index != ordinal) {
                                index--;
                                continue;
                            }
                            break;
                        }
                        Task[] slots2 = taskScheduler.highPrioritySlots;
                        // The next-newer task becomes the oldest, and its link back to the removed
                        // task is cleared.
                        slots[index] = task.previous;
                        Task previous = task.previous;
                        if (previous != null) {
                            previous.next = null;
                        }
                        task.previous = null;
                        // If the task was also the newest it was the only one, so the list becomes
                        // empty.
                        if (slots2[index] == task) {
                            slots2[index] = null;
                        }
                        // state is the queued count, exported as a trace counter under the
                        // scheduler's name when it has one.
                        taskScheduler.state--;
                        String name = taskScheduler.name;
                        if (name != null) {
                            Trace.setCounter(name, taskScheduler.state);
                        }
                        return task;
                    }
                }
                return null;
            } finally {
                ownerTrackingLock2.unlock();
            }
        }
        return null;
    }

    public static void push(Object taskRunner, Task task, TaskPriority taskPriority) {
        Preconditions.checkParameter(taskRunner, "taskRunner");
        Preconditions.checkParameter(task, "task");
        Preconditions.checkParameter(taskPriority, "priority");
        OwnerTrackingLock ownerTrackingLock = TaskScheduler.sharedLock;
        if (ownerTrackingLock != null) {
            ownerTrackingLock.lock();
        } else if (!ownerTrackingLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                ownerTrackingLock.lock();
            } finally {
                Trace.endSection();
            }
        }
        TaskScheduler taskScheduler;
        try {
            HashMap registry = TaskScheduler.registry;
            taskScheduler = (TaskScheduler) registry.get(taskRunner);
            // Schedulers are created on the first push for a runner and stay in the registry.
            if (taskScheduler == null) {
                taskScheduler = new TaskScheduler();
                registry.put(taskRunner, taskScheduler);
            }
        } finally {
            ownerTrackingLock.unlock();
        }
        OwnerTrackingLock ownerTrackingLock2 = taskScheduler.lock;
        if (ownerTrackingLock2 != null) {
            ownerTrackingLock2.lock();
        } else if (!ownerTrackingLock2.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                ownerTrackingLock2.lock();
            } finally {
                Trace.endSection();
            }
        }
        try {
            // The list comes from the priority argument, not task.priority; remove uses
            // task.priority, so the two must agree.
            int ordinal = taskPriority.ordinal();
            Task[] slots = taskScheduler.slots;
            Task[] slots2 = taskScheduler.highPrioritySlots;
            // Insert at the newest end: the old newest becomes this task's next.
            task.next = slots2[ordinal];
            Task task2 = slots2[ordinal];
            if (task2 != null) {
                task2.previous = task;
            }
            slots2[ordinal] = task;
            // A task pushed into an empty list is both its newest and its oldest.
            if (slots[ordinal] == null) {
                slots[ordinal] = task;
            }
            taskScheduler.state++;
            String name = taskScheduler.name;
            if (name != null) {
                Trace.setCounter(name, taskScheduler.state);
            }
        } finally {
            ownerTrackingLock2.unlock();
        }
    }

    /**
     * Returns true when the task ends up at the oldest end, where poll takes next, and false when
     * the runner has no scheduler or the task is linked to nothing.
     */
    public static boolean remove(Object obj, Task task) {
        Preconditions.checkParameter(task, "task");
        OwnerTrackingLock ownerTrackingLock = TaskScheduler.sharedLock;
        if (ownerTrackingLock != null) {
            ownerTrackingLock.lock();
        } else if (!ownerTrackingLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                ownerTrackingLock.lock();
            } finally {
                Trace.endSection();
            }
        }
        TaskScheduler taskScheduler2;
        try {
            taskScheduler2 = (TaskScheduler) TaskScheduler.registry.get(obj);
        } finally {
            ownerTrackingLock.unlock();
        }
        if (taskScheduler2 == null) {
            return false;
        }
        OwnerTrackingLock ownerTrackingLock2 = taskScheduler2.lock;
        if (ownerTrackingLock2 != null) {
            ownerTrackingLock2.lock();
        } else if (!ownerTrackingLock2.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                ownerTrackingLock2.lock();
            } finally {
                Trace.endSection();
            }
        }
        try {
            int ordinal = task.priority.ordinal();
            Task[] slots = taskScheduler2.slots;
            // Already next to be polled, so nothing moves.
            if (slots[ordinal] == task) {
                return true;
            }
            // A single queued task would have been the oldest, so both links being null here means
            // the task is in no list.
            if (task.previous == null && task.next == null) {
                return false;
            }
            // Unlink: if the task was the newest, its older neighbour becomes the newest.
            Task[] slots2 = taskScheduler2.highPrioritySlots;
            if (slots2[ordinal] == task) {
                slots2[ordinal] = task.next;
            }
            Task previous = task.previous;
            if (previous != null) {
                previous.next = task.next;
            }
            Task next = task.next;
            if (next != null) {
                next.previous = task.previous;
            }
            // Relink at the oldest end: the former oldest becomes this task's newer neighbour.
            task.next = null;
            task.previous = slots[ordinal];
            Task task2 = slots[ordinal];
            if (task2 != null) {
                task2.next = task;
            }
            // The task was only moved, so state is left unchanged.
            slots[ordinal] = task;
        } finally {
            ownerTrackingLock2.unlock();
        }
        return true;
    }
    /** Same as {@link #remove(Object, Task)}: moves the queued task forward to run next. */
    public static boolean prioritize(Object taskRunner, Task task) {
        return remove(taskRunner, task);
    }
}
