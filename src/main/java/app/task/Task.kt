/*
 * Implements a one-shot asynchronous task that moves from READY through SCHEDULED and RUNNING to
 * exactly one of SUCCEEDED, FAILED or CANCELLED. schedule places the task on an executor or a
 * handler, or runs it at once. run calls the task's function with a TaskContext, and trySetResult
 * records the outcome under the task's own lock. Once the outcome is set, completion actions run
 * on the finishing thread, and continuation consumers run inline or are queued for the executor or
 * handler that was current when the task was built. Each continueWith form builds a child task
 * whose parent is this task and registers an action object that drives it. waitFor blocks on the
 * lock's monitor until trySetResult calls notifyAll.
 */
package app.task

import app.protobuf.DefaultSettings
import app.protobuf.TaskQueueOps
import app.protobuf.TaskExtensionsKt
import android.os.Handler
import android.os.OperationCanceledException
import app.collection.PlainList
import app.collection.TaskUtils
import app.protobuf.Preconditions
import java.util.HashMap
import java.util.Stack
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.withLock

/**
 * An Action takes no argument; a Consumer gets one: the task itself when called from
 * dispatchContinuations or addContinuation, or the TaskContext when called from run.
 */
private typealias Action = () -> Any?
private typealias Consumer = (Any?) -> Any?

/** Runs [locker] while holding this lock; a return inside [locker] leaves the caller. */
private inline fun <T> OwnerTrackingLock.with(locker: () -> T): T = withLock(locker)

