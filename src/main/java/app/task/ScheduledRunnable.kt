package app.task

import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import android.view.Choreographer
import app.protobuf.Preconditions
import kotlin.concurrent.withLock

/**
 * Task runnable which can be scheduled, canceled and immediately execution.
 *
 * Typical usage is:
 *
 * ```
 * val scheduler = ScheduledRunnable(t) { ... }
 * ...
 * scheduler.schedule()
 * ...
 * scheduler.cancelAndRun()
 * ```
 */
class ScheduledRunnable(
   private val handler: Handler, private val policy: SchedulingPolicy, internal val task: Runnable
) : HandlerProvider {

   override fun getHandler(): Handler = handler

   /**
    * Initialize with [handlerObject] provider, [task] and default [SchedulingPolicy].
    */
   constructor(handlerObject: HandlerProvider, task: Runnable)
         : this(handlerObject.handler, SchedulingPolicy.DEFAULT, task)

   /**
    * Initialize with current [Handler] of thread, [task] and default [SchedulingPolicy].
    */
   constructor(task: Runnable) : this(Preconditions.currentHandler(), SchedulingPolicy.DEFAULT, task)


   /**
    * Initialize with [handler], [task] and default [SchedulingPolicy].
    */
   constructor(handler: Handler, task: Runnable) : this(handler, SchedulingPolicy.DEFAULT, task)

   // Scheduled delay in milliseconds. Essential for updating scheduled state in handler.
   @Volatile
   @JvmField
   internal var scheduledDelay: Long = 0

   // State flag, true if runnable is scheduled.
   @JvmField
   @Volatile
   var scheduled = false

   // Choreographer instance in main thread.
   internal val choreographer = if (policy == SchedulingPolicy.VSYNC) Choreographer.getInstance() else null

   // Platform callback.
   internal val platformCallback: Any = when (policy) {
      // DEFAULT posts a Runnable that clears the scheduled state before running the task.
      SchedulingPolicy.DEFAULT -> Runnable { cancelAndRun() }
      SchedulingPolicy.IDLE -> IdleListener(this)
      SchedulingPolicy.VSYNC -> VsyncListener(this)
   }

   // Object lock.
   internal val lock = OwnerTrackingLock(false)

   // Thread queue required for scheduling in IDLE mode.
   private val idleQueue = if (policy == SchedulingPolicy.IDLE) handler.looper.queue else null

   /**
    * Fails at construction, so a VSYNC instance can never exist off the main looper.
    */
   init {
      // VSYNC scheduling relies on the main thread's Choreographer
      require(policy != SchedulingPolicy.VSYNC || handler.looper == Looper.getMainLooper()) {
         "VSYNC policy can be applied only on main thread."
      }
   }

   /**
    * Clear the scheduled state and run the task.
    */
   fun cancelAndRun() {
      //lock object
      lock.withLock {
         //cancel scheduling
         scheduled = false
         // Cleared under the lock before the task runs, so the task may schedule itself again.
         scheduledDelay = 0
      }
      //run
      task.run()
   }

   /**
    * Cancel the scheduling of task.
    */
   fun cancel(): Boolean {
      //lock object
      lock.withLock {
         //no schedule
         if (!scheduled) return false
         //cancel scheduling
         scheduled = false
         // Removing the platform callback under the same lock keeps the flag and the queue in
         // step.
         scheduledDelay = 0
         //remove callback with policy
         when (policy) {
            //default policy
            SchedulingPolicy.DEFAULT -> handler.removeCallbacks(platformCallback as Runnable)
            //vsync policy
            SchedulingPolicy.VSYNC -> choreographer!!.removeVsyncCallback(
               platformCallback as Choreographer.VsyncCallback)
            //idle policy
            SchedulingPolicy.IDLE -> idleQueue!!.removeIdleHandler(platformCallback as MessageQueue.IdleHandler)
         }
         //return result
         return true
      }
   }

   /**
    * Check scheduled state.
    */
   fun isScheduled(): Boolean {
      // Read without the lock, so the value may already be stale when checked.
      return scheduled
   }

   /**
    * Schedule the task at specified duration [delayMs].
    *
    * Positive or zero [delayMs] indicates delay duration for posting to handler and negative
    * value indicates scheduling at front of handler queue.
    *
    * Note that [delayMs] is available only in [SchedulingPolicy.DEFAULT].
    */
   @JvmOverloads
   fun schedule(delayMs: Long = 0): Boolean {
      //delay check
      require(delayMs <= 0 || policy == SchedulingPolicy.DEFAULT) {
         "Scheduling with delay can be applied only with DEFAULT policy."
      }
      //lock object
      lock.withLock {
         //scheduled
         if (scheduled) {
            //re-schedule with policy
            when (policy) {
               //default policy
               SchedulingPolicy.DEFAULT -> {
                  //removing existed
                  handler.removeCallbacks(platformCallback as Runnable)
                  //dispatch state
                  scheduled = if (delayMs < 0) {
                     // A rescheduled DEFAULT callback is removed and posted again, so the new
                     // delay replaces the old one.
                     handler.postAtFrontOfQueue(platformCallback as Runnable)
                  } else if (delayMs == 0L) {
                     handler.post(platformCallback as Runnable)
                  } else {
                     handler.postDelayed(platformCallback as Runnable, delayMs)
                  }
               }
               //vsync policy
               SchedulingPolicy.VSYNC -> scheduled = true
               //idle policy
               SchedulingPolicy.IDLE -> scheduled = true
            }
         } else {
            //schedule with policy
            scheduled = when (policy) {
               //default policy
               SchedulingPolicy.DEFAULT -> {
                  // A negative delay posts to the front of the queue, zero posts normally, and a
                  // positive delay posts late.
                  if (delayMs < 0) {
                     handler.postAtFrontOfQueue(platformCallback as Runnable)
                  } else if (delayMs == 0L) {
                     handler.post(platformCallback as Runnable)
                  } else {
                     handler.postDelayed(platformCallback as Runnable, delayMs)
                  }
               }
               //vsync policy
               SchedulingPolicy.VSYNC -> {
                  choreographer!!.postVsyncCallback(platformCallback as Choreographer.VsyncCallback)
                  true
               }
               //idle policy
               SchedulingPolicy.IDLE -> {
                  // The idle listener is added to the handler looper's queue, so the task runs
                  // when that thread next goes idle.
                  idleQueue!!.addIdleHandler(platformCallback as MessageQueue.IdleHandler)
                  true
               }
            }
         }
         //update delay
         if (scheduled) {
            // A negative value is stored as is, for front-of-queue scheduling.
            scheduledDelay = delayMs
         } else {
            scheduledDelay = 0
         }
         //return result
         return scheduled
      }
   }

   /**
    * Immediately run the task.
    *
    * This method must be called on the thread of [handler].
    */
   fun runImmediately() {
      //check thread
      if (!handler.looper.isCurrentThread) {
         // Runs the task in place, so it must be on the handler thread to match what a scheduled
         // run would see.
         throw RuntimeException(
            "Cannot run the ScheduledRunnable from thread '${Thread.currentThread().name}'.")
      }
      //cancel scheduling
      cancel()
      //run task
      task.run()
   }

   /**
    * Immediately run the task if scheduled.
    *
    * This method must be called on the thread of [handler].
    */
   fun runIfScheduled() {
      //check thread
      if (!handler.looper.isCurrentThread) {
         // The check comes before cancel(), so a wrong-thread call leaves any scheduling as it
         // was.
         throw RuntimeException(
            "Cannot run the ScheduledRunnable from thread '${Thread.currentThread().name}'.")
      }
      //cancel scheduling and run
      if (cancel()) {
         //run
         task.run()
      }
   }

   /**
    * Schedule task if not scheduled.
    *
    * Positive or zero [delayMs] indicates delay duration for posting to handler and negative
    * value indicates scheduling at front of handler queue.
    *
    * Note that [delayMs] is available only in [SchedulingPolicy.DEFAULT].
    */
   @JvmOverloads
   fun postIfAbsent(delayMs: Long = 0): Boolean {
      //delay check
      require(delayMs <= 0 || policy == SchedulingPolicy.DEFAULT) {
         "Scheduling with delay can be applied only with DEFAULT policy."
      }
      //lock object
      lock.withLock {
         //not pending
         if (!scheduled) {
            //schedule with policy
            scheduled = when (policy) {
               //default policy
               SchedulingPolicy.DEFAULT -> {
                  // Unlike schedule(), a pending callback is left as it was and its delay is not
                  // changed.
                  if (delayMs < 0) {
                     handler.postAtFrontOfQueue(platformCallback as Runnable)
                  } else if (delayMs == 0L) {
                     handler.post(platformCallback as Runnable)
                  } else {
                     handler.postDelayed(platformCallback as Runnable, delayMs)
                  }
               }
               //vsync policy
               SchedulingPolicy.VSYNC -> {
                  choreographer!!.postVsyncCallback(platformCallback as Choreographer.VsyncCallback)
                  true
               }
               //idle policy
               SchedulingPolicy.IDLE -> {
                  idleQueue!!.addIdleHandler(platformCallback as MessageQueue.IdleHandler)
                  true
               }
            }
            //update delay
            if (scheduled) {
               // With no new post, the stored delay stays from the earlier schedule.
               scheduledDelay = delayMs
            }
         }
         //return result
         return scheduled
      }
   }

   // The calls above under the names that callers use.

   /** Schedules with no delay. */
   fun post(): Boolean = schedule(0)

   fun postDelayed(delayMs: Long): Boolean = schedule(delayMs)

   /** schedule already replaces a pending post, so the delay starts again. */
   fun restartDelayed(delayMs: Long): Boolean = schedule(delayMs)

   fun expedite() = runIfScheduled()

   fun runNow() = runImmediately()

   /** Posts with no delay unless already scheduled, as the companion's tryPostNow does. */
   fun tryPostNow(): Boolean = postIfAbsent(0)

   /** The delay the last post was scheduled with (negative: front of the queue). */
   fun getDelayMillis(): Long = scheduledDelay

   /** Drops a pending run, as cancel does. */
   fun clear(): Boolean = cancel()

   /** postIfAbsent under the names that callers use (a negative delay posts at the front). */
   fun invoke(delayMs: Long): Boolean = postIfAbsent(delayMs)

   fun requestRefresh(delayMs: Long): Boolean = postIfAbsent(delayMs)

   companion object {
      /** The delay of a post that runs as soon as the handler gets to it, under the names that callers read. */
      const val INITIAL: Int = 0
      const val DEFAULT_DELAY: Int = 0

      /** The default-argument mask of postIfAbsent, read where a call leaves its delay out. */
      const val defaultFlags: Int = 0
      const val DEFAULT_FLAGS: Int = 0
      const val classInit: Int = 0

      /**
       * Posts [runnable] with no delay unless it is already scheduled; a null runnable posts
       * nothing. Returns whether it is scheduled afterwards.
       */
      @JvmStatic
      fun tryPostNow(runnable: ScheduledRunnable?): Boolean = runnable?.postIfAbsent(0) ?: false

      /** tryPostNow under the name that callers use. */
      @JvmStatic
      fun tryPostDelayed(runnable: ScheduledRunnable?): Boolean = tryPostNow(runnable)

      /**
       * Posts [runnable] with no delay even when it is already scheduled (the pending post is
       * replaced); a null runnable posts nothing. Returns whether it is scheduled afterwards.
       */
      @JvmStatic
      fun postNow(runnable: ScheduledRunnable?): Boolean = runnable?.schedule(0) ?: false
   }
}
