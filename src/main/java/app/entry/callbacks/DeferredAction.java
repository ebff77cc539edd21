/*
 * Deferred Kotlin Function0 that runs one of two actions when invoked and returns Unit. Both
 * constructors fill the same four fields, with arguments taken in a different order. invoke casts
 * target and arg1 back to the types the chosen constructor stored, so kind and field types always
 * stay paired.
 */
package app.entry.callbacks;

import kotlin.Unit;
import app.collection.LogConfig;
import app.dispatch.MultiActionRunnable;
import kotlin.jvm.functions.Function0;
import app.protobuf.Preconditions;
import app.task.TaskContext;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.lifecycle.MediaViewModel;

/**
 * Function0 run later; {@code kind} 0 posts to an activity, 1 removes media from a face group.
 */
public final class DeferredAction implements Function0 {
    public final int kind;
    public final Object target;
    public final int i;
    public final Object arg1;

    public DeferredAction(BaseActivity baseActivity, int i, TaskContext taskContext) {
        this.kind = 0;
        this.target = baseActivity;
        this.i = i;
        this.arg1 = taskContext;
    }

    public DeferredAction(MediaViewModel mediaViewModel, Iterable iterable, int i) {
        this.kind = 1;
        this.target = mediaViewModel;
        this.arg1 = iterable;
        this.i = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.i;
        Object obj2 = this.arg1;
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                ((BaseActivity) obj).handler.post(new MultiActionRunnable(i, (TaskContext) obj2));
                return unit;
            default: {
                MediaViewModel mediaViewModel = (MediaViewModel) obj;
                Preconditions.checkNotNullReceiver(mediaViewModel);
                String str = LogConfig.TAG;
                app.util.StringFormatter.log(mediaViewModel, 5, "removeMediaFromFaceGroupLater, perform pending media removing");
                // A false result resets the removing flag to false here; on true the flag is not
                // touched by this call.
                if (!mediaViewModel.removeMediaFromFaceGroup((Iterable) obj2, i)) {
                    mediaViewModel.setProperty(MediaViewModel.isRemovingMediaFromFaceGroupProperty, Boolean.FALSE);
                }
                return unit;
            }
        }
    }
}
