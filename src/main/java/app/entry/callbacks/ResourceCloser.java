/*
 * Kotlin Function1 completion callback that reads a shared ObjectRef at call time. Whatever
 * element the ref holds when the callback fires is what gets closed, not the value it held when
 * the callback was built. The task argument is only null-checked and never otherwise read. Any
 * exception, including a checked IOException from close, leaves unwrapped through sneakyThrow.
 */
package app.entry.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;
import app.task.Task;

import java.io.Closeable;

/**
 * Closes the resource held by {@code holder} once the task is done.
 */
public final class ResourceCloser implements Function1 {
    /**
     * Selects a case of invoke: values 0 and 4 and up close only a non-null element, while 1 to 3
     * close unconditionally.
     */
    public final int kind;
    public final ObjectRef holder;

    public ResourceCloser(ObjectRef deferred, int kind) {
        this.kind = kind;
        this.holder = deferred;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            Unit unit = Unit.INSTANCE;
            ObjectRef deferred = this.holder;
            int kind = this.kind;
            // The argument must be a Task or null; anything else throws ClassCastException, which
            // the outer catch passes on unchanged.
            Task task = (Task) obj;
            switch (kind) {
                case 0: {
                    Preconditions.checkParameterIsNotNull(task, "it");
                    Closeable closeable = (Closeable) deferred.element;
                    if (closeable != null) {
                        closeable.close();
                    }
                    return unit;
                }
                case 1:
                    Preconditions.checkParameterIsNotNull(task, "it");
                    ((Closeable) deferred.element).close();
                    return unit;
                case 2:
                    Preconditions.checkParameterIsNotNull(task, "it");
                    ((Closeable) deferred.element).close();
                    return unit;
                case 3:
                    Preconditions.checkParameterIsNotNull(task, "it");
                    ((Closeable) deferred.element).close();
                    return unit;
                case 4: {
                    Preconditions.checkParameterIsNotNull(task, "it");
                    Closeable closeable = (Closeable) deferred.element;
                    if (closeable != null) {
                        closeable.close();
                    }
                    return unit;
                }
                case 5: {
                    Preconditions.checkParameterIsNotNull(task, "it");
                    Closeable closeable = (Closeable) deferred.element;
                    if (closeable != null) {
                        closeable.close();
                    }
                    return unit;
                }
                case 6: {
                    Preconditions.checkParameterIsNotNull(task, "it");
                    Closeable closeable = (Closeable) deferred.element;
                    if (closeable != null) {
                        closeable.close();
                    }
                    return unit;
                }
                case 7: {
                    Preconditions.checkParameterIsNotNull(task, "it");
                    Closeable closeable = (Closeable) deferred.element;
                    if (closeable != null) {
                        closeable.close();
                    }
                    return unit;
                }
                default: {
                    Preconditions.checkParameterIsNotNull(task, "it");
                    Closeable closeable = (Closeable) deferred.element;
                    if (closeable != null) {
                        closeable.close();
                    }
                    return unit;
                }
            }
        } catch (Throwable thrown) {
            // Going through the generic helper keeps the original exception type, so callers see
            // the same IOException or runtime exception that close produced rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from close() without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as is; the
        // declared RuntimeException return type only lets call sites write throw.
        throw (T) thrown;
    }
}
