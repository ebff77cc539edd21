package app.task

import app.protobuf.DefaultSettings
import app.protobuf.TaskQueueOps
import android.os.Handler
import android.os.OperationCanceledException
import app.collection.PlainList
import app.collection.TaskUtils
import kotlin.jvm.functions.Function0 as Action
import kotlin.jvm.functions.Function1 as Consumer
import app.protobuf.Preconditions
import java.util.HashMap
import java.util.Stack
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

/** 核心任务实现类 */
class Task(
    val resultType: Class<*>,
    val function: Consumer?,
    @Volatile var state: TaskState,
    @Volatile var result: Any?,
    error: Throwable?
) {
    @Volatile var completionHead: Link? = null
    @Volatile var completionTail: Link? = null
    @Volatile var executor: Executor? = null
    @Volatile var postHandler: Handler? = null
    @Volatile var nextInQueue: Task? = null
    @Volatile var previousInQueue: Task? = null
    @Volatile var nextTask: Task? = null
    @Volatile var runner: TaskContext? = null
    @Volatile var parent: Task? = null
    val defaultExecutor: Executor?
    val defaultHandler: Handler?
    val lock: OwnerTrackingLock
    @Volatile var cancellationToken: CancellationToken?
    val taskId: Int
    @Volatile var priority: TaskPriority = TaskPriority.DEFAULT
    @Volatile var error2: Throwable?

    constructor(resultType: Class<*>, function: Consumer) : this(
        resultType = resultType,
        function = function,
        state = TaskState.READY,
        result = null,
        error = null
    )

    /**
     * Captures the creating thread's executor and handler, which later decide where continuations
     * are dispatched. The task id comes from a global counter starting at 1 and wraps on int
     * overflow.
     */
    init {
        defaultExecutor = TaskUtils.currentExecutor()
        defaultHandler = Preconditions.currentHandler()
        lock = TaskUtils.getTaskSet()
        cancellationToken = DefaultSettings.getDefaults()
        taskId = idCounter.getAndIncrement()
        error2 = error
    }

    /**
     * The isCompleted check and the append happen under the same lock that trySetResult uses to
     * set the final state. Each handler is therefore either linked before completion or run here,
     * never both or neither.
     */
    fun addCompletionHandler(action: Action) {
        var completed = false
        lock.with {
            if (isCompleted) {
                completed = true
            } else {
                val link = TaskUtils.obtainCompletion(action)
                // Appending keeps registration order, and handlers later run head to tail in that
                // order.
                if (completionHead == null) {
                    completionHead = link
                }
                completionTail?.setNextCompletion(link)
                completionTail = link
            }
        }
        // Already finished: run the handler right away, outside the lock
        if (completed) {
            action.invoke()
        }
    }

    fun dispatchContinuations() {
        try {
            var link = callbacksHead
            while (link != null) {
                // The next link is captured before invoking and releasing, because
                // releaseContinuation may recycle the link.
                val next = link.getNext()
                link.getControl()!!.invoke(this)
                TaskUtils.releaseContinuation(link)
                link = next
            }
        } finally {
            callbacksHead = null
            callbacksTail = null
        }
    }

    /**
     * Finishes the task at most once: returns false if it is already completed, or if it is
     * READY/SCHEDULED and neither cancelled nor failed. Only RUNNING may finish with a value. The
     * result is written under the lock, and completion handlers, continuations and waiters are
     * released after it.
     */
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
                error2 = t
                state = TaskState.FAILED
            } else if (resultType == kotlin.Unit::class.java) {
                state = TaskState.SUCCEEDED
            } else {
                this@Task.result = result
                state = TaskState.SUCCEEDED
            }
        }
        // The state is already final here, so a handler added from now on runs at once in
        // addCompletionHandler instead of being linked. Walking the list outside the lock
        // therefore cannot miss or repeat a handler.
        try {
            var link = completionHead
            while (link != null) {
                // The next link is read before invoking, because releaseContinuationDirect may
                // recycle the current link.
                val next = link.getNextCompletion()
                link.getAction()!!.invoke()
                TaskUtils.releaseContinuationDirect(link)
                link = next
            }
        } finally {
            completionHead = null
            completionTail = null
        }
        // Continuations run on the executor or handler that was current when this task was built.
        // If none was, they run inline on the finishing thread.
        val executorRef = defaultExecutor
        if (executorRef != null) {
            val currentExecutor = TaskUtils.currentExecutor()
            // Already on the target executor, so continuations run directly without a queue hop.
            if (currentExecutor == executorRef) {
                TaskUtils.releaseTasksFor(executorRef)
                dispatchContinuations()
            } else {
                sharedLock.with {
                    // Each queue entry is a two-slot array holding head [0] and tail [1], linked
                    // through nextInQueue. Tasks are appended at the tail in completion order.
                    val queue = executorQueues.computeIfAbsent(executorRef) { arrayOfNulls<Task>(2) }
                    // A dispatcher is started only when the queue was empty. Later tasks join the
                    // chain that the running dispatcher drains, so each burst gets one execute
                    // call.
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
                if (currentExecutor != null) {
                    TaskUtils.releaseTasksFor(currentExecutor)
                }

            }
        } else {
            val handlerRef = defaultHandler
            if (handlerRef != null) {
                if (handlerRef.looper.isCurrentThread) {
                    TaskUtils.releaseTasksFor(handlerRef)
                    dispatchContinuations()
                } else {
                    // Handler path: the queue is shared with the executor case but keyed by the
                    // Handler. One ScheduledRunnable per Handler is created lazily and reused, and
                    // it is posted outside sharedLock.
                    var dispatch: ScheduledRunnable? = null
                    sharedLock.with {
                        val queue =
                            executorQueues.computeIfAbsent(handlerRef) { arrayOfNulls<Task>(2) }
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
                dispatchContinuations()
            }
        }

        // Wakes threads blocked in waitFor. This comes after the state change so that a woken
        // waiter sees isCompleted true.
        synchronized(lock) {
            (lock as java.lang.Object).notifyAll()
        }

        TaskUtils.addToTaskSet(lock)
        return true
    }

    /**
     * Mirror of addCompletionHandler for Consumer continuations: they are linked while the task is
     * pending, or invoked immediately with this task once completed. The completion check and the
     * append share the lock, so a continuation is neither lost nor run twice.
     */
    fun addContinuation(action: Consumer) {
        var completed = false
        lock.with({
            if (isCompleted) {
                completed = true
            } else {
                val link = TaskUtils.obtainContinuation(action)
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

    fun continueWithHandler(
        resultType: Class<*>, handler: Handler, cancellationToken: CancellationToken, action: Action
    ): Task {
        return continueWithHandlerAndToken(resultType, handler, cancellationToken, action)
    }

    fun continueWithHandlerAndToken(
        resultType: Class<*>, handler: Handler, cancellationToken: CancellationToken, action: Action
    ): Task {
        // The new task's function wraps the action. A HandlerAction on this task schedules it
        // through the given handler once this task finishes.
        val task = Task(resultType, ControlAction(action = action, mode = 2))
        task.parent = this
        addCompletionHandler(
            HandlerAction(
                this, task, handler, cancellationToken, mode = 0
            )
        )
        return task
    }

    fun continueWithTokenFunctionAsync(
        resultType: Class<*>, cancellationToken: CancellationToken, function: Consumer
    ): Task {
        val task = Task(resultType, function)
        task.parent = this
        addCompletionHandler(TaskAction(this, task, cancellationToken, mode = 1))
        return task
    }

    fun continueWithAction(resultType: Class<*>, action: Action): Task {
        return continueWithToken(resultType, DefaultSettings.getDefaults(), action)
    }

    fun continueWithExecutor(
        resultType: Class<*>,
        executor: Executor?,
        priority: TaskPriority,
        cancellationToken: CancellationToken,
        action: Action,
    ): Task {
        val task = Task(resultType, ControlAction(action = action, mode = 1))
        task.parent = this
        addCompletionHandler(ExecutorAction(this, task, executor, priority, cancellationToken, mode = 0))
        return task
    }

    fun continueWithExecutorFunction(
        resultType: Class<*>,
        executor: Executor?,
        priority: TaskPriority,
        cancellationToken: CancellationToken,
        function: Consumer,
    ): Task {
        val task = Task(resultType, function)
        task.parent = this
        addCompletionHandler(ExecutorAction(this, task, executor, priority, cancellationToken, mode = 1))
        return task
    }

    fun continueWithFunction(resultType: Class<*>, function: Consumer): Task {
        return continueWithTokenFunctionAsync(resultType, DefaultSettings.getDefaults(), function)
    }

    /**
     * Fast path without the lock once SUCCEEDED is visible, since both fields are volatile. Any
     * other state returns null, including failed and cancelled tasks.
     */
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

    fun onCompleteOn(handler: Handler, action: Action) {
        continueWithHandlerAndToken(
            kotlin.Unit::class.java, handler, DefaultSettings.getDefaults(), action = action
        )
    }

    fun continueWithHandlerAsync(
        resultType: Class<*>, handler: Handler, cancellationToken: CancellationToken, function: Consumer
    ): Task {
        val task = Task(
            resultType = resultType,
            function = function,
        )
        task.parent = this
        addCompletionHandler(
            HandlerAction(
                task = task,
                mode = 1,
                previous = this,
                handler = handler,
                token = cancellationToken
            )
        )
        return task
    }

    fun continueWithToken(
        resultType: Class<*>, cancellationToken: CancellationToken, action: Action
    ): Task {
        val task = Task(resultType, ControlAction(action, mode = 0))
        task.parent = this
        addCompletionHandler(TaskAction(this, task, cancellationToken, mode = 0))
        return task
    }

    fun continueWithTokenFunction(
        resultType: Class<*>, cancellationToken: CancellationToken, function: Consumer
    ): Task {
        return continueWithTokenFunctionAsync(resultType, cancellationToken, function)
    }

    val isCancelled: Boolean
        get() = TaskState.CANCELLED === state
    val isCompleted: Boolean
        get() = state == TaskState.SUCCEEDED || state == TaskState.CANCELLED || state == TaskState.FAILED

    /**
     * Only a SCHEDULED task may run; any other state throws. A token cancelled before start
     * finishes the task as CANCELLED without invoking the function.
     */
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
            // Per-thread stack of running tasks, so nested run() calls on one thread pop in LIFO
            // order. The finally block pops even when the function throws.
            var stack = runningTasks.get()
            if (stack == null) {
                stack = Stack()
                runningTasks.set(stack)
            }
            stack.push(this)
            function ?: throw (RuntimeException("No function provided to run, task: $taskId."))
            function!!.invoke(runner!!)
        } catch (e: Throwable) {
            if (e is OperationCanceledException) {
                trySetResult(true, null, null)
            } else {
                trySetResult(false, null, e)
            }
        } finally {
            runningTasks.get()?.pop()
        }

    }

    /**
     * Moves READY to SCHEDULED, then queues by priority on the executor, else on the handler, else
     * runs synchronously on the caller with HIGHEST priority. A token already cancelled completes
     * the task as CANCELLED instead.
     */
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
            TaskQueueOps.push(executor, this, priority)
            executor.execute(ExecutorDispatch(executor, 0))
        } else if (handler != null) {
            this.postHandler = handler
            this.priority = priority
            TaskQueueOps.push(handler, this, priority)
            // Priority ordinals 3 and 4 are posted to the front of the Handler's message queue,
            // and the rest are appended normally.
            if(priority.ordinal == 3 || priority.ordinal == 4){
                val posted = handler.postAtFrontOfQueue( HandlerDispatch(handler, 0))
                // Post fails when the Looper has quit, and the task then remains SCHEDULED in
                // TaskQueueOps.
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
        if (isCompleted) return true
        if (millisTimeout == 0L) return false

        var completed = true
        synchronized(lock) {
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

        @JvmStatic
        fun waitForever(task: Task) {
            task.waitFor(-1L)
        }


        /** 共享锁对象 */
        val sharedLock = OwnerTrackingLock()

        /** Handler任务调度器映射 */
        val handlerDispatchers: HashMap<Handler, ScheduledRunnable> = HashMap()

        /** 执行器/Handler任务队列映射 */
        val executorQueues: HashMap<Any, Array<Task?>> = HashMap()

        /** 任务ID计数器 */
        val idCounter: AtomicInteger = AtomicInteger(1)

        val queueLock: OwnerTrackingLock = OwnerTrackingLock()

        val scheduleLock: OwnerTrackingLock = OwnerTrackingLock()

        val cache: PlainList? = PlainList(128)

        val tokenLock: OwnerTrackingLock = OwnerTrackingLock()

        val currentTaskLocal: ThreadLocal<Task?> = ThreadLocal<Task?>()

        /** 运行任务的栈（每个线程独立） */
        val runningTasks: ThreadLocal<Stack<Task?>> = ThreadLocal<Stack<Task?>>()

        @Volatile
        var unobservedErrorHandler: Link? = null

        @Volatile
        var unobservedErrorHandlerTail: Link? = null

        /** 已取消的任务（预定义常量） */
        @JvmField
        val CANCELLED_TASK: Task? = Task(kotlin.Unit::class.java, null, TaskState.CANCELLED, null, null)

        /** 完成的任务（预定义常量） */
        @JvmField
        val SUCCEEDED_TASK: Task? = Task(kotlin.Unit::class.java, null, TaskState.SUCCEEDED, null, null)
    }

    @Volatile var callbacksHead: Link?= null

    @Volatile var callbacksTail: Link?=null
}
