/*
 * Static helpers that wrap task bodies in Task objects and schedule them on an Executor, an
 * Android Handler or the context of the task running on this thread, and that build
 * already-finished tasks. Running tasks are tracked per thread on the Task.RUNNING stack, whose
 * top is read by currentExecutor, currentParentTask and runNextQueued. Finished tasks wait per
 * executor or handler in Task.executorQueues under Task.QUEUE_LOCK, and runNextQueued either runs
 * the next queued one inline or releases that queue. Link nodes and OwnerTrackingLock objects are
 * pooled in shared statics, each pool under its own lock, next to log-tag helpers and a profile
 * installer diagnostics callback.
 */
package app.collection;

import app.protobuf.DefaultSettings;
import app.protobuf.ObjectPools;
import app.protobuf.TaskQueueOps;

import android.os.Handler;
import android.os.Trace;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;
import app.core.ResourceFactory;
import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.gallery.filter.TaskContinuation;
import app.join.WaitAllAction;
import androidx.profileinstaller.ProfileInstaller;
import app.property.PropertyKey;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.ControlAction;
import app.task.Link;
import app.task.OwnerTrackingLock;
import app.task.Task;
import app.task.TaskPriority;
import app.task.TaskScheduler;
import app.task.TaskState;
import app.task.ThreadLocalHolder;
import app.util.StringFormatter;
import kotlin.collections.CollectionsKt;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared as a profile installer diagnostics callback; kind is fixed at 2 by the only constructor,
 * so the non-2 branches of onDiagnosticReceived and onResultReceived are reached only if kind is
 * somehow different.
 */
public final class TaskUtils implements ProfileInstaller.DiagnosticsCallback {
    public final int kind;

    public TaskUtils() {
        kind = 2;
    }

    /**
     * The check here is repeated in launch, which does the scheduling at DEFAULT priority.
     */
    public static Task launchWithToken(Class resultClass, CancellationToken cancellationToken, Function1 body) {
        Preconditions.checkNotNull(cancellationToken, "cancellationToken");
        TaskPriority priority = TaskPriority.LOWEST;
        return launch(resultClass, cancellationToken, body);
    }

    /**
     * The action is a Function0, so its return value becomes the task's result through
     * executeActionWithPriority.
     */
    public static Task executeAction(Class resultClass, Executor executor, CancellationToken cancellationToken, Function0 action) {
        Preconditions.checkNotNull(executor, "executor");
        Preconditions.checkNotNull(cancellationToken, "cancellationToken");
        return executeActionWithPriority(resultClass, executor, TaskPriority.DEFAULT, cancellationToken, action);
    }

    /**
     * All three of executor, priority and token are checked before the task is built, so a null
     * one fails here rather than inside Task.schedule.
     */
    public static Task executeActionWithPriority(Class resultClass, Executor executor, TaskPriority priority, CancellationToken cancellationToken, Function0 action) {
        Preconditions.checkNotNull(executor, "executor");
        Preconditions.checkNotNull(priority, "priority");
        Preconditions.checkNotNull(cancellationToken, "cancellationToken");
        // ControlAction adapts the no-argument action into the Function1 body that Task expects,
        // the same way asBody does.
        Task task = new Task(resultClass, new ControlAction(action, 3));
        // A null handler leaves the executor as the only target passed to schedule, so
        // runNextQueued later finds this task's queue by its executor.
        task.schedule(executor, null, priority, cancellationToken);
        return task;
    }

    /**
     * Only the token is checked here. The executor and priority go to Task.schedule exactly as
     * given.
     */
    public static Task executeWithPriority(Class resultClass, Executor executor, TaskPriority priority, CancellationToken cancellationToken, Function1 body) {
        Preconditions.checkNotNull(cancellationToken, "cancellationToken");
        Task task = new Task(resultClass, body);
        task.schedule(executor, null, priority, cancellationToken);
        return task;
    }

    /**
     * The ExecutorService is passed on as a plain Executor at DEFAULT priority.
     */
    public static Task execute(Class resultClass, ExecutorService service, CancellationToken cancellationToken, Function1 body) {
        Preconditions.checkNotNull(cancellationToken, "cancellationToken");
        return executeWithPriority(resultClass, service, TaskPriority.DEFAULT, cancellationToken, body);
    }

    /**
     * The token is the shared one from DefaultSettings.cancellationToken(). The service is
     * null-checked later, in executeActionWithPriority.
     */
    public static Task executeActionWithDefaultToken(Class resultClass, ExecutorService service, Function0 action) {
        TaskPriority priority = TaskPriority.DEFAULT;
        CancellationSource none = CancellationToken.NONE;
        return executeActionWithPriority(resultClass, service, priority, DefaultSettings.cancellationToken(), action);
    }