/** 核心任务实现类 */
open class Task<T>(
    val resultType: Class<T>,
    val function: Consumer?,
    @JvmField
    @Volatile var state: TaskState,
    @Volatile var result: T?,
    error: Throwable?
) {
    // Head of a singly linked list of Action links. Links are appended under the lock and drained
    // and cleared once by trySetResult.
    @Volatile var completionHead: Link? = null
    // Tail of the completion list, kept so that appending does not walk the list.
    @Volatile var completionTail: Link? = null
    // Set only by schedule when the task goes to an executor.
    @JvmField
    @Volatile var executor: Executor? = null
    // Set only by schedule when the task is posted to a handler.
    @JvmField
    @Volatile var postHandler: Handler? = null
    // Link to the next task in the per-executor or per-handler continuation queue kept in
    // executorQueues. trySetResult sets it when it appends a task behind the current tail.
    @JvmField
    @Volatile var nextInQueue: Task<*>? = null
    @JvmField
    @Volatile var previous: Task<*>? = null
    @JvmField
    @Volatile var next: Task<*>? = null
    // Created in run just before the state becomes RUNNING, and passed to the function as its
    // argument.
    @Volatile var runner: TaskContext? = null
    // Set by each continuation builder to the task whose completion starts the child.
    @JvmField
    @Volatile var parent: Task<*>? = null
    // Captured on the constructing thread. trySetResult uses it to decide where continuations run.
    @JvmField
    val defaultExecutor: Executor?
    @JvmField
    val defaultHandler: Handler?
    @JvmField
    val lock: OwnerTrackingLock
    // Starts as DefaultSettings.getDefaults() and is replaced by the token given to schedule. run
    // checks it again before starting the function.
    @JvmField
    @Volatile var cancellationToken: CancellationToken?
    val taskId: Int
    // Set by schedule from its priority argument, or to HIGHEST when the task runs inline.
    @JvmField
    @Volatile var priority: TaskPriority = TaskPriority.DEFAULT
    // Holds the throwable only when the task ended FAILED.
    @JvmField
    @Volatile var error: Throwable?

    constructor(resultType: Class<T>, function: Consumer?) : this(
        resultType = resultType,
        function = function,
        state = TaskState.READY,
        result = null,
        error = null
    )

    // Every value here is captured on the constructing thread. Building a task on one executor and
    // completing it on another is what routes continuations back to the first. taskId comes from
    // one shared counter that starts at 1.
    init {
        defaultExecutor = TaskUtils.currentExecutor()
        defaultHandler = Preconditions.currentHandler()
        // The lock comes from a pool, and trySetResult hands it back through
        // TaskUtils.recycleLock.
        lock = TaskUtils.obtainLock()
        cancellationToken = DefaultSettings.getDefaults()
        taskId = idCounter.getAndIncrement()
        this.error = error
    }

    // The completion check and the append happen under the same lock that trySetResult uses to
    // change the state. So a handler is either in the list before the state changes or sees
    // isCompleted as true and runs directly. It is never lost.
    fun addCompletionHandler(action: Action) {
        var completed = false
        lock.with {
            if (isCompleted) {
                completed = true
            } else {
                val link = TaskUtils.obtainActionLink(action)
                // With an empty list the new link becomes the head, and the tail update below
                // covers both the empty and the non-empty case.
                if (completionHead == null) {
                    completionHead = link
                }
                completionTail?.setNext(link)
                completionTail = link
            }
        }
        // Already finished: run the handler right away, outside the lock
        if (completed) {
            action.invoke()
        }
    }

    // Walks the consumer links and calls each one with this task, then returns the link to the
    // pool. If one continuation throws, the walk stops and the exception propagates, but the
    // finally block still clears the list.
    fun dispatchContinuations() {
        try {
            var link = callbacksHead
            while (link != null) {
                // The next link is read before the call and the recycle, because a recycled link
                // can be reused at once.
                val next = link.getNext()
                link.getControl()!!.invoke(this)
                TaskUtils.recycleConsumerLink(link)
                link = next
            }
        } finally {
            callbacksHead = null
            callbacksTail = null
        }
    }

    // Only the first completion wins: finished states return false. While READY or SCHEDULED, only
    // a cancellation or an error is accepted. A plain result is refused with false until the task
    // is RUNNING. When more than one argument is set, cancelled takes precedence over t, and t
    // over result. For example, trySetResult(true, x, e) on a RUNNING task gives CANCELLED and
    // keeps neither x nor e.
    fun trySetResult(cancelled: Boolean, result: Any?, t: Throwable?): Boolean {
        lock.with {
            when (state) {
                // Not yet running: only a cancellation or an error may finish the task
                TaskState.READY, TaskState.SCHEDULED -> {
                    if (!cancelled && t == null) {
                        return false
                    }
                }

                TaskState.RUNNING -> {}
                else -> return false
            }
            if (cancelled) {
                state = TaskState.CANCELLED
            } else if (t != null) {
                error = t
                state = TaskState.FAILED
            } else if (resultType == kotlin.Unit::class.java) {
                state = TaskState.SUCCEEDED
            } else {
                this@Task.result = result as T?
                state = TaskState.SUCCEEDED
            }
        }
        // Completion actions run on the finishing thread after the lock is released, so they can
        // call back into this task without blocking on its lock.
        try {
            var link = completionHead
            while (link != null) {
                val next = link.getNext()
                link.getAction()!!.invoke()
                TaskUtils.recycleActionLink(link)
                link = next
            }
        } finally {
            completionHead = null
            completionTail = null
        }
        val executorRef = defaultExecutor
        if (executorRef != null) {
            val currentExecutor = TaskUtils.currentExecutor()
            // Finishing on the same executor that built the task runs the continuations inline,
            // after TaskUtils.releaseTasksFor(executorRef).
            if (currentExecutor == executorRef) {
                TaskUtils.releaseTasksFor(executorRef)
                dispatchContinuations()
            } else {
                // Each queue is a two-slot array holding the head and the tail. With [null, null],
                // this task fills both slots and one ExecutorDispatch is handed to the executor. A
                // second task finishing before the queue is emptied is linked through nextInQueue
                // and becomes the tail, and no new dispatcher starts.
                sharedLock.with {
                    val queue = executorQueues.computeIfAbsent(executorRef) { arrayOfNulls<Task<*>>(2) }
                    var startDispatcher = queue[0] == null
                    if (queue[0] == null) {
                        queue[0] = this@Task
                    }
                    queue[1]?.nextInQueue = this@Task
                    queue[1] = this@Task

                    if (startDispatcher) {
                        executorRef.execute(ExecutorDispatch(executorRef, 1))
                    }
                }
                // Runs after sharedLock is released. It is skipped when the finishing thread has
                // no current executor.
                if (currentExecutor != null) {
                    TaskUtils.releaseTasksFor(currentExecutor)
                }

            }
        } else {
            val handlerRef = defaultHandler
            if (handlerRef != null) {
                // Finishing on the handler's own looper thread runs the continuations inline, as
                // in the executor case.
                if (handlerRef.looper.isCurrentThread) {
                    TaskUtils.releaseTasksFor(handlerRef)
                    dispatchContinuations()
                } else {
                    // One ScheduledRunnable per handler is created on first use and reused after
                    // that. It is posted through tryPostNow outside sharedLock, for every queued
                    // task, unlike the executor path, which starts a dispatcher only for an empty
                    // queue.
                    var dispatch: ScheduledRunnable? = null
                    sharedLock.with {
                        val queue =
                            executorQueues.computeIfAbsent(handlerRef) { arrayOfNulls<Task<*>>(2) }
                        if (queue[0] == null) {
                            queue[0] = this@Task
                        }
                        queue[1]?.nextInQueue = this@Task
                        queue[1] = this@Task
                        dispatch = handlerDispatchers.computeIfAbsent(handlerRef) {
                            ScheduledRunnable(
                                handlerRef, HandlerDispatch(handlerRef, 2)
                            )
                        }
                    }
                    ScheduledRunnable.tryPostNow(dispatch)
                    val handler = Preconditions.currentHandler()
                    if (handler != null) {
                        TaskUtils.releaseTasksFor(handler)
                    }
                }
            } else {
                // With no executor or handler captured at construction, continuations run on
                // whichever thread finished the task.
                dispatchContinuations()
            }
        }

        // Wakes threads blocked in waitFor. Object.notifyAll needs the monitor, so the
        // synchronized block is required. It comes after the state change, so a woken waiter sees
        // the task as completed.
        synchronized(lock) {
            (lock as java.lang.Object).notifyAll()
        }

        // The lock goes back to the pool only after everything above that uses it has run.
        TaskUtils.recycleLock(lock)
        return true
    }

    // Same check-then-append scheme as addCompletionHandler, but for the consumer list. Each
    // consumer gets this task, and queued ones run through dispatchContinuations.
    fun addContinuation(action: Consumer) {
        var completed = false
        lock.with({
            if (isCompleted) {
                completed = true
            } else {
                val link = TaskUtils.obtainConsumerLink(action)
                if (callbacksHead == null) {
                    callbacksHead = link
                }
                callbacksTail?.setNext(link)
                callbacksTail = link
            }
        })
        // Already finished: run the continuation right away, outside the lock
        if (completed) {
            action.invoke(this)
        }
    }

    fun <R> continueWithHandler(
        resultType: Class<R>, handler: Handler, cancellationToken: CancellationToken, action: Action
    ): Task<R> {
        return continueWithHandlerAndToken(resultType, handler, cancellationToken, action)
    }

    // The child wraps action in ControlAction with mode 2 as its function. A HandlerAction with
    // mode 0 is registered as a completion action on this task to start the child.
    fun <R> continueWithHandlerAndToken(
        resultType: Class<R>, handler: Handler, cancellationToken: CancellationToken, action: Action
    ): Task<R> {
        val task = Task(resultType, ControlAction(action, 2))
        task.parent = this
        addCompletionHandler(
            HandlerAction(
                this, task, handler, cancellationToken, 0
            )
        )
        return task
    }

    // Here the function becomes the child's body unwrapped, and TaskAction is given mode 1.
    fun <R> continueWithTokenFunctionAsync(
        resultType: Class<R>, cancellationToken: CancellationToken, function: Consumer
    ): Task<R> {
        val task = Task(resultType, function)
        task.parent = this
        addCompletionHandler(TaskAction(this, task, cancellationToken, 1))
        return task
    }

    // Uses the default token from DefaultSettings.
    fun <R> continueWithAction(resultType: Class<R>, action: Action): Task<R> {
        return continueWithToken(resultType, DefaultSettings.getDefaults(), action)
    }

    // The action is wrapped in ControlAction with mode 1 and started by an ExecutorAction with
    // mode 0. A null executor is passed through as given.
    fun <R> continueWithExecutor(
        resultType: Class<R>,
        executor: Executor?,
        priority: TaskPriority,
        cancellationToken: CancellationToken,
        action: Action,
    ): Task<R> {
        val task = Task(resultType, ControlAction(action, 1))
        task.parent = this
        addCompletionHandler(ExecutorAction(this, task, executor, priority, cancellationToken, 0))
        return task
    }

    // Same as continueWithExecutor, but the Consumer is the child's body and ExecutorAction gets
    // mode 1.
    fun <R> continueWithExecutorFunction(
        resultType: Class<R>,
        executor: Executor?,
        priority: TaskPriority,
        cancellationToken: CancellationToken,
        function: Consumer,
    ): Task<R> {
        val task = Task(resultType, function)
        task.parent = this
        addCompletionHandler(ExecutorAction(this, task, executor, priority, cancellationToken, 1))
        return task
    }

    fun <R> continueWithFunction(resultType: Class<R>, function: Consumer): Task<R> {
        return continueWithTokenFunctionAsync(resultType, DefaultSettings.getDefaults(), function)
    }

    // The first, lock-free check is enough once the volatile state is SUCCEEDED. Otherwise the
    // value is read again under the lock, and it is null for any other state.
    fun result(): Any? {
        if (state == TaskState.SUCCEEDED) return result
        lock.with(locker = {
            return if (state == TaskState.SUCCEEDED) result else null
        })
    }

    val isFaulted: Boolean
        get() = state == TaskState.FAILED
    val isSucceeded: Boolean
        get() = state == TaskState.SUCCEEDED

    // The returned child task is discarded, so the caller has nothing to wait on.
    fun onCompleteOn(handler: Handler, action: Action) {
        continueWithHandlerAndToken(
            kotlin.Unit::class.java, handler, DefaultSettings.getDefaults(), action = action
        )
    }

    // Handler form for a Consumer body: HandlerAction with mode 1.
    fun <R> continueWithHandlerAsync(
        resultType: Class<R>, handler: Handler, cancellationToken: CancellationToken, function: Consumer
    ): Task<R> {
        val task = Task(
            resultType = resultType,
            function = function,
        )
        task.parent = this
        addCompletionHandler(
            HandlerAction(
                this,
                task,
                handler,
                cancellationToken,
                1
            )
        )
        return task
    }

    // Wraps the action in ControlAction with mode 0 and starts it through TaskAction with mode 0.
    fun <R> continueWithToken(
        resultType: Class<R>, cancellationToken: CancellationToken, action: Action
    ): Task<R> {
        val task = Task(resultType, ControlAction(action, 0))
        task.parent = this
        addCompletionHandler(TaskAction(this, task, cancellationToken, 0))
        return task
    }

    fun <R> continueWithTokenFunction(
        resultType: Class<R>, cancellationToken: CancellationToken, function: Consumer
    ): Task<R> {
        return continueWithTokenFunctionAsync(resultType, cancellationToken, function)
    }

    // The same checks under the names that callers use.
    val isDone: Boolean
        get() = isCompleted
    val isFailed: Boolean
        get() = isFaulted

    fun getError(): Throwable? = error

    /**
     * Runs [callback] once this task has finished: a Function1 gets this task, a Function0 is just
     * called. The forms below are the same under the names that callers use.
     */
    fun onComplete(callback: Function<*>): Task<T> {
        // A Function1 goes to the consumer list and receives this task. Anything else is cast to a
        // no-argument function, so a callback of another arity fails with ClassCastException. It
        // returns this task rather than a new one, so chained calls register on the same task.
        @Suppress("UNCHECKED_CAST")
        if (callback is Function1<*, *>) {
            addContinuation(callback as Consumer)
        } else {
            addCompletionHandler(callback as Action)
        }
        return this
    }

    fun continueWith(callback: Function<*>): Task<T> = onComplete(callback)

    fun then(callback: Function<*>): Task<T> = onComplete(callback)

    fun addCompletionCallback(callback: Function<*>): Task<T> = onComplete(callback)

    fun addCompletionListener(callback: Function<*>): Task<T> = onComplete(callback)

    fun addListener(callback: Function<*>): Task<T> = onComplete(callback)

    fun addCallback(callback: Function<*>): Task<T> = onComplete(callback)

    fun whenDone(callback: Function<*>): Task<T> = onComplete(callback)

    fun addResultHandler(callback: Function<*>): Task<T> = onComplete(callback)

    // Continuation tasks whose body is a Function0 or a Function1 (see TaskUtils.asBody) and reads
    // this task through TaskUtils.currentTask or currentResult, under the names that callers use.

    fun <R> continueWith(resultType: Class<R>, body: Function<*>): Task<R> =
        continueWithFunction(resultType, TaskUtils.asBody(body))

    fun <R> then(resultType: Class<R>, body: Function<*>): Task<R> = continueWith(resultType, body)

    fun <R> withView(resultType: Class<R>, body: Function<*>): Task<R> = continueWith(resultType, body)

    fun <R> thenWithView(resultType: Class<R>, body: Function<*>): Task<R> = continueWith(resultType, body)

    /** A continuation runs only when this task succeeded; otherwise it ends as this one did. */
    fun <R> onSuccess(resultType: Class<R>, body: Function<*>): Task<R> = continueWith(resultType, body)

    /**
     * [continuation] gets this task once it succeeded and returns another task, whose outcome
     * becomes the outcome of the returned one.
     */
    fun <R> continueWithTask(
        resultType: Class<R>, executor: Executor, cancellationToken: CancellationToken, continuation: Function1<Any?, Any?>
    ): Task<R> = continueWithExecutorFunction(resultType, executor, TaskPriority.DEFAULT, cancellationToken) { context ->
        TaskExtensionsKt.bind(context as TaskContext, continuation.invoke(this) as Task<*>)
    }

    // Handler and executor overloads of continueOn differ only in the type of their third
    // argument.
    fun <R> continueOn(
        resultType: Class<R>, handler: Handler, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, handler, cancellationToken, body)

    fun <R> continueOn(
        resultType: Class<R>, executor: Executor, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, executor, cancellationToken, body)

    // TaskUtils.asBody adapts body to a Consumer before it goes to continueWithHandlerAsync.
    fun <R> continueWith(
        resultType: Class<R>, handler: Handler, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWithHandlerAsync(resultType, handler, cancellationToken, TaskUtils.asBody(body))

    fun <R> continueOnHandler(
        resultType: Class<R>, handler: Handler, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, handler, cancellationToken, body)

    fun <R> thenWithHandler(
        resultType: Class<R>, handler: Handler, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, handler, cancellationToken, body)

    fun <R> thenOnHandler(
        resultType: Class<R>, handler: Handler, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, handler, cancellationToken, body)

    // Without an explicit priority, TaskPriority.DEFAULT is used.
    fun <R> continueWith(
        resultType: Class<R>, executor: Executor, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, executor, TaskPriority.DEFAULT, cancellationToken, body)

    fun <R> continueWith(
        resultType: Class<R>, executor: Executor, priority: TaskPriority, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWithExecutorFunction(resultType, executor, priority, cancellationToken, TaskUtils.asBody(body))

    fun <R> thenAsync(
        resultType: Class<R>, executor: Executor, priority: TaskPriority, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, executor, priority, cancellationToken, body)

    fun <R> thenAsync(
        resultType: Class<R>, executor: Executor, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, executor, cancellationToken, body)

    fun <R> thenCallWithPriority(
        resultType: Class<R>, executor: Executor, priority: TaskPriority, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, executor, priority, cancellationToken, body)

    fun <R> continueWithPriority(
        resultType: Class<R>, executor: Executor, priority: TaskPriority, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, executor, priority, cancellationToken, body)

    fun <R> continueWithExecutorAction(
        resultType: Class<R>, executor: Executor, priority: TaskPriority, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, executor, priority, cancellationToken, body)

    fun <R> runAfter(
        resultType: Class<R>, executor: Executor, priority: TaskPriority, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, executor, priority, cancellationToken, body)

    fun <R> map(
        resultType: Class<R>, handler: Handler, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, handler, cancellationToken, body)

    fun <R> continueWithAsync(
        resultType: Class<R>, executor: Executor, priority: TaskPriority, cancellationToken: CancellationToken, body: Function<*>
    ): Task<R> = continueWith(resultType, executor, priority, cancellationToken, body)

    // Enum constants are singletons, so === gives the same answer as ==.
    val isCancelled: Boolean
        get() = TaskState.CANCELLED === state
    // The three terminal states. READY, SCHEDULED and RUNNING count as not completed.
    val isCompleted: Boolean
        get() = state == TaskState.SUCCEEDED || state == TaskState.CANCELLED || state == TaskState.FAILED

    // Requires SCHEDULED, otherwise it throws. A token cancelled between schedule and run ends the
    // task as CANCELLED without calling the function. A normal return from the function does not
    // finish the task here; only a thrown exception is turned into an outcome.
    fun run() {
        var isCancelRequested = false
        lock.with(locker = {
            if (state != TaskState.SCHEDULED)
                throw IllegalStateException("Cannot run task with state ${state}.")
            if (cancellationToken!!.isCancelled) {
                isCancelRequested = true
            } else {
                runner = TaskContext(this@Task)
                state = TaskState.RUNNING
            }
        })
        if (isCancelRequested) {
            trySetResult(true, null, null)
            return
        }
        try {
            // Each thread keeps its own stack of running tasks. The stack is made on first use,
            // this task is pushed before its function runs, and the finally block pops it again,
            // including after a failure.
            var stack = runningTasks.get()
            if (stack == null) {
                stack = Stack()
                runningTasks.set(stack)
            }
            stack.push(this)
            // A task built without a function throws here. The catch below turns that into FAILED.
            function ?: throw (RuntimeException("No function provided to run, task: $taskId."))
            function!!.invoke(runner!!)
        } catch (e: Throwable) {
            // OperationCanceledException from the function ends the task as CANCELLED. Any other
            // throwable ends it as FAILED and is kept in error.
            if (e is OperationCanceledException) {
                trySetResult(true, null, null)
            } else {
                trySetResult(false, null, e)
            }
        } finally {
            runningTasks.get()?.pop()
        }

    }

    // Requires READY, otherwise it throws. A null token fails the !! check. A token that is
    // already cancelled ends the task as CANCELLED without queuing it. The executor wins over the
    // handler when both are given.
    fun schedule(executor: Executor?, handler: Handler?, priority: TaskPriority, token: CancellationToken?) {
        var isCancelRequested=false
        lock.with({
            if (state != TaskState.READY) {
                throw IllegalStateException("Cannot run task with state $state.")
            }
            if (token!!.isCancelled) {
                isCancelRequested = true
            }else{
                cancellationToken = token
                state = TaskState.SCHEDULED
            }
        })
        if(isCancelRequested){
            trySetResult(true,null,null)
            return
        }
        if (executor != null) {
            this.executor = executor
            this.priority = priority
            // The task is pushed onto the priority queue kept for this executor, and an
            // ExecutorDispatch is handed to the executor to take it off.
            TaskQueueOps.push(executor, this, priority)
            executor.execute(ExecutorDispatch(executor, 0))
        } else if (handler != null) {
            this.postHandler = handler
            this.priority = priority
            TaskQueueOps.push(handler, this, priority)
            // Priorities with ordinal 3 or 4 go to the front of the handler's message queue. All
            // others are posted to the end. A refused post throws, leaving the task SCHEDULED.
            if(priority.ordinal == 3 || priority.ordinal == 4){
                val posted = handler.postAtFrontOfQueue( HandlerDispatch(handler, 0))
                if (!posted) {
                    throw RuntimeException("Cannot post the task to Handler to run, task: ${taskId}.")
                }
            }else{
                val posted = handler.post( HandlerDispatch(handler, 1))
                if (!posted) {
                    throw RuntimeException("Cannot post the task to Handler to run, task: ${taskId}.")
                }
            }

        } else {

            // With neither an executor nor a handler, the task runs on the calling thread before
            // schedule returns.
            this.priority = TaskPriority.HIGHEST
            run()
        }
    }

    /**
     * 等待任务完成
     *
     * @param millisTimeout 超时时间（0表示立即返回，负数表示一直等待）
     * @return 任务是否完成
     */
    fun waitFor(millisTimeout: Long): Boolean {
        // The lock-free fast path. A zero timeout only reports the current state.
        if (isCompleted) return true
        if (millisTimeout == 0L) return false

        // Starts as true, so the untimed branch reports true once it wakes. The timed branch
        // overwrites it with the real state.
        var completed = true
        synchronized(lock) {
            // Checking again inside the monitor means a notifyAll from trySetResult cannot fall
            // between this check and wait. trySetResult changes the state before it takes the
            // monitor to notify.
            if (!isCompleted) {
                if (millisTimeout > 0) {
                    (lock as java.lang.Object).wait(millisTimeout, 0)
                    completed = isCompleted
                } else {
                    (lock as java.lang.Object).wait()
                }
            }
        }
        return completed
    }

    companion object {

        /**
         * Passes -1, which selects the untimed wait branch.
         */
        @JvmStatic
        fun waitForever(task: Task<*>) {
            task.waitFor(-1L)
        }

        // Launchers under the names that callers use; the body is a Function0 or a Function1 as
        // TaskUtils.asBody takes it.

        @JvmStatic
        fun callWithPriority(
            resultType: Class<*>, executor: Executor, priority: TaskPriority, cancellationToken: CancellationToken, body: Function<*>
        ): Task<*> = TaskUtils.callWithPriority(resultType, executor, priority, cancellationToken, body)

        /** Runs [body] as a Unit task on the current task's executor, else the current handler. */
        @JvmStatic
        fun call(body: Function<*>): Task<*> = TaskUtils.launchUnit(TaskUtils.asBody(body))

        @JvmStatic
        fun callAsync(body: Function<*>): Task<*> = call(body)

        /** The result of the task that the running continuation follows. */
        @JvmStatic
        fun currentResult(): Any? = TaskUtils.currentParentResult()

        @JvmStatic
        fun whenAll(tasks: Iterable<*>): Task<*> = TaskUtils.whenAllWithDefaultToken(tasks)


        /** 共享锁对象 */
        @JvmField
        val sharedLock = OwnerTrackingLock()

        /** The lock of the continuation queues, under the name the queue helpers use. */
        @JvmField
        val QUEUE_LOCK: OwnerTrackingLock = sharedLock

        /** Handler任务调度器映射 */
        val handlerDispatchers: HashMap<Handler, ScheduledRunnable> = HashMap()

        /** 执行器/Handler任务队列映射 */
        @JvmField
        val executorQueues: HashMap<Any, Array<Task<*>?>> = HashMap()

        /** 任务ID计数器 */
        val idCounter: AtomicInteger = AtomicInteger(1)

        @JvmField
        val CONSUMER_LINK_LOCK: OwnerTrackingLock = OwnerTrackingLock()

        @JvmField
        val ACTION_LINK_LOCK: OwnerTrackingLock = OwnerTrackingLock()

        @JvmField
        val LOCK_POOL: PlainList<OwnerTrackingLock> = PlainList(128)

        @JvmField
        val LOCK_POOL_LOCK: OwnerTrackingLock = OwnerTrackingLock()

        @JvmField
        val RUN_DEPTH: ThreadLocal<Int?> = ThreadLocal<Int?>()

        /** 运行任务的栈（每个线程独立） */
        val runningTasks: ThreadLocal<Stack<Task<*>?>> = ThreadLocal<Stack<Task<*>?>>()

        /**
         * The same ThreadLocal object as runningTasks, so the stack pushed by run is visible under
         * either name.
         */
        @JvmField
        val RUNNING: ThreadLocal<Stack<Task<*>?>> = runningTasks

        @JvmField
        @Volatile
        var consumerLinkPool: Link? = null

        @JvmField
        @Volatile
        var actionLinkPool: Link? = null

        /** 已取消的任务（预定义常量） */
        @JvmField
        val CANCELLED_TASK: Task<kotlin.Unit> = Task(kotlin.Unit::class.java, null, TaskState.CANCELLED, null, null)

        /** 完成的任务（预定义常量） */
        @JvmField
        val SUCCEEDED_TASK: Task<kotlin.Unit> = Task(kotlin.Unit::class.java, null, TaskState.SUCCEEDED, null, null)

        // The same two finished tasks under the other names that callers use.
        @JvmField
        val CANCELLED: Task<kotlin.Unit> = CANCELLED_TASK

        /**
         * Same instance as SUCCEEDED_TASK, so identity checks agree across the alias names.
         */
        @JvmField
        val COMPLETED: Task<kotlin.Unit> = SUCCEEDED_TASK

        @JvmField
        val COMPLETED_TASK: Task<kotlin.Unit> = SUCCEEDED_TASK
    }

    // Head of the consumer list filled by addContinuation and drained by dispatchContinuations.
    // Its initializer runs after the init block, which does not touch it.
    @Volatile var callbacksHead: Link?= null

    // Tail of the consumer list, kept for constant-time appends.
    @Volatile var callbacksTail: Link?=null
}
