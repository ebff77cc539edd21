/*
 * Completion callback that gives its pooled buffer list back to ObjectPools once the task it is
 * attached to finishes, whatever that task's outcome. Both kinds do the same thing after the task
 * passes a null check.
 */
package app.media2;

import app.collection.PlainList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import app.protobuf.ObjectPools;
import app.task.Task;

public final class ThumbnailCallback implements Function1 {
    public final int kind;
    public final PlainList<?> buffer;

    public ThumbnailCallback(PlainList<?> buffer, int kind) {
        this.kind = kind;
        this.buffer = buffer;
    }

    @Override
    public final Object invoke(Object result) {
        Unit unit = Unit.INSTANCE;
        Task task = (Task) result;
        switch (this.kind) {
            case 0:
                Preconditions.checkNotNullParameter(task, "it");
                // After this call the buffer belongs to the pool again and must not be read
                // through this object.
                ObjectPools.recycleList(buffer);
                return unit;
            default:
                Preconditions.checkNotNullParameter(task, "it");
                ObjectPools.recycleList(buffer);
                return unit;
        }
    }
}