    /**
     * A Unit task with the shared default token, handed to launch and so run in the current task's
     * context.
     */
    public static Task launchUnit(Function1 body) {
        TaskPriority priority = TaskPriority.LOWEST;
        CancellationSource none = CancellationToken.NONE;
        return launch(Unit.class, DefaultSettings.cancellationToken(), body);
    }

    /**
     * Both the current task's executor and the current handler are passed to Task.schedule, which
     * receives them together.
     */
    public static Task launch(Class resultClass, CancellationToken cancellationToken, Function1 body) {
        TaskPriority priority = TaskPriority.DEFAULT;
        Preconditions.checkNotNull(cancellationToken, "cancellationToken");
        Task task = new Task(resultClass, body);
        OwnerTrackingLock queueLock = Task.QUEUE_LOCK;
        // Outside a running task this is null, so a launch from plain code gives schedule only the
        // handler.
        Executor executor = currentExecutor();
        ThreadLocal current = ThreadLocalHolder.local;
        task.schedule(executor, Preconditions.currentHandler(), priority, cancellationToken);
        return task;
    }

    // Runs the next queued task for the key inline, nesting at most one level deep.
    public static boolean tryRunTask(Object queueKey, TaskPriority priority) {
        // A missing depth counts as 0. Calls at depth 0 and 1 may poll and run a task, raising the
        // depth to 1 or 2 during the run, and a call at depth 2 returns false without polling.
        ThreadLocal depth = Task.RUN_DEPTH;
        Integer integer = (Integer) depth.get();
        int intValue;
        if (integer != null) {
            intValue = integer;
        } else {
            intValue = 0;
        }
        if (intValue <= 1) {
            HashMap pending = TaskScheduler.registry;
            // The poll takes the next task queued for this key and priority. A null result means
            // nothing is waiting, so false is returned and the depth is left unchanged.
            Task task = TaskQueueOps.poll(queueKey, priority);
            if (task != null) {
                // Depth is raised before run so a nested tryRunTask inside the task sees the
                // deeper level.
                depth.set(intValue + 1);
                try {
                    task.run();
                } catch (Throwable e) {
                    // Restoring the depth before rethrowing keeps a failed task from leaving this
                    // thread's depth raised, which would refuse later inline runs.
                    Task.RUN_DEPTH.set(intValue);
                    throw e;
                }
                // On success the depth drops back to the caller's level, so a sibling tryRunTask
                // at the same level can run again.
                depth.set(intValue);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns CANCELLED_TASK at once if the token is already cancelled, and COMPLETED_TASK when
     * tasks is empty or every task is already completed. Otherwise it returns a new Unit task that
     * waits on the unfinished ones.
     */
    public static Task whenAll(Iterable tasks, CancellationToken cancellationToken) {
        Preconditions.checkNotNull(cancellationToken, "cancellationToken");
        if (cancellationToken.isCancelled()) {
            return Task.CANCELLED_TASK;
        }
        ObjectRef deferred = new ObjectRef();
        AtomicLong sequence = IdCounter.counter;
        // Only incomplete tasks go into the pooled set; for example, three tasks with one done
        // leave two to wait for.
        HashSet pending = ObjectPools.obtainSet();
        for (Task task : (Iterable<Task>) tasks) {
            if (!task.isCompleted()) {
                pending.add(task);
            }
        }
        if (!pending.isEmpty()) {
            // The waiting task is scheduled like launch does, in the current executor and handler
            // context, with the caller's token.
            Task task = new Task(Unit.class, new WaitAllAction(deferred, cancellationToken, pending, 29));
            OwnerTrackingLock queueLock = Task.QUEUE_LOCK;
            Executor executor = currentExecutor();
            ThreadLocal current = ThreadLocalHolder.local;
            task.schedule(executor, Preconditions.currentHandler(), TaskPriority.DEFAULT, cancellationToken);
            // The continuation is built on the same deferred ref that WaitAllAction holds, so both
            // work on one shared object.
            task.addContinuation(new TaskContinuation(deferred, 8));
            return task;
        }
        return Task.COMPLETED_TASK;
    }

    /** whenAll with the default token, under the name that callers use. */
    public static Task whenAll(Iterable tasks) {
        return whenAllWithDefaultToken(tasks);
    }

    /**
     * The token comes from DefaultSettings.cancellationToken(), not CancellationToken.NONE.
     */
    public static Task whenAllWithDefaultToken(Iterable tasks) {
        CancellationSource none = CancellationToken.NONE;
        return whenAll(tasks, DefaultSettings.cancellationToken());
    }

    /**
     * Runs the next task queued on the same executor, or else the same handler, as the task
     * currently running here; when nothing is queued, the finished tasks waiting for that key get
     * their continuations run.
     */
    public static boolean runNextQueued() {
        // Task.RUNNING is this thread's stack of running tasks. With no stack, or an empty one,
        // execution falls through to the IllegalStateException below.
        Stack stack = (Stack) Task.RUNNING.get();
        if (stack != null) {
            Task task = (Task) CollectionsKt.lastOrNull(stack);
            if (task != null) {
                Object queueKey = task.executor;
                // An executor takes precedence over a handler as the queue key; a task with
                // neither returns false and releases nothing.
                if (queueKey == null) {
                    queueKey = task.postHandler;
                    if (queueKey == null) {
                        return false;
                    }
                }
                // The inline run uses the running task's priority. If nothing could run, either
                // because nothing is queued or because of the depth limit in tryRunTask, the key's
                // waiting tasks are released instead.
                if (tryRunTask(queueKey, task.priority)) {
                    return true;
                }
                releaseTasksFor(queueKey);
                return false;
            }
        }
        throw new IllegalStateException("No running task on current thread.");
    }

    /**
     * Pops a Link from the consumer pool, a singly linked stack threaded through consumerNext and
     * guarded by CONSUMER_LINK_LOCK. If the pool is empty, a new Link is allocated. The consumer
     * is set after the lock is released, since the link is no longer reachable from the pool.
     */
    public static final Link obtainConsumerLink(Function1 consumer) {
        try {
            OwnerTrackingLock queueLock = Task.QUEUE_LOCK;
            OwnerTrackingLock lock = Task.CONSUMER_LINK_LOCK;
            // The lock is released in finally, so an exception while reading the pool never leaves
            // it held.
            if (lock != null) {
                lock.lock();
            } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    lock.lock();
                } finally {
                    Trace.endSection();
                }
            }
            Link link;
            try {
                Link pooled = Task.consumerLinkPool;
                link = null;
                if (pooled == null) {
                    pooled = null;
                }
                if (pooled != null) {
                    // The pool head moves to the next link, and the popped link's pointer is
                    // cleared so it no longer keeps the rest of the pool reachable.
                    Task.consumerLinkPool = pooled.getConsumerNext();
                    pooled.setConsumerNext(null);
                    link = pooled;
                }
            } finally {
                lock.unlock();
            }
            if (link == null) {
                link = new Link();
            }
            link.setConsumer(consumer);
            return link;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Works like obtainConsumerLink, but on the action pool, chained through actionNext and
     * guarded by ACTION_LINK_LOCK.
     */
    public static final Link obtainActionLink(Function0 action) {
        try {
            OwnerTrackingLock queueLock = Task.QUEUE_LOCK;
            OwnerTrackingLock lock = Task.ACTION_LINK_LOCK;
            if (lock != null) {
                lock.lock();
            } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    lock.lock();
                } finally {
                    Trace.endSection();
                }
            }
            Link link;
            try {
                link = Task.actionLinkPool;
                if (link != null) {
                    // Unlinking happens under the lock, so two threads never pop the same pooled
                    // link.
                    Task.actionLinkPool = link.getActionNext();
                    link.setActionNext(null);
                } else {
                    link = null;
                }
            } finally {
                lock.unlock();
            }
            if (link == null) {
                link = new Link();
            }
            link.setAction(action);
            return link;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Clears the consumer and pushes the link on top of the consumer pool, which has no size
     * limit. A link must not be recycled twice in a row: the second push would point it at itself
     * and form a cycle.
     */
    public static final void recycleConsumerLink(Link link) {
        try {
            OwnerTrackingLock queueLock = Task.QUEUE_LOCK;
            OwnerTrackingLock lock = Task.CONSUMER_LINK_LOCK;
            if (lock != null) {
                lock.lock();
            } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    lock.lock();
                } finally {
                    Trace.endSection();
                }
            }
            Link none = null;
            try {
                // Dropping the consumer lets it be collected while the link sits in the pool.
                link.setConsumer(null);
                Link pooled = Task.consumerLinkPool;
                link.setConsumerNext(pooled != null ? pooled : none);
                Task.consumerLinkPool = link;
            } finally {
                lock.unlock();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Mirrors recycleConsumerLink for the action pool, with the same rule against recycling a link
     * twice.
     */
    public static final void recycleActionLink(Link link) {
        try {
            OwnerTrackingLock queueLock = Task.QUEUE_LOCK;
            OwnerTrackingLock lock = Task.ACTION_LINK_LOCK;
            if (lock != null) {
                lock.lock();
            } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    lock.lock();
                } finally {
                    Trace.endSection();
                }
            }
            try {
                // The action reference is dropped before pooling so the pooled link holds nothing
                // from its last use.
                link.setAction(null);
                link.setActionNext(Task.actionLinkPool);
                Task.actionLinkPool = link;
            } finally {
                lock.unlock();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Detaches the whole queue of finished tasks for the key while holding the lock, then runs each
     * task's continuations after releasing it, so continuations never run under the queue lock.
     */
    public static void releaseTasksFor(Object queueKey) {
        // Under QUEUE_LOCK the head of the key's chain is taken and the queue is emptied, so tasks
        // added later start a fresh chain.
        try {
            OwnerTrackingLock lock = Task.QUEUE_LOCK;
            if (lock != null) {
                lock.lock();
            } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    lock.lock();
                } finally {
                    Trace.endSection();
                }
            }
            Task task;
            try {
                // Each key maps to a two-slot array whose slot 0 is the head of a chain linked
                // through nextInQueue. Both slots are nulled so the queue reads as empty
                // afterwards.
                Task[] queue = (Task[]) Task.executorQueues.get(queueKey);
                if (queue != null) {
                    task = queue[0];
                    queue[0] = null;
                    queue[1] = null;
                } else {
                    task = null;
                }
            } finally {
                lock.unlock();
            }
            // Continuations run in chain order, from the detached head to the last task whose
            // nextInQueue is null.
            if (task != null) {
                while (true) {
                    Task next = task.nextInQueue;
                    // Each link is cut before dispatching so the task no longer refers to the rest
                    // of the chain.
                    task.nextInQueue = null;
                    task.dispatchContinuations();
                    if (next == null) {
                        return;
                    }
                    task = next;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Plain concatenation after a fixed prefix. A null name gives the prefix followed by "null",
     * and the result never throws.
     */
    public static String tag(CharSequence name) {
        return "NTGallery_" + name;
    }

    /**
     * The log tag of a component: "NTGallery_" followed by its name, the same as tag; for example
     * galleryTag("MediaManager") gives "NTGallery_MediaManager". Callers pass a class's logTag or
     * component name.
     */
    public static String galleryTag(String name) {
        return tag(name);
    }

    // The same tag as galleryTag, under the other names that callers use.

    public static String logTag(String name) {
        return tag(name);
    }

    public static String buildLogTag(String name) {
        return tag(name);
    }

    public static String toLogTag(String name) {
        return tag(name);
    }

    public static String formatTag(String name) {
        return tag(name);
    }

    public static String tagOf(String name) {
        return tag(name);
    }

    public static String buildTag(String name) {
        return tag(name);
    }

    public static String tagFor(String name) {
        return tag(name);
    }

    public static String getGalleryTag(String name) {
        return tag(name);
    }

    public static String getLogTag(String name) {
        return tag(name);
    }

    /** Logs message at debug level under the tag of name. */
    public static void d(String name, String message) {
        // String.valueOf passes the text "null" instead of a null message.
        Log.println(Log.DEBUG, tag(name), String.valueOf(message));
    }

    /** Logs message as a warning under the tag of name. */
    public static void w(String name, String message) {
        Log.println(Log.WARN, tag(name), String.valueOf(message));
    }

    /** Logs message as an error under the tag of name. */
    public static void e(String name, String message) {
        Log.println(Log.ERROR, tag(name), String.valueOf(message));
    }

    /**
     * An already-finished task with state CANCELLED and no body, result or error, so nothing is
     * ever scheduled for it.
     */
    public static Task cancelled(Class resultClass) {
        return new Task(resultClass, null, TaskState.CANCELLED, null, null);
    }

    /**
     * An already-finished task whose result is given as is; a null result is accepted.
     */
    public static Task succeeded(Class resultClass, Object result) {
        return new Task(resultClass, null, TaskState.SUCCEEDED, result, null);
    }

    /**
     * Only the throwable is checked. A failed task built here always carries a non-null error.
     */
    public static Task failed(Class resultClass, Throwable throwable) {
        Preconditions.checkNotNull(throwable, "throwable");
        return new Task(resultClass, null, TaskState.FAILED, null, throwable);
    }

    public static void loadLogConfig() {
        // LogConfig.TAG is not a compile-time constant, so reading it makes sure LogConfig is
        // initialized; nothing else happens.
        String configTag = LogConfig.TAG;
    }

    /** The same as loadLogConfig, called before a debug log line. */
    public static void touchLogTag() {
        loadLogConfig();
    }

    public static void prepareDebugLog() {
        loadLogConfig();
    }

    public static boolean isDebugEnabled() {
        // Reads debugEnabled, which LogConfig.setLogging keeps equal to its other names.
        return LogConfig.debugEnabled;
    }

    public static Executor currentExecutor() {
        // Gives the executor of the top task on this thread's stack. It is null when no task runs
        // here or when the top task was scheduled on a handler only.
        Stack stack = (Stack) Task.RUNNING.get();
        if (stack != null && !stack.isEmpty()) {
            return ((Task) stack.peek()).executor;
        }
        return null;
    }

    /**
     * Gives the parent of the running task, not the task itself. lastOrNull on the stack is its
     * top, the same element peek returns.
     */
    public static Task currentParentTask() {
        Stack stack = (Stack) Task.RUNNING.get();
        if (stack != null) {
            Task task = (Task) CollectionsKt.lastOrNull(stack);
            if (task != null) {
                return task.parent;
            }
        }
        return null;
    }

    public static Object currentParentResult() {
        // The result is read from the parent task, which is what a continuation running now sees.
        Task parent = currentParentTask();
        if (parent != null) {
            return parent.getResult();
        }
        return null;
    }

    /**
     * Takes the most recently returned lock from Task.LOCK_POOL under LOCK_POOL_LOCK, so the pool
     * works as a stack. When the pool is empty, a new OwnerTrackingLock(0) is created instead.
     */
    public static OwnerTrackingLock obtainLock() {
        try {
            OwnerTrackingLock poolLock = Task.LOCK_POOL_LOCK;
            if (poolLock != null) {
                poolLock.lock();
            } else if (!poolLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    poolLock.lock();
                } finally {
                    Trace.endSection();
                }
            }
            try {
                OwnerTrackingLock pooled = (OwnerTrackingLock) CollectionsKt.removeLastOrNull(Task.LOCK_POOL);
                return pooled == null ? new OwnerTrackingLock(0) : pooled;
            } finally {
                poolLock.unlock();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private final void ignoreDiagnostic() {}

    private final void ignoreResult(int code, Exception e) {}

    /**
     * Logs one line at priority 3, which is Android's DEBUG level, in the form "[property] old ->
     * new". For example, a property printing as zoom that changes from 1 to 2 gives "[zoom] 1 ->
     * 2".
     */
    public static void logPropertyChange(String tag, PropertyKey property, Object oldValue, Object newValue) {
        Preconditions.checkNotNull(tag, "tag");
        Preconditions.checkNotNull(property, "property");
        String configTag = LogConfig.TAG;
        String logTag = tag(tag);
        String message = "[" + property + "] " + oldValue + " -> " + newValue;
        String text;
        if (message == null || (text = message.toString()) == null) {
            text = "null";
        }
        Log.println(3, logTag, text);
    }

    public static void logPropertyChanged(String tag, PropertyKey property, Object oldValue, Object newValue) {
        logPropertyChange(tag, property, oldValue, newValue);
    }

    public static void logStackTrace(String tag, StackTraceElement[] elements, int index) {
        StringBuilder builder = new StringBuilder();
        int length = elements.length;
        for (; index < length; index++) {
            StackTraceElement element = elements[index];
            builder.append("  at ");
            String className = element.getClassName();
            String name = "(Unknown)";
            if (className == null) {
                className = "(Unknown)";
            }
            builder.append(className);
            builder.append(".");
            String methodName = element.getMethodName();
            if (methodName != null) {
                name = methodName;
            }
            builder.append(name);
            // "(Native)" is appended straight after the method name, before any file part.
            if (element.isNativeMethod()) {
                builder.append("(Native)");
            }
            String fileName = element.getFileName();
            if (fileName != null) {
                builder.append(" (");
                builder.append(fileName);
                int lineNumber = element.getLineNumber();
                if (lineNumber > 0) {
                    builder.append(':');
                    builder.append(lineNumber);
                }
                builder.append(')');
            } else {
                int lineNumber = element.getLineNumber();
                if (lineNumber > 0) {
                    builder.append("(Unknown Source:");
                    builder.append(lineNumber);
                    builder.append(')');
                }
            }
            String logTag = tag(tag);
            String text = builder.toString();
            if (text == null) {
                text = "null";
            }
            Log.println(5, logTag, text);
            // One builder is reused for every frame, so it is cleared after each line is logged.
            StringFormatter.clear(builder);
        }
    }

    /**
     * Pushes the lock back onto LOCK_POOL under LOCK_POOL_LOCK, with no duplicate check and no
     * size cap, and returns what add returns.
     */
    public static boolean recycleLock(OwnerTrackingLock lock) {
        try {
            OwnerTrackingLock poolLock = Task.LOCK_POOL_LOCK;
            if (poolLock != null) {
                poolLock.lock();
            } else if (!poolLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    poolLock.lock();
                } finally {
                    Trace.endSection();
                }
            }
            try {
                return Task.LOCK_POOL.add(lock);
            } finally {
                poolLock.unlock();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The factory is wrapped in ControlAction the way a Function0 is, then scheduled as a Unit
     * task in the current executor and handler context. The token comes from DefaultSettings.
     */
    public static Task launchFactory(ResourceFactory factory) {
        TaskPriority priority = TaskPriority.DEFAULT;
        CancellationSource none = CancellationToken.NONE;
        CancellationSource token = DefaultSettings.cancellationToken();
        Preconditions.checkNotNull(token, "cancellationToken");
        // The task is built with Unit as its result class, whatever the factory returns.
        Task task = new Task(Unit.class, new ControlAction(factory, 3));
        OwnerTrackingLock queueLock = Task.QUEUE_LOCK;
        Executor executor = currentExecutor();
        ThreadLocal current = ThreadLocalHolder.local;
        task.schedule(executor, Preconditions.currentHandler(), priority, token);
        return task;
    }

    /**
     * The handler is checked here and again in postWithPriority. The priority is DEFAULT.
     */
    public static Task post(Class resultClass, Handler handler, CancellationToken cancellationToken, Function1 body) {
        Preconditions.checkNotNull(handler, "handler");
        Preconditions.checkNotNull(cancellationToken, "cancellationToken");
        return postWithPriority(resultClass, handler, TaskPriority.DEFAULT, cancellationToken, body);
    }

    /**
     * The executor passed to schedule is null, so the task is bound only to the handler, and
     * runNextQueued keys its queue by the handler.
     */
    public static Task postWithPriority(Class resultClass, Handler handler, TaskPriority priority, CancellationToken cancellationToken, Function1 body) {
        Preconditions.checkNotNull(handler, "handler");
        Preconditions.checkNotNull(cancellationToken, "cancellationToken");
        Task task = new Task(resultClass, body);
        task.schedule(null, handler, priority, cancellationToken);
        return task;
    }

    /**
     * Uses the shared DefaultSettings token at DEFAULT priority.
     */
    public static Task postWithDefaultToken(Class resultClass, Handler handler, Function1 body) {
        Preconditions.checkNotNull(handler, "handler");
        TaskPriority priority = TaskPriority.DEFAULT;
        CancellationSource none = CancellationToken.NONE;
        return postWithPriority(resultClass, handler, priority, DefaultSettings.cancellationToken(), body);
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        switch (kind) {
            case 2:
                break;
            default:
                {
                    Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                    break;
                }
        }
    }

    @Override
    public void onResultReceived(int code, Object data) {
        switch (kind) {
            case 2:
                break;
            default:
                {
                    String message;
                    switch (code) {
                        case 1:
                            message = "RESULT_INSTALL_SUCCESS";
                            break;
                        case 2:
                            message = "RESULT_ALREADY_INSTALLED";
                            break;
                        case 3:
                            message = "RESULT_UNSUPPORTED_ART_VERSION";
                            break;
                        case 4:
                            message = "RESULT_NOT_WRITABLE";
                            break;
                        case 5:
                            message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                            break;
                        case 6:
                            message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                            break;
                        case 7:
                            message = "RESULT_IO_EXCEPTION";
                            break;
                        case 8:
                            message = "RESULT_PARSE_EXCEPTION";
                            break;
                        case 10:
                            message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                            break;
                        case 11:
                            message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                            break;
                        default:
                            message = "";
                            break;
                    }
                    // Codes 6, 7 and 8 are logged as errors with data cast to Throwable. Every
                    // other code, including an unknown one whose message is empty, is logged at
                    // debug level.
                    if (code != 6 && code != 7 && code != 8) {
                        Log.d("ProfileInstaller", message);
                        break;
                    }
                    Log.e("ProfileInstaller", message, (Throwable) data);
                    break;
                }
        }
    }

    /**
     * A task body as Task runs it: a Function1 gets the task's context and completes it itself; a
     * Function0 is wrapped so that its return value completes the task.
     */
    /**
     * Posts the runnable with no delay; one already scheduled is posted again, so the latest
     * request wins. A null runnable posts nothing. Returns whether it is scheduled afterwards.
     */
    public static boolean schedule(app.task.ScheduledRunnable runnable) {
        return runnable != null && runnable.schedule(0L);
    }

    /**
     * Any Function that is not a Function1 is cast to Function0, so a function of another arity
     * throws ClassCastException here.
     */
    public static Function1 asBody(Function body) {
        if (body instanceof Function1) {
            return (Function1) body;
        }
        return new ControlAction((Function0) body, 3);
    }

    // The launchers below are the ones above under the names and argument lists that callers use.
    // The body may be a Function0 or a Function1 (see asBody); a missing token is the shared
    // default, a missing priority is DEFAULT.

    public static Task callWithPriority(Class resultClass, Executor executor, TaskPriority priority, CancellationToken cancellationToken, Function body) {
        // The overload is chosen by the static type of the second argument: an Executor comes
        // here, and a Handler goes to the next one.
        return executeWithPriority(resultClass, executor, priority, cancellationToken, asBody(body));
    }

    public static Task callWithPriority(Class resultClass, Handler handler, TaskPriority priority, CancellationToken cancellationToken, Function body) {
        return postWithPriority(resultClass, handler, priority, cancellationToken, asBody(body));
    }

    /**
     * call, callAsync, callWithExecutor, submit, submitAsync and runAsync with these five
     * arguments all forward unchanged to callWithPriority.
     */
    public static Task call(Class resultClass, Executor executor, TaskPriority priority, CancellationToken cancellationToken, Function body) {
        return callWithPriority(resultClass, executor, priority, cancellationToken, body);
    }

    public static Task callAsync(Class resultClass, Executor executor, TaskPriority priority, CancellationToken cancellationToken, Function body) {
        return callWithPriority(resultClass, executor, priority, cancellationToken, body);
    }

    public static Task callWithExecutor(Class resultClass, Executor executor, TaskPriority priority, CancellationToken cancellationToken, Function body) {
        return callWithPriority(resultClass, executor, priority, cancellationToken, body);
    }

    public static Task submit(Class resultClass, Executor executor, TaskPriority priority, CancellationToken cancellationToken, Function body) {
        return callWithPriority(resultClass, executor, priority, cancellationToken, body);
    }

    public static Task submitAsync(Class resultClass, Executor executor, TaskPriority priority, CancellationToken cancellationToken, Function body) {
        return callWithPriority(resultClass, executor, priority, cancellationToken, body);
    }

    public static Task runAsync(Class resultClass, Executor executor, TaskPriority priority, CancellationToken cancellationToken, Function body) {
        return callWithPriority(resultClass, executor, priority, cancellationToken, body);
    }

    /**
     * Behaves the same as the Handler overload of callWithPriority.
     */
    public static Task callOnHandlerWithPriority(Class resultClass, Handler handler, TaskPriority priority, CancellationToken cancellationToken, Function body) {
        return postWithPriority(resultClass, handler, priority, cancellationToken, asBody(body));
    }

    /**
     * Fixes the priority at DEFAULT and passes the token through. callAsync, callWithService,
     * runAsync, executeAsync and startOnExecutor with four arguments all come here.
     */
    public static Task callOnExecutor(Class resultClass, Executor executor, CancellationToken cancellationToken, Function body) {
        return callWithPriority(resultClass, executor, TaskPriority.DEFAULT, cancellationToken, body);
    }

    public static Task callAsync(Class resultClass, Executor executor, CancellationToken cancellationToken, Function body) {
        return callOnExecutor(resultClass, executor, cancellationToken, body);
    }

    public static Task callWithService(Class resultClass, Executor executor, CancellationToken cancellationToken, Function body) {
        return callOnExecutor(resultClass, executor, cancellationToken, body);
    }

    public static Task runAsync(Class resultClass, Executor executor, CancellationToken cancellationToken, Function body) {
        return callOnExecutor(resultClass, executor, cancellationToken, body);
    }

    public static Task executeAsync(Class resultClass, Executor executor, CancellationToken cancellationToken, Function body) {
        return callOnExecutor(resultClass, executor, cancellationToken, body);
    }

    public static Task startOnExecutor(Class resultClass, Executor executor, CancellationToken cancellationToken, Function body) {
        return callOnExecutor(resultClass, executor, cancellationToken, body);
    }

    /**
     * Uses CancellationToken.NONE, whereas the WithDefaultToken methods use
     * DefaultSettings.cancellationToken().
     */
    public static Task callWithServiceDefault(Class resultClass, Executor executor, Function body) {
        return callOnExecutor(resultClass, executor, CancellationToken.NONE, body);
    }

    /**
     * Also uses CancellationToken.NONE and DEFAULT priority.
     */
    public static Task runAsync(Class resultClass, Executor executor, Function body) {
        return callOnExecutor(resultClass, executor, CancellationToken.NONE, body);
    }

    /**
     * Uses CancellationToken.NONE at DEFAULT priority.
     */
    public static Task callOnHandlerDefault(Class resultClass, Handler handler, Function body) {
        return callOnHandlerWithPriority(resultClass, handler, TaskPriority.DEFAULT, CancellationToken.NONE, body);
    }

    public static Task callOnHandler(Class resultClass, Handler handler, Function body) {
        return callOnHandlerDefault(resultClass, handler, body);
    }

    /** Like callOnHandlerDefault, but HIGH runs at the front of the handler's queue. */
    public static Task highPriorityCall(Class resultClass, Handler handler, Function body) {
        // The token is CancellationToken.NONE, so this task can't be cancelled through a token.
        return callOnHandlerWithPriority(resultClass, handler, TaskPriority.HIGH, CancellationToken.NONE, body);
    }

    /**
     * Uses DEFAULT priority and the caller's token.
     */
    public static Task runOnHandler(Class resultClass, Handler handler, CancellationToken cancellationToken, Function body) {
        return callOnHandlerWithPriority(resultClass, handler, TaskPriority.DEFAULT, cancellationToken, body);
    }

    public static Task startTask(Class resultClass, Handler handler, CancellationToken cancellationToken, Function body) {
        return runOnHandler(resultClass, handler, cancellationToken, body);
    }

    /** Runs on the current task's executor, else on the current handler, else at once. */
    public static Task callWithToken(Class resultClass, CancellationToken cancellationToken, Function body) {
        return launchWithToken(resultClass, cancellationToken, asBody(body));
    }

    /**
     * Takes the same path as callWithToken, through launch.
     */
    public static Task runNow(Class resultClass, CancellationToken cancellationToken, Function body) {
        return callWithToken(resultClass, cancellationToken, body);
    }

    public static Task cancelledTask(Class resultClass) {
        return cancelled(resultClass);
    }

    public static Task succeededTask(Class resultClass, Object result) {
        return succeeded(resultClass, result);
    }

    public static Task successTask(Class resultClass, Object result) {
        return succeeded(resultClass, result);
    }

    public static Task failedTask(Class resultClass, Throwable throwable) {
        return failed(resultClass, throwable);
    }

    /**
     * The throwable must still be non-null, since failed checks it.
     */
    public static Task fromException(Class resultClass, Throwable throwable) {
        return failed(resultClass, throwable);
    }

    public static Task createFailedTask(Class resultClass, Throwable throwable) {
        return failed(resultClass, throwable);
    }

    /**
     * Both whenAll aliases keep its early results: CANCELLED_TASK for an already cancelled token,
     * and COMPLETED_TASK when nothing is pending.
     */
    public static Task whenAllCancellable(Iterable tasks, CancellationToken cancellationToken) {
        return whenAll(tasks, cancellationToken);
    }

    public static Task whenAllTasks(Iterable tasks, CancellationToken cancellationToken) {
        return whenAll(tasks, cancellationToken);
    }

    /** The parent of the task running on this thread, whose result a continuation reads. */
    public static Task currentTask() {
        return currentParentTask();
    }

    /**
     * The parent's result through getResult, or null when no task runs here or the running task
     * has no parent.
     */
    public static Object currentResult() {
        return currentParentResult();
    }

    /**
     * Returns the same value as currentResult.
     */
    public static Object awaitResult() {
        return currentParentResult();
    }

    /** Whether a task is running on this thread. */
    public static boolean isInTask() {
        Stack stack = (Stack) Task.RUNNING.get();
        return stack != null && !stack.isEmpty();
    }

    /** Lets the next task queued for the running task's executor or handler run here. */
    public static boolean runPendingTask() {
        return runNextQueued();
    }

    /**
     * Same as runNextQueued, so it throws IllegalStateException when no task runs on this thread.
     */
    public static boolean yieldCurrentTask() {
        return runNextQueued();
    }

    // Rethrows checked exceptions from lock acquisition without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
