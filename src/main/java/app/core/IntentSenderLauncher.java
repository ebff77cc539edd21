package app.core;

import android.content.IntentSender;
import android.util.SparseArray;

import java.io.Closeable;

import app.task.CancellationToken;
import app.task.Registration;
import app.task.TaskContext;
import app.util.AppInstanceHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.ObjectRef;

import com.taltato.gallery.activity.BaseActivity;

/**
 * Task body that starts an intent sender for a result: the task's context waits in
 * BaseActivity.activityResultListeners under a fresh request code until onActivityResult resolves
 * it with the result code. A cancel of the token cancels the task. resultHandle gets what undoes
 * both (the caller closes it when the task has finished).
 */
public final class IntentSenderLauncher implements Function1 {
    public final CancellationToken token;
    public final ObjectRef resultHandle;
    public final BaseActivity activity;
    public final IntentSender intentSender;

    public IntentSenderLauncher(CancellationToken token, ObjectRef resultHandle, BaseActivity activity, IntentSender intentSender) {
        this.token = token;
        this.resultHandle = resultHandle;
        this.activity = activity;
        this.intentSender = intentSender;
    }

    @Override
    public final Object invoke(Object arg) {
        TaskContext context = (TaskContext) arg;
        // The context is stored under its request code before the intent sender starts, so a
        // result that comes back at once still finds it.
        int requestCode = AppInstanceHelper.nextId();
        SparseArray listeners = BaseActivity.activityResultListeners;
        listeners.put(requestCode, context);
        Registration registration = token.register(new Function0() {
            @Override
            public Object invoke() {
                context.cancel();
                return Unit.INSTANCE;
            }
        });
        // The handle is set before the send, so the caller can undo both the registration and the
        // listener even when the send fails.
        resultHandle.element = (Closeable) () -> {
            registration.close();
            listeners.remove(requestCode);
        };
        try {
            activity.startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // A failed send fails the task, but the listener and the token registration stay in
            // place until the handle is closed.
            context.fail(e);
        }
        return Unit.INSTANCE;
    }
}
