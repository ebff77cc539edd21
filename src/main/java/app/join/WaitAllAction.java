package app.join;

import java.util.ArrayList;
import java.util.HashSet;

import app.collection.TaskUtils;
import app.media2.CoverUpdateTask;
import app.task.CancellationToken;
import app.task.OwnerTrackingLock;
import app.task.Task;
import app.task.TaskContext;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Body of the task that TaskUtils.whenAll builds: it finishes when every task in pending has
 * finished, failing with the last error seen, or as cancelled when the token is cancelled first.
 * The registration on the token is left in deferred for the whenAll task's continuation to close.
 */
public final class WaitAllAction implements Function1 {
    /**
     * kind is not read by invoke.
     */
    public final int kind;
    public final ObjectRef deferred;
    public final CancellationToken cancellationToken;
    public final HashSet pending;

    public WaitAllAction(ObjectRef deferred, CancellationToken cancellationToken, HashSet pending, int kind) {
        this.kind = kind;
        this.deferred = deferred;
        this.cancellationToken = cancellationToken;
        this.pending = pending;
    }

    @Override
    public final Object invoke(Object arg) {
        TaskContext context = (TaskContext) arg;
        // A cancel of the token finishes the wait as cancelled; a later completion of the last
        // task then finds the context already finished.
        deferred.element = cancellationToken.register(new Function0() {
            @Override
            public Object invoke() {
                context.succeed();
                return Unit.INSTANCE;
            }
        });
        // One lock guards pending for this method and every handler it is passed to.
        OwnerTrackingLock lock = TaskUtils.obtainLock();
        // Shared by all handlers; each failure overwrites it, so the last error seen wins.
        ObjectRef error = new ObjectRef();
        // The handlers remove their task from pending as they run, possibly right here for a task
        // that finished meanwhile, so they are added from a copy taken under the lock.
        ArrayList tasks;
        lock.lock();
        try {
            tasks = new ArrayList(pending);
        } finally {
            lock.unlock();
        }
        // Handlers are added outside the lock, as one may run at once and get the lock. With an
        // empty pending set no handler is added, so only the token's registration finishes the
        // context.
        for (Object task : tasks) {
            ((Task) task).addCompletionHandler(new CoverUpdateTask(error, task, lock, pending, context, 1));
        }
        return Unit.INSTANCE;
    }
}
