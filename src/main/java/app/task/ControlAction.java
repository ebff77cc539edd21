/*
 * Adapts a no-argument supplier into a one-argument callback on a task context. invoke calls the
 * supplier and passes its value, together with the context, to completeOrThrow. All four kind
 * branches do the same work; only the label string passed with the argument differs in the last
 * one.
 */
package app.task;

import app.protobuf.TaskExtensionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;

public final class ControlAction implements Function1 {
    public final int kind;
    public final Function0 source;

    public ControlAction(Function0 source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke(Object object) {
        int i = kind;
        // The supplier is invoked on every call, so its value is computed fresh each time.
        Object obj = source;
        switch (i) {
            case 0:
                TaskContext control = (TaskContext)object;
                Preconditions.g(control, "control");
                TaskExtensionsKt.completeOrThrow(control, ((Function0)obj).invoke());
                break;
            case 1:
                control = (TaskContext)object;
                Preconditions.g(control, "control");
                TaskExtensionsKt.completeOrThrow(control, ((Function0)obj).invoke());
                break;
            case 2:
                control = (TaskContext)object;
                Preconditions.g(control, "control");
                TaskExtensionsKt.completeOrThrow(control, ((Function0)obj).invoke());
                break;
            default:
                control = (TaskContext)object;
                Preconditions.g(control, "it");
                TaskExtensionsKt.completeOrThrow(control, ((Function0)obj).invoke());
        }

        // Returns Unit so the class fits Kotlin's Function1 as a callback with no useful result.
        return Unit.INSTANCE;
    }
}
